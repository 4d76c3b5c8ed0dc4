/*
 * Indexed node access plus path-based search over the list.
 */
package com.ralsalix.platform.browser.dom;

public interface IDomNodeList
{
   public int getDomLength();
   
   public IDomNode domItem(int pos);

   public IDomNode[] findNodes(final String path);
}
