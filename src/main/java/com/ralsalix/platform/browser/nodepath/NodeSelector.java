/*
 * Selects DOM nodes below a start node by walking a NodePath one item at a time. A working set
 * starts as the start node alone and is replaced at each step by the children that match. Each
 * step picks children by tag name, or every descendant for the any-path item. It then filters them
 * by tag index unless the index is flexible, and by the item's attribute conditions: plain
 * attributes, node text or node HTML, tested by equals, substring or regex and optionally negated.
 * The NodeSpec overloads run each item's path and, when the item carries a NodeDistance, offset
 * the found node by it.
 */
package com.ralsalix.platform.browser.nodepath;

import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;

public class NodeSelector {
    /**
     * Shared zero-length result for a null start node or an empty path, so callers get an empty
     * array rather than null in those cases.
     */
    private static final IDomNode EMPTY_NODE_LIST[] = new IDomNode[0];


    static public IDomNode[] getNode( final IDomNode node, String path_text )
    {
        // The text is parsed into a new NodePath on every call.
        return getNode( node, new NodePath(path_text) );
    }

    static public IDomNode getFirstNode( final IDomNode node, String path_text )
    {
        return getFirstNode( node, new NodePath(path_text) );
    }

    static public IDomNode[] getNode( final IDomNode node, NodePath path, DataCache cache )
    {
        // Emptiness is tested before validity, so an empty path never throws. The path itself must
        // not be null.
        if( node == null || path.isEmpty() )
            return EMPTY_NODE_LIST;
        if( !path.isValid() )
            throw new IllegalArgumentException("Can not select node from invalid node path: " + path);

        List<IDomNode> nodes = new ArrayList<IDomNode>();
        nodes.add( node );

        // Example: for a three-item path from body, the first step keeps body's matching children,
        // the second keeps their matching children, and so on. The result is ordered by parent,
        // then by child order within each parent.
        for( PathItem item : path )
        {
            // check this item
            nodes = getContentNodeFromTagNum( nodes, item );
            // Once nothing matches, later items cannot match anything, so the walk stops early.
            if( nodes.size() == 0 )
            {
                break;
            }
        }

        return ArrayHelper.toArray( nodes, IDomNode.class );
    }

    static public IDomNode[] getNode( final IDomNode node, NodePath path )
    {
        return getNode( node, path, null );
    }


    static public IDomNode getFirstNode( final IDomNode node, NodePath path )
    {
        IDomNode nodes[] = getNode( node, path );
        if( nodes == null || nodes.length == 0 )
            return null;
        // The first node is the first match of the last step in walk order, not necessarily the
        // closest one.
        return nodes[0];
    }





    ////////////////////////////////////////////////////////////////////////
    //
	//
	//
	//                x x x x x x       P R I V A T E      x x x x x x
	//
	//

    /**
     * Selects the children of the given nodes that match the path item's tag name, tag indexes and attributes
     * @param nodes - nodes to select children from
     * @param item  - item in xml-node path
     * @return matching child nodes
     */
    static private List<IDomNode> getContentNodeFromTagNum(List<IDomNode> nodes, PathItem item)
    {
        // Holds the next working set. Nodes are collected parent by parent, so duplicates can
        // appear if the any-path item makes working sets overlap.
        List<IDomNode>  result = new ArrayList<IDomNode>();
        // Only the first stored tag index is tested for FLEX_INDEX, which means a child at any
        // position matches.
        boolean all_tag = item.tagIndexes.data.iterator().next() == NodePath.FLEX_INDEX;
        // For the any-path item, candidates are all descendants at any depth, and tag-index
        // filtering is skipped for them.
        boolean dot = item.tagName.data.equalsIgnoreCase(NodePath.ANY_PATH);

        for( IDomNode node : nodes )
        {
            IDomNode[] children = dot ? collectAllChildren(node) : node.getDomChildNodes().findNodes( item.getTagName() );
            if( children == null )
                continue;
            for( IDomNode child : children )
            {
                // The child's tag index must be one of the item's stored indexes, unless the index
                // is flexible or the item is the any-path item.
                if(
                   (all_tag || dot || item.tagIndexes.data.contains(child.getTagIndex()))
                   &&
                   checkDomNodeAttributes( child, item )
                )
                {
                    result.add(child);
                }
            }
        }
        return result;
    }
	
	
	
