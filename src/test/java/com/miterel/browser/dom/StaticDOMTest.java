/*
 * Checks that a snapshot built by StaticDocumentFactory from a parsed W3C tree is a separate copy
 * fixed at creation. setUp parses a fresh three-div page for each test, and the tests select nodes
 * on both trees with NodeSelector, mutate one and inspect the other.
 */
package com.miterel.browser.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.dom.IDomNodeList;
import com.ralsalix.platform.browser.dom.INodeDataSupport;
import com.ralsalix.platform.browser.nodepath.NodeSelector;
import com.ralsalix.platform.browser.stub.W3CDomNode;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StaticDOMTest {
	private W3CDomNode real;
	private IDomNode snapshot;

	@Before
	public void setUp() throws Exception {
		real = W3CDomNode.parse("<html><body><div id=\"a\">a</div><div id=\"b\">b</div><div id=\"c\">c</div></body></html>");
		snapshot = StaticDocumentFactory.createStatic(real);
	}

	/**
	 * Resolves a path on the live tree and unwraps the org.w3c.dom node so the original can be
	 * mutated directly.
	 */
	private Node w3c(String path) {
		return ((W3CDomNode) NodeSelector.getFirstNode(real, path)).getW3CNode();
	}

	@Test
	public void snapshotAnswersFromCacheWithOneWrapperPerNode() {
		// div[*]{id=b} and div[1] both reach the second div; getting the same object back shows
		// one wrapper per node, reused across lookups and sibling or parent steps.
		IDomNode b = NodeSelector.getFirstNode(snapshot, "html.body.div[*]{id=b}");
		assertTrue(b instanceof StaticDOMNodeImpl);
		assertSame(b, NodeSelector.getFirstNode(snapshot, "html.body.div[1]"));
		assertSame(b, b.getDomPrevSibling().getDomNextSibling());
		assertSame(snapshot, b.getDomParentNode().getDomParentNode().getDomParentNode());
		assertNotSame(real, snapshot);
		// The used index is printed first, then the attribute and the text as available values.
		assertEquals("html.body.div[1]/id=b,@text=b/", NodeSelector.getNodePath(b));

		((INodeDataSupport) b).setDomData("mark");
		// The data set just above on b is read back through a fresh lookup, which again proves the
		// wrapper is shared.
		assertEquals("mark", ((INodeDataSupport) NodeSelector.getFirstNode(snapshot, "html.body.div[1]")).getDomData());

		StaticDOMAttributeImpl id = (StaticDOMAttributeImpl) b.getDomAttributesMap().domGet("id");
		// The snapshot attribute change is seen by selection with {id=z}, while the live element
		// keeps id b.
		id.setDomAttrValue("z");
		assertSame(b, NodeSelector.getFirstNode(snapshot, "html.body.div[*]{id=z}"));
		assertEquals("b", ((Element) w3c("html.body.div[1]")).getAttribute("id"));

		// Live text changes leave the snapshot text as captured, returned as b followed by a
		// newline.
		w3c("html.body.div[1]").setTextContent("changed");
		assertEquals("b\n", b.getDomNodeText());
		assertEquals(1, b.getTagIndex());
		assertEquals("div", b.getTagName());
	}

	@Test
	public void snapshotDoesNotSeeLaterChangesOfTheRealDom() {
		// The list is taken before the live tree changes, so the later checks show it stays fixed.
		IDomNodeList children = NodeSelector.getFirstNode(snapshot, "html.body").getDomChildNodes();
		assertEquals(3, children.getDomLength());
		IDomNode a = children.domItem(0);
		IDomNode b = children.domItem(1);
		assertSame(b, a.getDomNextSibling());
		// The next two lines add title to the live second div and then remove that div from the
		// live body.
		assertNull(b.getDomAttributesMap().domGet("title"));

		((Element) w3c("html.body.div[1]")).setAttribute("title", "new");
		w3c("html.body").removeChild(w3c("html.body.div[1]"));
		// None of it reaches the snapshot: sibling link, attribute map and child count are as
		// captured.
		assertSame(b, a.getDomNextSibling());
		assertNull(b.getDomAttributesMap().domGet("title"));
		assertEquals(3, children.getDomLength());
	}
}
