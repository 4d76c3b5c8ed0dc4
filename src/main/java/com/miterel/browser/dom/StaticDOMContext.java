/*
 * Holds the caching logic that every static DOM wrapper uses: each wrapper keeps a cache keyed by
 * field name, and the context tests, reads and fills it. Callers ask hasObject first, then use the
 * two-argument getter on a hit, or on a miss the three-argument form, which stores the real value
 * and returns it. Nodes and attributes are deduplicated through maps keyed by the real object, so
 * within one context a real node gets one wrapper. Node lists and attribute maps get a new wrapper
 * each time one is stored.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;

import java.util.HashMap;
import java.util.Map;

public class StaticDOMContext {

	/**
	 * Keyed by the real node's equals and hashCode; filled both by getNode and by putReal.
	 */
	private Map<IDomNode, IDomNode> real2static = new HashMap<IDomNode, IDomNode>();
	private Map<IDomAttribute, IDomAttribute> real2staticAttr = new HashMap<IDomAttribute, IDomAttribute>();
	
	public boolean hasObject(StaticDOMObject object, String field) {
		return object.cache.containsKey(field);
	}

	public IDomNode getNode(StaticDOMObject object, String field) {
		return (IDomNode) object.cache.get(field);
	}

	public IDomNode getNode(StaticDOMObject object, String field, IDomNode realNode) {
		// A null real node is stored as null rather than skipped, so hasObject becomes true and
		// the real DOM is not asked again for that field.
		if (realNode == null) {
			object.cache.put(field, null);
			return null;
		}
		IDomNode staticNode = real2static.get(realNode);
		if (staticNode == null) {
			staticNode = new StaticDOMNodeImpl(this, realNode);
			real2static.put(realNode, staticNode);
		}
		object.cache.put(field, staticNode);
		return staticNode;
	}

	public IDomNodeList getNodeList(StaticDOMObject object, String field) {
		return (IDomNodeList) object.cache.get(field);
	}

	public IDomNodeList getNodeList(StaticDOMObject object, String field, IDomNodeList realObject) {
		// No identity lookup here: each owner field gets its own list wrapper, though the nodes it
		// hands out still come from real2static.
		StaticDOMNodeListImpl list = new StaticDOMNodeListImpl(this, realObject); 
		object.cache.put(field, list);
		return list;
	}

	public IDomAttributesMap getAttributesMap(StaticDOMObject object, String field) {
		return (IDomAttributesMap) object.cache.get(field);
	}

	public IDomAttributesMap getAttributesMap(StaticDOMObject object, String field,
			IDomAttributesMap realAttrsMap) {
		StaticDOMAttributesMapImpl map = new StaticDOMAttributesMapImpl(this, realAttrsMap);
		object.cache.put(field, map);
		return map;
	}

	public Object getObject(StaticDOMObject object, String field) {
		return object.cache.get(field);
	}

	public Object getObject(StaticDOMObject object, String field, Object value) {
		object.cache.put(field, value);
		return value;
	}

	public IDomAttribute getAttribute(StaticDOMObject object, String field) {
		return (IDomAttribute) object.cache.get(field);
	}

	public IDomAttribute getAttribute(StaticDOMObject object, String field,
			IDomAttribute attr) {
		// Same null handling as getNode, so a missing attribute is remembered too.
		if (attr == null) {
			object.cache.put(field, null);
			return null;
		}
		
		IDomAttribute attrStatic = real2staticAttr.get(attr);
		if (attrStatic == null) {
			attrStatic = new StaticDOMAttributeImpl(this, attr);
			real2staticAttr.put(attr, attrStatic);
		}
		object.cache.put(field, attrStatic);
		return attrStatic;
	}

	/**
	 * Registers a wrapper for a real node ahead of time, so later getNode calls reuse it instead
	 * of building a new StaticDOMNodeImpl.
	 */
	public void putReal(IDomNode realObject, StaticDOMNodeImpl node) {
		real2static.put(realObject, node);
	}

}
