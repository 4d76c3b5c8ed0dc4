/*
 * Attribute lookup by name and indexed access by position.
 */
package com.ralsalix.platform.browser.dom;

public interface IDomAttributesMap
{
   public IDomAttribute domGet(String name);

   public int getDomLength();

   public IDomAttribute domItem(int position);
}
