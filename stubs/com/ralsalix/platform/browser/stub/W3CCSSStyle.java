// Stand-in for the browser's DOM: no renderer runs here, so a style is the properties of an
// element's inline style attribute, as "color: red; margin: 0".
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.ICSSStyle;

import java.util.HashMap;
import java.util.Map;

public class W3CCSSStyle implements ICSSStyle
{
   private final Map<String, String> properties = new HashMap<String, String>();

   W3CCSSStyle(String style)
   {
      if (style == null)
         return;
      for (String declaration : style.split(";"))
      {
         int colon = declaration.indexOf(':');
         if (colon > 0)
            properties.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
      }
   }

   public String getCSSValue(String name)
   {
      return properties.get(name.trim().toLowerCase());
   }
}
