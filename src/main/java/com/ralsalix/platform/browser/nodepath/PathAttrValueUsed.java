/*
 * Represents one attribute condition of a path item. It holds a name lower-cased at construction,
 * an expected value, an operation character, a negation flag, and a regex compiled only when first
 * asked for. NodeSelector reads these fields to test a node. Equality ignores the case of name and
 * value and also compares operation and negation, while the hash uses only the name, so objects
 * that are equal always hash alike.
 */
package com.ralsalix.platform.browser.nodepath;

import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.ZiggyToStringBuilder;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 *  represents path used (target) attribute value
 * <pre>
 *  inside .(attribute_name=attribute_value)
 * </pre>
 * supposed - for direct match as well<br/>
 *
 *
 */
public class PathAttrValueUsed implements INamedItem
{
    private String      name;       // attribute name
    private String      value;
    private char        operation;  // '=' | '#' | '~'
    private boolean     negative;   // if true - does not have such value
    /**
     * Cached regex. setValue clears it so the next getPattern recompiles, while setOperation
     * leaves it as is.
     */
    private Pattern     pattern;    // compiled pattern to use it in operation '~'



    public PathAttrValueUsed( String name, String value, char op, boolean negative )
    {
        // Lower-casing is null-safe, so a null name stays null.
        this.name = StringUtils.lowerCase(name);
        this.value = value;
        this.operation = op;
        this.negative = negative;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
        pattern = null;     // reset
    }

    public char getOperation()
    {
        return operation;
    }

    public void setOperation(char operation)
    {
        this.operation = operation;
    }

    public boolean isNegative()
    {
        return negative;
    }

    public void setNegative( boolean negative )
    {
        this.negative = negative;
    }

    public Pattern getPattern()
    {
        // Compiled on first use. A value that is not a valid regex throws PatternSyntaxException
        // here, not at construction.
        if( pattern == null )
        {
            compilePattern();
        }
        return pattern;
    }

    public void compilePattern()
    {
        // Compiled from the value as stored, without trimming or lower-casing.
        this.pattern = Pattern.compile( value );
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj == null || !(obj instanceof PathAttrValueUsed))
            return false;
        PathAttrValueUsed x = (PathAttrValueUsed)obj;
        if( !StringUtils.equalsIgnoreCase( name, x.name ) )
            return false;
        if( !StringUtils.equalsIgnoreCase( value, x.value ) )
            return false;
        return operation == x.operation && negative == x.negative;
    }

    @Override
    public int hashCode()
    {
        // Names are lower-cased when built and have no setter, so names equal ignoring case give
        // the same hash.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString()
    {
        return ZiggyToStringBuilder.reflectionToString(this);
    }


    @Override
    public String getDescription()
    {
        return null;
    }

    public PathAttrValueAvailable toAvailable()
    {
        // Only name and value carry over; operation and negation are dropped.
        return new PathAttrValueAvailable(name, value);
    }
}
