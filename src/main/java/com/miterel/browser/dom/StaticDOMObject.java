/*
 * Base for DOM wrappers holding a shared context and a per-object cache; subclasses return the
 * wrapped object.
 */
package com.miterel.browser.dom;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticDOMObject {

	protected StaticDOMContext context;
	protected Map<String, Object> cache = new HashMap<String, Object>();

	public StaticDOMObject(StaticDOMContext context) {
		this.context = context;
	}

	public abstract Object getRealObject();
}
