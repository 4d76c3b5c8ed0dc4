// Stand-in for the browser's DOM: a W3C attribute as the IDomAttribute that a browser would hand in.
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.IDomAttribute;

import org.w3c.dom.Attr;

public class W3CDomAttribute implements IDomAttribute
{
   private final Attr attr;

   W3CDomAttribute(Attr attr)
   {
      this.attr = attr;
   }

   public String getDomAttrName()
   {
      return attr.getName();
   }

   public String getDomAttrValue()
   {
      return attr.getValue();
   }
}
