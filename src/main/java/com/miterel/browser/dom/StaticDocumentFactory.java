/*
 * Builds a wrapper for one node, giving each call its own fresh context.
 */
package com.miterel.browser.dom;

import com.ralsalix.platform.browser.dom.IDomNode;

public class StaticDocumentFactory {

	public static IDomNode createStatic(IDomNode node) {
		StaticDOMContext context = new StaticDOMContext();
		StaticDOMNodeImpl n = new StaticDOMNodeImpl(context, node);
		// Registers the wrapper with the new context against the original node.
		context.putReal(node, n);
		return n;
	}
}
