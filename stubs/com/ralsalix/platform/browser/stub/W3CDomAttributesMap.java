// Stand-in for the browser's DOM: a W3C element's attributes as the IDomAttributesMap that a
// browser would hand in; names are matched ignoring case, as in an HTML document.
package com.ralsalix.platform.browser.stub;

import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

public class W3CDomAttributesMap implements IDomAttributesMap
{
   private static final String WRAPPER = W3CDomAttributesMap.class.getName();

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
      Attr attr = (Attr)map.item(position);
      if (attr == null)
         return null;
      W3CDomAttribute wrapper = (W3CDomAttribute)attr.getUserData(WRAPPER);
      if (wrapper == null)
      {
         wrapper = new W3CDomAttribute(attr);
         attr.setUserData(WRAPPER, wrapper, null);
      }
      return wrapper;
   }
}
