/*
 * Holds an ordered list of NodeSpecItem alternatives, which NodeSelector tries in order until one
 * finds a node. The list can be built through constructors and addItem, serialized by XStream
 * through its aliases, and emitted as Java source for a DevJavaLangContext. It can also be
 * deep-cloned and optimized item by item. A spec counts as empty only when it has no items or
 * every item's path is empty.
 */
package com.ralsalix.platform.browser.nodepath;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.DevJavaLangContext;
import com.miterel.commons.utils.IDevSupport;
import com.miterel.commons.utils.IDevSupportContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * compound multi-path spec group class
 * NOTE: distance may be used at sub-path level
 *
 */

@XStreamAlias("NodeSpec")
public final class NodeSpec implements IDevSupport, Cloneable
{
    /**
     * The list is final and created inline. getItemsCollection returns this same list, so changes
     * made through it change the spec.
     */
    @XStreamAlias("items")
    final private List<NodeSpecItem> items = new ArrayList<NodeSpecItem>();



    //--------------------------------------------------------------------
    //
    //
    //
    //
    //      I N S T A N C E



    public NodeSpec()
    {
    }

    public NodeSpec( NodePath path )
    {
        this( new NodeSpecItem( path ) );
    }

    public NodeSpec( NodeSpecItem item )
    {
        items.add( item );
    }

    public NodeSpecItem[] getItems()
    {
        return ArrayHelper.toArray(items, NodeSpecItem.class);
    }

    public Collection<NodeSpecItem> getItemsCollection()
    {
        return items;
    }

    public NodeSpec addItem( NodeSpecItem item )
    {
        items.add( item );
        return this;
    }

    /**
     * With no items, a new item is added. Otherwise only the first item's path is replaced and its
     * distance cleared, while its original path and flag stay and the flag is not reapplied to the
     * new path.
     */
    public void setNodePath( NodePath node_path )
    {
        NodeSpecItem item;
        if( items.size() == 0 )
        {
            item = new NodeSpecItem( node_path );
            addItem( item );
        }
        else
        {
            item = items.get(0);
            item.distance = null;
            item.path = node_path;
        }
    }

    public NodeSpecItem getItem( int i )
    {
        return items.get(i);
    }


    public void removeItem( NodeSpecItem item )
    {
        items.remove(item);
    }


    @Override
    public String toString()
    {
        // A single item prints alone. Several items print in brackets, one per line, e.g. two
        // items give "[a\nb]". With no items, Object's default text is returned.
        if( items.size() == 1 )
            return items.get(0).toString();
        StringBuilder bld = null;
        for( NodeSpecItem item : items )
        {
            if( bld == null )
            {
                bld = new StringBuilder();
                bld.append("[");
            }
            else
            {
                bld.append("\n");
            }
            bld.append( item.toString() );
        }
        if( bld != null )
        {
            bld.append("]");
            return bld.toString();
        }
        return super.toString();
    }

    @Override
    public String generate( IDevSupportContext context )
    {
        if( context instanceof DevJavaLangContext )
        {
            DevJavaLangContext ctx = (DevJavaLangContext)context;
            StringBuilder bld = new StringBuilder();
            // One item uses the single-item constructor. Otherwise the output is "new NodeSpec()"
            // followed by chained addItem calls, each after the first on a new line with a double
            // indent; zero items give only "new NodeSpec()".
            if( items.size() == 1 )
            {
                bld.append("new NodeSpec(" + items.get(0).generate(ctx) + ")");
            }
            else
            {
                bld.append("new NodeSpec()");
                for( int i = 0; i < items.size(); i++ )
                {
                    if( i != 0 )
                        bld.append("\n" + ctx.indent() + ctx.indent());
                    bld.append( ".addItem(" + items.get(i).generate(context) + ")" );
                }
            }
            return bld.toString();
        }
        // Any other context type produces no source.
        return null;
    }

    @Override
    public NodeSpec clone()
    {
        // Deep copy: each item is cloned, so edits to the copy's items do not reach this spec.
        NodeSpec spec = new NodeSpec();
        for( NodeSpecItem item : items )
        {
            spec.items.add(item.clone());
        }
        return spec;
    }

    public void optimize()
    {
        for( NodeSpecItem item : items )
        {
            item.optimize();
        }
    }

    /**
     * Returns 1st item's path
     */
    public NodePath getPath()
    {
        // Null when there are no items; later items are ignored.
        if( items.isEmpty() )
            return null;
        return items.get( 0 ).getPath();
    }

    public boolean isEmpty()
    {
        for( NodeSpecItem item : items )
        {
            if( !item.isEmpty() )
                return false;
        }
        return true;
    }

    public int getItemsCount()
    {
        return items.size();
    }

}
