/*
 * Attaches and returns an arbitrary data object on a node.
 */
package com.ralsalix.platform.browser.dom;

public interface INodeDataSupport
{
   public void setDomData(Object data);
   
   public Object getDomData();
}
