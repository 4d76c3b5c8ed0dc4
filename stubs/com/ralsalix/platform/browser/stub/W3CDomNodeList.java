// Stand-in for the browser's DOM: a W3C node list as the IDomNodeList that a browser would hand in.
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

public class W3CDomNodeList implements IDomNodeList
{
   private final NodeList list;

   W3CDomNodeList(NodeList list)
   {
      this.list = list;
   }

   public int getDomLength()
   {
      return list.getLength();
   }

   public IDomNode domItem(int pos)
   {
      return W3CDomNode.wrap(list.item(pos));
   }

   public IDomNode[] findNodes(String path)
   {
      List<IDomNode> result = new ArrayList<IDomNode>();
      for (int i = 0; i < list.getLength(); i++)
      {
         IDomNode node = domItem(i);
         if (path.equals("*") || node.getTagName().equalsIgnoreCase(path))
            result.add(node);
      }
      return result.toArray(new IDomNode[result.size()]);
   }
}
