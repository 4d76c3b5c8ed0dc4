/*
 * Lists the nodes at a given depth below a root in document order, and measures the signed
 * position difference between two nodes of the same depth within that list. An optional DataCache
 * memoizes both results by root, level or node pair, and the text-node switch. getDistance finds
 * each node's depth through NodePath length, asserts the depths match, and uses the cached level
 * list to locate both nodes by identity.
 */
package com.ralsalix.platform.browser.nodepath;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.Assert;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NodeUtils
{

    public static IDomNode[] getNodesOfLevel( IDomNode node, int level, boolean include_text_nodes )
    {
        // Only this entry point asserts a non-null root. The cached variant accepts null and then
        // returns an empty array.
        Assert.isLegal(node != null, "Not null root node required");
        return getNodesOfLevel(null, node, level, include_text_nodes);
    }

    public static IDomNode[] getNodesOfLevel( DataCache cache, IDomNode node, int level, boolean include_text_nodes )
    {
        // A cache hit returns the stored array. On a miss the array is computed and then stored
        // under node, level and text flag.
        if( cache != null )
        {
            IDomNode a[] = cache.getNodesOfLevel(node, level, include_text_nodes);
            if( a != null )
                return a;
        }
        ArrayList<IDomNode> list = new ArrayList<IDomNode>();

        getNodesOfLevelInternal(cache, node, list, level, include_text_nodes);

        IDomNode a[] = ArrayHelper.toArray(list, IDomNode.class);

        if( cache != null )
        {
            cache.putNodesOfLevel(node, level, include_text_nodes, a );
        }

        return a;
    }

    private static void getNodesOfLevelInternal( DataCache cache, IDomNode node, List<IDomNode> list, int level, boolean include_text_nodes )
    {
        if( node == null )
            return;

        // Level 0 means this node itself. Nodes whose tag name starts with "#" are dropped unless
        // text nodes are requested. Example: level 2 yields grandchildren in document order.
        if( level == 0 )
        {
            if( !include_text_nodes && StringUtils.startsWith(node.getTagName(), "#") )
                return;
            list.add( node );
            return ;
        }

        IDomNodeList child_nodes = node.getDomChildNodes();
        for( int k = 0; k < child_nodes.getDomLength(); k++ )
        {
            // A negative starting level never reaches 0, so the recursion walks to the leaves and
            // adds nothing.
            getNodesOfLevelInternal(cache, child_nodes.domItem(k), list, level-1, include_text_nodes );
        }
    }


    public static int getDistance( DataCache cache, IDomNode root, IDomNode a, IDomNode b, boolean include_text_nodes )
    {
        if( cache != null )
        {
            Integer n = cache.getDistance(root, a, b, include_text_nodes);
            if( n != null )
                return n;
        }

        // levels must be equal
        int level_a = new NodePath(root, a).length();
        int level_b = new NodePath(root, b).length();
        Assert.isTrue(level_a == level_b, "Getting distance between different level nodes" );

        int level = level_a;

        IDomNode all_nodes[] = getNodesOfLevel(cache, root, level, include_text_nodes);

        int from = -1;
        int to = -1;
        // Nodes are compared by identity, so only these exact instances count.
        for( int i = 0; i < all_nodes.length; i++ )
        {
            if( all_nodes[i] == a )
                from = i;
            if( all_nodes[i] == b )
                to = i;
        }
        Assert.isTrue( from != -1 && to != -1, "Getting distance between different nodes" );

        // Example: a at index 2 and b at index 5 give 3; with b before a the result is negative.
        int result = to - from;

        if( cache != null )
        {
            cache.putDistance(root, a, b, include_text_nodes, result);
        }

        return result;
    }


    public static int getDistance( IDomNode root, IDomNode a, IDomNode b, boolean include_text_nodes )
    {
        // A new cache per call, so memoization helps only within this call.
        return getDistance(new DataCache(), root, a, b, include_text_nodes);
    }


    public static String getNodePath( IDomNode node )
    {
        NodePath path = new NodePath(node);
        if( !path.isValid() )
            return "<INVALID>";
        return path.toString();
    }

}
