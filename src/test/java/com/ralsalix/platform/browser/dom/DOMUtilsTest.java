/*
 * Exercises the DOMUtils helpers on one page parsed with W3CDomNode: tree flattening, text and
 * markup, attribute lookups, the title and the dump summary. The Internal variants are checked
 * apart on raw org.w3c.dom nodes, including their null input.
 */
package com.ralsalix.platform.browser.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsalix.platform.browser.nodepath.NodeSelector;
import com.ralsalix.platform.browser.stub.W3CDomNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DOMUtilsTest
{
   /**
    * Holds a mixed-case attribute name, a boolean-style attribute and a div text longer than forty
    * characters, which the dump check needs.
    */
   private static final String PAGE = "<html><head><title>Page</title></head><body>"
      + "<p id=\"p1\">Hello <b>big</b> world</p><input Type=\"checkbox\" checked=\"1\"/>"
      + "<div>This text is long enough to be cut at forty characters</div></body></html>";

   @Test
   public void domHelpers() throws Exception
   {
      W3CDomNode doc = W3CDomNode.parse(PAGE);
      IDomNode body = NodeSelector.getFirstNode(doc, "html.body");
      IDomNode p = NodeSelector.getFirstNode(doc, "html.body.p");
      IDomNode input = NodeSelector.getFirstNode(doc, "html.body.input");
      IDomNode div = NodeSelector.getFirstNode(doc, "html.body.div");

      List<IDomNode> list = new ArrayList<IDomNode>();
      // Preorder with text nodes, the start node included: p, "Hello ", b, "big", " world", so
      // five entries ending in a text node.
      DOMUtils.expandDOMTree(p, list);
      assertEquals(5, list.size());
      assertEquals("#text", list.get(4).getTagName());
      // body, p, its three descendants, input, div and the div text give 9; b is at index 3 after
      // body, p and "Hello ".
      IDomNode[] all = DOMUtils.expandDOMTree(body);
      assertEquals(9, all.length);
      assertEquals("b", all[3].getTagName());

      // Element text ends with a newline, here after big and after world; null gives an empty
      // string.
      assertEquals("Hello big\n world\n", DOMUtils.getNodeText(p));
      assertEquals("", DOMUtils.getNodeText(null));
      assertEquals("<b>big</b>", DOMUtils.getNodeHtmlText(all[3]).trim());
      // The name is trimmed and matched without case, so " ID " finds id; an absent attribute
      // gives null.
      assertEquals("p1", DOMUtils.getAttributeValue(p, " ID "));
      assertNull(DOMUtils.getAttributeValue(p, "class"));
      // The type comes from an attribute written as Type, and checked counts as present with any
      // value.
      assertEquals("checkbox", DOMUtils.getInputNodeType(input));
      assertTrue(DOMUtils.getHasAttribute(input, "checked"));
      assertFalse(DOMUtils.getHasAttribute(p, "checked"));
      // The document title keeps a trailing newline; asked of p it is null.
      assertEquals("Page\n", DOMUtils.getDocumentTitle(doc));
      assertNull(DOMUtils.getDocumentTitle(p));

      // Entries are joined with ", ", null gives an empty entry, and each text is cut to forty
      // characters, so the div stops at "at fo"; the p text appears without its final newline. An
      // empty array gives "".
      assertEquals("Hello big\n world, , This text is long enough to be cut at fo",
         DOMUtils.dump(new IDomNode[] { p, null, div }));
      assertEquals("", DOMUtils.dump(new IDomNode[0]));
   }

   @Test
   public void textAndMarkupOfAW3CNode() throws Exception
   {
      W3CDomNode p = (W3CDomNode)NodeSelector.getFirstNode(W3CDomNode.parse(PAGE), "html.body.p");
      assertEquals("Hello big\n world\n", DOMUtils.getNodeTextInternal(p.getW3CNode()));
      // The markup form indents children by three spaces and puts each text run on its own line.
      assertEquals("<p id=\"p1\">\n   Hello \n   <b>big</b>\n    world\n</p>",
         DOMUtils.getNodeHtmlTextInternal(p.getW3CNode()).trim());
      // A less-than sign in text is written as &lt; and comments are kept.
      assertEquals("<a>\n   <b>x &lt; y</b>\n   <!--c-->\n</a>",
         DOMUtils.getNodeHtmlTextInternal(((W3CDomNode)W3CDomNode.parse("<a><b>x &lt; y</b><!--c--></a>")).getW3CNode()).trim());
      // Null input gives empty strings in both variants.
      assertEquals("", DOMUtils.getNodeTextInternal(null));
      assertEquals("", DOMUtils.getNodeHtmlTextInternal(null));
   }
}
