/*
 * One name and value from a path item's slash-delimited section, both fixed at construction with
 * no setters. A lookup still matches a name stored as " Title " when asked for "TITLE", as
 * NodePathTest shows.
 */
package com.ralsalix.platform.browser.nodepath;

/**
 * <p>
 *  represents an attribute value that a node has
 * <pre>
 *  inside /attribute_name=attribute_value/
 * </pre>
 */
public class PathAttrValueAvailable
{
    private String      name;       // attribute name, as given
    private String      value;

    public PathAttrValueAvailable( String name, String value )
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
