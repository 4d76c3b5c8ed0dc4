/*
 * Wraps a real attribute map and memoizes its length and its lookups in this object's cache
 * through StaticDOMContext. Lookups by name and by index both return the context's shared wrapper
 * for each real attribute, so one real attribute reached by either path yields the same wrapper.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;

public class StaticDOMAttributesMapImpl extends StaticDOMObject implements
		IDomAttributesMap {
	private static final String CACHE_DOM_LENGTH = "length";
	private static final String CACHE_DOM_BY_NAME = "byname";
	private static final String CACHE_DOM_BY_INDEX = "index";
	
	private IDomAttributesMap attributesMap;
	

	public StaticDOMAttributesMapImpl(StaticDOMContext context,
			IDomAttributesMap attributesMap) {
		super(context);
		this.attributesMap = attributesMap;
	}

	@Override
	public Object getRealObject() {
		return attributesMap;
	}

	@Override
	public IDomAttribute domGet(String name) {
		// Cache keys join a prefix and the argument, e.g. "byname" + "id" gives "bynameid" and
		// index 3 gives "index3"; the distinct prefixes keep name, index and length entries apart
		// in one cache.
		if (context.hasObject(this, CACHE_DOM_BY_NAME + name))
			return context.getAttribute(this, CACHE_DOM_BY_NAME + name);
		
		// A missing attribute is cached as null by getAttribute.
		return context.getAttribute(this, CACHE_DOM_BY_NAME + name, attributesMap.domGet(name));
	}

	@Override
	public IDomAttribute domItem(int item) {
		if (context.hasObject(this, CACHE_DOM_BY_INDEX + item))
			return context.getAttribute(this, CACHE_DOM_BY_INDEX + item);
		return context.getAttribute(this, CACHE_DOM_BY_INDEX + item, 
				attributesMap.domItem(item));
	}

	@Override
	public int getDomLength() {
		// The real map is read only when the cache lacks the key; the Integer is boxed on the way
		// in and unboxed on return.
		if (context.hasObject(this, CACHE_DOM_LENGTH))
			return (Integer) context.getObject(this, CACHE_DOM_LENGTH);
		
		return (Integer) context.getObject(this, CACHE_DOM_LENGTH,
				attributesMap.getDomLength());
	}

}
