/*
 * Wraps a real node list, caching its length and each item in this object's cache, with items
 * returned as the context's shared node wrappers. findNodes scans the list through these cached
 * accessors, so repeated searches reuse earlier reads.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;
import com.miterel.commons.utils.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

public class StaticDOMNodeListImpl extends StaticDOMObject implements
		IDomNodeList {
	private static final String CACHE_DOM_ITEM = "item";
	private static final String CACHE_DOM_LENGTH = "length";
	
	private IDomNodeList nodeList;

	public StaticDOMNodeListImpl(StaticDOMContext context, IDomNodeList nodeList) {
		super(context);
		this.nodeList = nodeList;
	}

	@Override
	public Object getRealObject() {
		return nodeList;
	}

	@Override
	public int getDomLength() {
		if (context.hasObject(this, CACHE_DOM_LENGTH))
			return (Integer) context.getObject(this, CACHE_DOM_LENGTH);
		return (Integer) context.getObject(this, CACHE_DOM_LENGTH, 
				nodeList.getDomLength());
	}

	@Override
	public IDomNode domItem(int item) {
		// One cache entry per index, e.g. item 2 is stored under "item2"; a null item is cached
		// too.
		if (context.hasObject(this, CACHE_DOM_ITEM + item))
			return context.getNode(this, CACHE_DOM_ITEM + item);
		return context.getNode(this, CACHE_DOM_ITEM + item, nodeList.domItem(item));
	}

	@Override
	public IDomNode[] findNodes(String tagName) {
		List<IDomNode> results = new ArrayList<IDomNode>();
		// The length is read once, through the cache, before the loop.
		for(int i  = 0, size = getDomLength(); i < size; i++) {
			IDomNode node = domItem(i);
			if (node == null)
				continue;
			// The tag match ignores case, so "DIV" matches "div", and a tagName of "*" selects
			// every non-null item. Results keep list order.
			if (node.getTagName().equalsIgnoreCase(tagName) || tagName.equalsIgnoreCase("*")) {
				results.add(node);
			}
		}
		return ArrayHelper.toArray(results, IDomNode.class);
	}

}