	/**
	 * Collect all node children including sub-children
	 * @param node
	 * @return
	 */
	static private IDomNode[] collectAllChildren( IDomNode node )
	{
		// Depth-first pre-order: each child comes before its own descendants, and siblings keep
		// DOM order.
		ArrayList<IDomNode> nodes = new ArrayList<IDomNode>();
		collectAllChildren( node, nodes );
		return ArrayHelper.toArray( nodes, IDomNode.class );
	}
	
	static private void collectAllChildren( IDomNode node, ArrayList<IDomNode> nodes )
	{
		IDomNodeList node_list = node.getDomChildNodes();
        int len = node_list.getDomLength();
        for( int i = 0; i < len; i++ )
        {
            IDomNode child = node_list.domItem(i);
			// A null entry in a child list is skipped together with whatever subtree it would have
			// had.
			if( child == null )
				continue;
			nodes.add( child );
			collectAllChildren( child, nodes );
		}
	}
	


    /**
     * Checks the node against the attribute conditions of the path item
     * @param node
     * @param item
     * @return
     */
    static private boolean checkDomNodeAttributes( IDomNode node, PathItem item )
    {
        // No conditions at all means every node passes.
        if( item.usedAttributes == null )
            return true;

        for( PathAttrValueUsed attributeValueUsed : item.usedAttributes.data.values() )
        {
            String value_found = null;
            // Names and expected values are trimmed and lower-cased before comparison. The regex
            // branch instead uses the pattern compiled from the condition's raw value.
            String value_used = StringUtils.trimToEmpty(attributeValueUsed.getValue()).toLowerCase();
            String attributeName = StringUtils.trimToEmpty(attributeValueUsed.getName()).toLowerCase();

            // Text condition: the node's cleaned text is compared, and blank text counts as
            // missing. The expected value is XML-unescaped and then cleaned the same way, so both
            // sides are normalised alike.
            if( attributeName.equalsIgnoreCase(NodePath.SPECIAL_TEXT_ATTR) )
            {
                String short_text = MiscUtils.toCleanString( node.getDomNodeText() );
                value_found = StringUtils.isBlank(short_text) ? null : short_text;
                value_used = MiscUtils.toCleanString( StringEscapeUtils.unescapeXml(value_used) );
            }
            else if( attributeName.equalsIgnoreCase(NodePath.SPECIAL_HTML_ATTR) )
            {
                // HTML condition: the node's HTML is compared against the XML-unescaped expected
                // value, without cleaning.
                value_found = node.getDomNodeHtml();
                value_used = StringEscapeUtils.unescapeXml(value_used);
            }
            else
            {
                // Lookup uses the lower-cased name. An absent attribute leaves value_found null,
                // which is handled by the missing-value rule below.
                IDomAttribute attr = node.getDomAttributesMap().domGet( attributeName );
                if( attr != null )
                {
                    value_found = StringUtils.trimToEmpty( attr.getDomAttrValue() );
                }
            }

            // A missing value fails a positive condition and passes a negative one; the check goes
            // on with the next condition.
            if( value_found == null )
            {
                if( !attributeValueUsed.isNegative() )
                    return false;
                continue;
            }

            // An operation that is none of the three known ones leaves this true. A positive
            // condition then passes and a negative one fails.
            boolean check_result = true;

            String value_found_trimmed = StringUtils.trim(value_found);
            String value_used_trimmed = StringUtils.trim(value_used);

            if( attributeValueUsed.getOperation() == NodePath.EXP_EQUALS )
            {
                // direct comparison
                check_result = StringUtils.equalsIgnoreCase( value_found_trimmed, value_used_trimmed );
            }
            else
            if( attributeValueUsed.getOperation() == NodePath.EXP_SUBSTRING )
            {
                // this_name contains that_name
                check_result = StringUtils.containsIgnoreCase(value_found_trimmed, value_used_trimmed);
            }
            else
            if( attributeValueUsed.getOperation() == NodePath.EXP_REGULAR )
            {
                // check by pattern
                check_result = attributeValueUsed.getPattern().matcher(value_found_trimmed).matches();
            }

            // Negation inverts the test. Example: negative equals "x" against an attribute whose
            // value is "x" gives check_result true, so the node is rejected.
            if( (!check_result && !attributeValueUsed.isNegative()) ||
                (check_result && attributeValueUsed.isNegative()))
            {
                return false;   // failed
            }
        }

        // All conditions passed; they combine as a logical AND.
        return true;
    }
	
	
	
