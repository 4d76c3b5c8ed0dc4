/*
 * Static helpers over IDomNode trees and W3C nodes: pre-order flattening, text and markup
 * extraction that maps a null node to "", attribute lookup by trimmed lower-cased name, title
 * lookup through NodeSelector, and a one-line text dump of node arrays.
 */
package com.ralsalix.platform.browser.dom;

import com.ralsalix.platform.browser.nodepath.NodeSelector;
import com.miterel.commons.dom.DOMPrinter;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DOMUtils
{
   /**
    * Three-space string handed to DOMPrinter as its margin.
    */
   private static final String MARGIN = "   "; ////$NON-NLS-1$

   /**
    * append DOM node and all descendants to list
    * 
    * @param rootNode start node
    * @param list list for append nodes 
    */
   public static void expandDOMTree(IDomNode rootNode, List<IDomNode> list)
   {
      if (rootNode == null)
         return;
      // The parent goes in before its children, so a root with children a and b, where a has child
      // c, gives root, a, c, b; a null root adds nothing.
      list.add(rootNode);
      IDomNodeList descendants = rootNode.getDomChildNodes();
      for (int i = 0; i < descendants.getDomLength(); i++)
         expandDOMTree(descendants.domItem(i), list);
   }
   
   public static IDomNode[] expandDOMTree(IDomNode rootNode)
   {
      List<IDomNode> list = new ArrayList<IDomNode>();
      expandDOMTree(rootNode, list);
      return ArrayHelper.toArray(list, IDomNode.class);
   }
   
   public static String getNodeText(IDomNode item)
   {
      if (item == null)
         return ""; ////$NON-NLS-1$
      return item.getDomNodeText();
   }
   
   public static String getNodeHtmlText(IDomNode item)
   {
      if (item == null)
         return ""; ////$NON-NLS-1$
      return item.getDomNodeHtml();
   }

   public static String getNodeTextInternal(Node node)
   {
      if (node == null)
         return ""; ////$NON-NLS-1$
      StringBuilder b = new StringBuilder();
      getNodeTextInternal(node, b);
      return b.toString();
   }

   /**
    * The node must not be null here, since only the String overload checks it. Each child's text
    * is built recursively, and a newline follows only when the last child is a text node:
    * <p>a<b>x</b>c</p> gives "ax\nc\n", because b yields "x\n" and p ends with text c.
    */
   public static void getNodeTextInternal(Node node, StringBuilder b)
   {
      NodeList list = node.getChildNodes();
      if (node instanceof Text) 
         b.append(((Text)node).getNodeValue());
      if (list == null || list.getLength() == 0)
         return;
      for (int i = 0; i < list.getLength(); i++)
      {
         Node child = list.item(i);
         b.append(getNodeTextInternal(child));
         if (i == list.getLength()-1)
         {
            if (child.getNodeType() == Node.TEXT_NODE)
               b.append("\n"); ////$NON-NLS-1$
         }
      }
   }

   public static String getNodeHtmlTextInternal(Node node)
   {
      if (node == null)
         return ""; ////$NON-NLS-1$
      DOMPrinter printer = new DOMPrinter(MARGIN);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // ByteArrayOutputStream.toString decodes with the platform default charset.
      printer.print(node, out);
      return out.toString();
   }

   public static String getAttributeValue(IDomNode item, String name)
   {
      if (item == null || name == null)
         return null;
      
      IDomAttributesMap attrs = item.getDomAttributesMap();
      // The name is trimmed and lower-cased first, so " TYPE " finds "type"; a missing attribute
      // gives null.
      IDomAttribute attr = attrs.domGet(name.trim().toLowerCase());
      return (attr == null) ? null : attr.getDomAttrValue();
   }

   public static String getInputNodeType(IDomNode item)
   {
      return getAttributeValue(item, "type"); ////$NON-NLS-1$
   }
   
   public static boolean getHasAttribute(IDomNode item, String attrname)
   {
      // An attribute whose value is null counts as absent.
      return (getAttributeValue(item, attrname) != null);
   }

   public static String getDocumentTitle(IDomNode item)
   {
      IDomNode node = NodeSelector.getFirstNode(item, "html.head.title"); ////$NON-NLS-1$
      if (node == null)
         return null;
      return node.getDomNodeText();
   }

   public static String dump(IDomNode[] nodes)
   {
      // The builder is created lazily, so an empty array yields "" and ", " appears only between
      // entries; null elements still take a slot, with empty text.
      StringBuilder builder = null; 
      for (IDomNode node : nodes)
      {
         if (builder == null)
            builder = new StringBuilder();
         else
            builder.append(", "); ////$NON-NLS-1$
         String txt = node == null ? "" : StringUtils.trim(node.getDomNodeText()); ////$NON-NLS-1$
         // Trimmed node text, passed through MiscUtils.trimToLen with limit 40.
         builder.append(MiscUtils.trimToLen(txt, 40));
      }
      return builder == null ? "" : builder.toString(); ////$NON-NLS-1$
   }
}
