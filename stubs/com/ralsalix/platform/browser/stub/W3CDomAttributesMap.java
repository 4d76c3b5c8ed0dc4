// Stand-in for the browser's DOM: a W3C element's attributes as the IDomAttributesMap that a
// browser would hand in; names are matched ignoring case, as in an HTML document.
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

public class W3CDomAttributesMap implements IDomAttributesMap
{
   private final NamedNodeMap map;

   /**
    * @param map the element's attributes, or null for a node that has none
    */
   W3CDomAttributesMap(NamedNodeMap map)
   {
      this.map = map;
   }

   public IDomAttribute domGet(String name)
   {
      for (int i = 0; i < getDomLength(); i++)
         if (map.item(i).getNodeName().equalsIgnoreCase(name))
            return domItem(i);
      return null;
   }

   public int getDomLength()
   {
      return map == null ? 0 : map.getLength();
   }

   public IDomAttribute domItem(int position)
   {
      return W3CDomNode.wrapper(map.item(position), W3CDomAttribute.class, attr -> new W3CDomAttribute((Attr)attr));
   }
}