	static public String getNodePath( IDomNode start_node, IDomNode target_node )
	{
		// Identical nodes give an empty path without building a NodePath.
		if( start_node == target_node )
			return "";
		NodePath path = new NodePath(start_node,target_node);
		return path.toString();
	}
	
	static public String getNodePath( IDomNode target_node )
	{
		return getNodePath(null,target_node);
	}





	static public boolean isValidPath( IDomNode node, NodePath path )
	{
		// The path is printed in PRINT_PATH form and parsed again, so the check runs on that
		// reparsed form rather than on the given object.
		path = new NodePath( path.print(NodePath.PRINT_PATH) );
		IDomNode dest_node = getFirstNode(node, path);
		return dest_node != null;
	}







    // APIs for node spec


	static public IDomNode getFirstNode( IDomNode node, NodeSpec spec )
	{
		// Delegates with a null index holder, so the matching item's position is not reported.
		return getFirstNode( node, spec, null );
	}

    static public IDomNode getFirstNode( IDomNode node, NodeSpecItem spec_item )
    {
        IDomNode nodes[] = getNode(node, spec_item);
        if( nodes.length == 0 )
            return null;
        return nodes[0];
    }

    static public IDomNode[] getNode( IDomNode node, NodeSpecItem spec_item )
    {
        return getNode(node, spec_item, null);
    }

    static public IDomNode[] getNode( IDomNode node, NodeSpecItem spec_item, DataCache cache )
    {
        // With a distance, every node the path finds is used as a base and offset by the distance;
        // without one, the path's matches are the result.
        NodeDistance distance = spec_item.getDistance();
        if( distance != null )
        {
            IDomNode base_nodes[] = getNode( node, spec_item.getPath(), cache );
            if( base_nodes == null )
                return null;

            ArrayList<IDomNode> list = new ArrayList<IDomNode>();
            for( IDomNode base_node : base_nodes )
            {
                // Each base node, in order, is offset by the item's distance; a base node that
                // gives no node adds no entry.
                IDomNode dnode = NodeDistance.add(node, base_node, distance);
                if( dnode != null )
                {
                    list.add( dnode );
                }
            }
            return ArrayHelper.toArray( list, IDomNode.class );
        }
        else
        {
            return getNode( node, spec_item.getPath() );
        }
    }





    /**
	 * Returns the first node found by any of the spec items, trying them in order.
	 * The index of the matching item is stored into idx, or -1 if nothing was found.
	 */
	static public IDomNode getFirstNode( IDomNode node, NodeSpec spec, MutableInt idx )
	{
        int index = 0;
        for( NodeSpecItem spec_item : spec.getItems() )
        {
            NodeDistance distance = spec_item.getDistance();
            if( distance != null )
            {
                // Only the first base node is offset. If that offset gives no node, the next spec
                // item is tried, not the other base nodes of this item, unlike getNode.
                IDomNode base_node = getFirstNode( node, spec_item.getPath() );
                if( base_node != null )
                {
                    IDomNode dnode = NodeDistance.add(node, base_node, distance);
                    if( dnode != null )
                    {
                        if( idx != null )
                            idx.setValue( index );
                        return dnode;
                    }
                }
            }
            else
            {
                IDomNode base_node = getFirstNode( node, spec_item.getPath() );
                if( base_node != null )
                {
                    if( idx != null )
                        idx.setValue( index );
                    return base_node;
                }
            }

            // index counts the items tried, so idx ends up holding a position in getItems().
            index++;
        }

        if( idx != null )
            idx.setValue( -1 );
        return null;
    }



}
