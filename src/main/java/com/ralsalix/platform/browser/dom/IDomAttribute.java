/*
 * Read access to one attribute's name and value.
 */
package com.ralsalix.platform.browser.dom;

public interface IDomAttribute
{
   public String getDomAttrName();

   public String getDomAttrValue();
}
