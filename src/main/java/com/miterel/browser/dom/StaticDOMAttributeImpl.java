/*
 * Wraps a real DOM attribute and serves its name and value from this object's cache, held through
 * the shared StaticDOMContext. After the first read of a field, the real attribute is not asked
 * again for it. A value set through setDomAttrValue takes precedence over both the cache and the
 * real attribute.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.IDomAttribute;

public class StaticDOMAttributeImpl extends StaticDOMObject implements IDomAttribute {
	private static final String CACHE_NAME = "name";
	private static final String CACHE_VALUE = "value";
	
	private IDomAttribute attribute;
	private String value;

	public StaticDOMAttributeImpl(StaticDOMContext context,
			IDomAttribute realObject) {
		super(context);
		this.attribute = realObject;
	}

	@Override
	public Object getRealObject() {
		return attribute;
	}

	@Override
	public String getDomAttrName() {
		if (context.hasObject(this, CACHE_NAME))
			return (String) context.getObject(this, CACHE_NAME);
		return (String) context.getObject(this, CACHE_NAME, attribute.getDomAttrName());
	}

	@Override
	public String getDomAttrValue() {
		// A null override falls through to the cached or real value, so setting null removes an
		// earlier override.
		if (value != null)
			return value;
		
		if (context.hasObject(this, CACHE_VALUE))
			return (String) context.getObject(this, CACHE_VALUE);
		
		return (String) context.getObject(this, CACHE_VALUE, attribute.getDomAttrValue());
	}

	public void setDomAttrValue(String value) {
		this.value = value;
	}

}
