/*
 * Wraps a real DOM node and memoizes its navigation and content reads in the cache held through
 * StaticDOMContext, so parents, siblings, children, attributes, tag data, text and HTML are
 * fetched from the real node only on a cache miss. Related nodes come back as wrappers from the
 * context's identity map, so going from a node to its parent and back returns the same wrapper
 * objects. Style reads skip the cache and go straight to the real node. Data attached with
 * setDomData lives only on the wrapper, and equality and hashing follow the wrapped node.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.ICSSStyle;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;
import com.ralsalix.platform.browser.dom.INodeDataSupport;
import com.miterel.commons.utils.Assert;

public class StaticDOMNodeImpl extends StaticDOMObject implements IDomNode,
		INodeDataSupport {
	/**
	 * Cache keys for this wrapper; each must stay distinct, or two getters would share one cached
	 * value.
	 */
	protected static final String CACHE_PARENT_NODE = "parent_node";
	protected static final String CACHE_CHILD_NODES = "child_nodes";
	protected static final String CACHE_ATTRIBUTES_MAP = "attributes";
	protected static final String CACHE_HAS_CHILDREN = "has_children";
	protected static final String CACHE_TAG_INDEX = "tag_index";
	protected static final String CACHE_TAG_NAME = "tag_name";
	protected static final String CACHE_NODE_TEXT = "text";
	protected static final String CACHE_NODE_HTML = "html";
	protected static final String CACHE_NEXT_SIBLING_NODE = "next_sibling";
	protected static final String CACHE_PREV_SIBLING_NODE = "prev_sibling";
	protected static final String CACHE_OWNER_DOCUMENT_NODE = "owner_doc";
	
	private IDomNode node;
	private Object data;

	public StaticDOMNodeImpl(StaticDOMContext context, IDomNode node) {
		super(context);
		this.node = node;
		// Every getter dereferences the wrapped node on a cache miss, so a null node is rejected
		// up front.
		Assert.isNotNull(node);
	}

	@Override
	public Object getRealObject() {
		return node;
	}

	@Override
	public IDomNode getDomParentNode() {
		if (context.hasObject(this, CACHE_PARENT_NODE))
			return context.getNode(this, CACHE_PARENT_NODE);
		return context.getNode(this, CACHE_PARENT_NODE, node.getDomParentNode());
	}

	@Override
	public IDomNodeList getDomChildNodes() {
		if (context.hasObject(this, CACHE_CHILD_NODES))
			return context.getNodeList(this, CACHE_CHILD_NODES);
		return context.getNodeList(this, CACHE_CHILD_NODES, node.getDomChildNodes());
	}

	@Override
	public IDomAttributesMap getDomAttributesMap() {
		if (context.hasObject(this, CACHE_ATTRIBUTES_MAP))
			return context.getAttributesMap(this, CACHE_ATTRIBUTES_MAP);
		return context.getAttributesMap(this, CACHE_ATTRIBUTES_MAP, node.getDomAttributesMap());
	}

	@Override
	public boolean hasDomChildren() {
		if (context.hasObject(this, CACHE_HAS_CHILDREN))
			return (Boolean) context.getObject(this, CACHE_HAS_CHILDREN);
		// The real primitive is boxed into the cache and unboxed on return; tag index below works
		// the same way.
		return (Boolean) context.getObject(this, CACHE_HAS_CHILDREN, 
				node.hasDomChildren());
	}

	@Override
	public int getTagIndex() {
		if (context.hasObject(this, CACHE_TAG_INDEX))
			return (Integer) context.getObject(this, CACHE_TAG_INDEX);
		return (Integer) context.getObject(this, CACHE_TAG_INDEX,
				node.getTagIndex());
	}

	@Override
	public String getTagName() {
		if (context.hasObject(this, CACHE_TAG_NAME))
			return (String) context.getObject(this, CACHE_TAG_NAME);
		return (String) context.getObject(this, CACHE_TAG_NAME, node.getTagName());
	}

	@Override
	public String getDomNodeText() {
		if (context.hasObject(this, CACHE_NODE_TEXT))
			return (String) context.getObject(this, CACHE_NODE_TEXT);
		return (String) context.getObject(this, CACHE_NODE_TEXT, node.getDomNodeText());
	}

	@Override
	public String getDomNodeHtml() {
		if (context.hasObject(this, CACHE_NODE_HTML))
			return (String) context.getObject(this, CACHE_NODE_HTML);
		return (String) context.getObject(this, CACHE_NODE_HTML, node.getDomNodeHtml());
	}

	@Override
	public IDomNode getDomNextSibling() {
		if (context.hasObject(this, CACHE_NEXT_SIBLING_NODE))
			return context.getNode(this, CACHE_NEXT_SIBLING_NODE);
		return context.getNode(this, CACHE_NEXT_SIBLING_NODE, node.getDomNextSibling());
	}

	@Override
	public IDomNode getDomPrevSibling() {
		if (context.hasObject(this, CACHE_PREV_SIBLING_NODE))
			return context.getNode(this, CACHE_PREV_SIBLING_NODE);
		return context.getNode(this, CACHE_PREV_SIBLING_NODE, node.getDomPrevSibling());
	}
	
	/**
	 * The same real node as getRealObject, typed as IDomNode.
	 */
	public IDomNode getNode() {
		return node;
	}

	@Override
	public IDomNode getDomOwnerDocument() {
		if (context.hasObject(this, CACHE_OWNER_DOCUMENT_NODE))
			return context.getNode(this, CACHE_OWNER_DOCUMENT_NODE);
		return context.getNode(this, CACHE_OWNER_DOCUMENT_NODE, node.getDomOwnerDocument());
	}

	@Override
	public ICSSStyle getDomStyle() {
		// Not memoized, so every call reaches the real node and sees current style.
		return node == null ? null : node.getDomStyle();
	}

	@Override
	public ICSSStyle getDomCurrentStyle() {
		return node == null ? null : node.getDomCurrentStyle();
	}

	@Override
	public void setDomData(Object data) {
		// Kept on this wrapper and not passed to the real node; other paths see it only when the
		// context hands them this same wrapper.
		this.data = data;
	}

	@Override
	public Object getDomData() {
		return data;
	}

	@Override
	public boolean equals(Object obj) {
		if (node == null)
			return false;
		
		if (obj == null || !(obj instanceof StaticDOMNodeImpl))
			return false;
		StaticDOMNodeImpl nodeImpl = (StaticDOMNodeImpl) obj;
		// Wrappers of equal real nodes are equal, matching how real2static keys its entries, and
		// hashCode uses the same node so the two stay consistent.
		return node.equals(nodeImpl.node);
	}

	@Override
	public int hashCode() {
		return node == null ? 0 : node.hashCode();
	}
	
}
