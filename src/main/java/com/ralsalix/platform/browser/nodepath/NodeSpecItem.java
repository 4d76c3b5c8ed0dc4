/*
 * Models one path alternative. It keeps the path as given (original), a working path derived from
 * it by the flag bits, and an optional NodeDistance used by NodeSelector to offset the found node.
 * Changing the path or the flag rebuilds the working path from a clone of the original, so flags
 * are applied to the original each time rather than stacking on earlier results. Cloning and
 * assign copy the paths and distance when present, and the flag.
 */
package com.ralsalix.platform.browser.nodepath;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.DevJavaLangContext;
import com.miterel.commons.utils.IDevSupport;
import com.miterel.commons.utils.IDevSupportContext;

/**
 * single path spec class with distance support
 */

@XStreamAlias("NodeSpecItem")
public final class NodeSpecItem implements IDevSupport, Cloneable
{
    /**
     * Bit flags that can be combined, e.g. 3 means flexible tag plus flexible index.
     */
    public static final int     F_FLEX_TAG          = 1;
    public static final int     F_FLEX_INDEX        = 2;
    public static final int     F_ANY_NODE           = 4;

    @XStreamAlias("path")
    NodePath path;      // original path with flags applied
    @XStreamAlias("original")
    NodePath original;
    @XStreamAlias("flag")
    int flag;             // any of the F_XXX
    @XStreamAlias("distance")
    NodeDistance distance;


    // helper - construct default object and then assign any other
    NodeSpecItem()
    {
    }

    /**
     * Path and original are the same object here, and with flag 0 no conversion is applied.
     */
    public NodeSpecItem( NodePath path )
    {
        this.path = path;
        this.original = path;
        this.distance = null;
    }


    public NodeSpecItem( NodePath path, int flag )
    {
        this( path );
        // A nonzero flag rebuilds path from a clone of original. Flag 0 equals the default, so
        // nothing changes.
        setFlag(flag);
    }


    public NodePath getPath()
    {
        return this.path;
    }

    public NodeDistance getDistance()
    {
        return this.distance;
    }

    public void setPath( NodePath path )
    {
        this.original = path;
        // The working path is a clone, and the original is kept as passed in.
        this.path = path.clone();
        updatePathAccordingToFlag();
    }


    public int getFlag()
    {
        return this.flag;
    }

    public void setFlag( int flag )
    {
        // An unchanged flag does nothing, so the current working path is kept as is.
        if( this.flag != flag )
        {
            this.flag = flag;
            // With no original path, for example after the default constructor, only the flag is
            // stored.
            if( this.original != null )
            {
                this.path = original.clone();
                updatePathAccordingToFlag();
            }
        }
    }

    public void updatePathAccordingToFlag()
    {
        // Flexible index is applied before flexible tag. F_ANY_NODE then replaces the whole path
        // with "...", discarding both earlier conversions.
        if( (flag & F_FLEX_INDEX) != 0 )
            path = path.convertToFlexIndex();
        if( (flag & F_FLEX_TAG) != 0 )
            path = path.convertToFlexTag();
        if( ( flag & F_ANY_NODE) != 0 )
            path = new NodePath("...");
    }


    @Override
    public String toString()
    {
        return "NodeSpecItem[" + "path=" +
                    (path == null ? "<null>" : path.toString()) +
                ", flag=" + flag +
                (distance == null ? "" : ", distance=" + distance) +
                "]"
            ;
    }



    public String generate( IDevSupportContext context )
    {
        if( context instanceof DevJavaLangContext )
        {
            final DevJavaLangContext ctx = (DevJavaLangContext)context;
            ctx.addPackage(this.getClass().getPackage());
            // The generated expression rebuilds the item from its working path alone.
            return "new NodeSpecItem(" + path.generate(context) + ")";
        }
        return null;
    }



    public void assign( NodeSpecItem item )
    {
        // Each object field is cloned when present, and null stays null.
        this.path   = item.path == null ? null : item.path.clone();
        this.original   = item.original == null ? null : item.original.clone();
        this.distance = item.distance == null ? null : item.distance.clone();
        this.flag= item.flag;
    }

    @Override
    public NodeSpecItem clone()
    {
        NodeSpecItem item = new NodeSpecItem();
        item.assign( this );
        return item;
    }


    /**
     * Return original path before flags were applied
     */
    public NodePath getOriginal()
    {
        return this.original;
    }

    public void optimize()
    {
        if( path != null )
            path.optimize();
        if( original != null )
            original.optimize();
    }




    public boolean isEmpty()
    {
        // Requires a non-null working path.
        return path.isEmpty();
    }
}
