// Stand-in for the browser's DOM: no browser runs here, so this wraps a W3C DOM node from the
// JDK's XML parser as the IDomNode that a browser would hand in.
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.DOMUtils;
import com.ralsalix.platform.browser.dom.ICSSStyle;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class W3CDomNode implements IDomNode
{
   private final Node node;

   private W3CDomNode(Node node)
   {
      this.node = node;
   }

   /**
    * One wrapper per W3C node, handed back every time.
    */
   public static W3CDomNode wrap(Node node)
   {
      return wrapper(node, W3CDomNode.class, W3CDomNode::new);
   }

   static <T> T wrapper(Node node, Class<T> type, Function<Node, T> create)
   {
      if (node == null)
         return null;
      T wrapper = type.cast(node.getUserData(type.getName()));
      if (wrapper == null)
      {
         wrapper = create.apply(node);
         node.setUserData(type.getName(), wrapper, null);
      }
      return wrapper;
   }

   public static W3CDomNode parse(File file) throws Exception
   {
      return wrap(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
   }

   public static W3CDomNode parse(String xml) throws Exception
   {
      return wrap(DocumentBuilderFactory.newInstance().newDocumentBuilder()
         .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
   }

   public Node getW3CNode()
   {
      return node;
   }

   public IDomNode getDomParentNode()
   {
      return wrap(node.getParentNode());
   }

   public IDomNodeList getDomChildNodes()
   {
      return new W3CDomNodeList(node.getChildNodes());
   }

   public IDomAttributesMap getDomAttributesMap()
   {
      return new W3CDomAttributesMap(node.getAttributes());
   }

   public boolean hasDomChildren()
   {
      return node.hasChildNodes();
   }

   public IDomNode getDomNextSibling()
   {
      return wrap(node.getNextSibling());
   }

   public IDomNode getDomPrevSibling()
   {
      return wrap(node.getPreviousSibling());
   }

   public int getTagIndex()
   {
      int index = 0;
      for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling())
         if (n.getNodeName().equals(node.getNodeName()))
            index++;
      return index;
   }

   public String getTagName()
   {
      return node.getNodeName();
   }

   public String getDomNodeText()
   {
      return DOMUtils.getNodeTextInternal(node);
   }

   public String getDomNodeHtml()
   {
      return DOMUtils.getNodeHtmlTextInternal(node);
   }

   public IDomNode getDomOwnerDocument()
   {
      return wrap(node.getOwnerDocument());
   }

   public ICSSStyle getDomStyle()
   {
      return new W3CCSSStyle(node instanceof Element ? ((Element)node).getAttribute("style") : null);
   }

   /**
    * No renderer computes styles here, so the current style is the inline one.
    */
   public ICSSStyle getDomCurrentStyle()
   {
      return getDomStyle();
   }
}
