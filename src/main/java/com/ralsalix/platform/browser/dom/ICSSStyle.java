package com.ralsalix.platform.browser.dom;

/**
 * Read access to a node's CSS property values, by property name.
 */
public interface ICSSStyle
{
   /**
    * Name of CSS property
    */
   public String getCSSValue(String name);
}
