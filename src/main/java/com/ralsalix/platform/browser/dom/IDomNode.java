package com.ralsalix.platform.browser.dom;

/**
 * The Node interface is the primary datatype for the entire Document Object
 * Model. It represents a single node in the document tree.
 */
public interface IDomNode
{

   public IDomNode getDomParentNode();

   /**
    * DOMUtils.expandDOMTree calls this on every node and uses the result without a null check.
    */
   public IDomNodeList getDomChildNodes();

   public IDomAttributesMap getDomAttributesMap();

   public boolean hasDomChildren();

   public IDomNode getDomNextSibling();

   public IDomNode getDomPrevSibling();

   public int getTagIndex();

   public String getTagName();

   public String getDomNodeText();
   
   public String getDomNodeHtml();
   
   public IDomNode getDomOwnerDocument();
   
   public ICSSStyle getDomStyle();
   
   public ICSSStyle getDomCurrentStyle();
}
