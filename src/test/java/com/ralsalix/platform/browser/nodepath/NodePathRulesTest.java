/*
 * Pins down the rules of the path language one case at a time: parser sections, quoting and
 * escaping, error offsets, index sets, equality, negated and any-depth conditions, text folding,
 * distances across levels, the level cache and spec item flags. Most checks parse a literal path,
 * then compare its printed form or the nodes selected on a small page. PAGE and text come from
 * NodePathTest, so changing that page shifts these expectations.
 */
package com.ralsalix.platform.browser.nodepath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.stub.W3CDomNode;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/**
 * The rules that NodePathTest rests on: parsing, matching, distances, the cache and spec flags.
 */
public class NodePathRulesTest {

    /**
     * Requires a failure whose message starts with the given prefix at a zero-based character
     * offset: for "div{a}{b}" that is 6, the second opening brace.
     */
    private void assertInvalid(String text, String message, int pos) {
        NodePath path = new NodePath(text);
        assertFalse(text, path.isValid());
        assertTrue(path.getException().getMessage(), path.getException().getMessage().startsWith(message));
        assertEquals(text, pos, path.getException().getPos());
    }

    @Test
    public void parserSectionsQuotesAndEscapesRoundTrip() {
        // A space between tags acts as a dot, giving three items; inside quotes commas, braces,
        // slashes and = are plain, and a quoted name may hold a space.
        NodePath path = new NodePath("html body.div/id=a/ {\"data x\"=\"a,b{c}/d=e&f\" , title#x}");
        assertEquals(3, path.length());
        PathItem div = path.getItem(2);
        assertEquals("a", div.getAvailableAttribute("id").getValue());
        // Used names are matched without case, so "DATA X" finds "data x".
        assertEquals("a,b{c}/d=e&f", div.getUsedAttribute("DATA X").getValue());
        // The character between name and value is stored as the condition's operation.
        assertEquals('#', div.getUsedAttribute("title").getOperation());
        // A value with an entity-like text and a quote, to check that printing escapes both and
        // reparsing restores them.
        div.putUsedAttribute(new PathAttrValueUsed("t", "&#61;\"", '=', false));
        String printed = path.print(NodePath.PRINT_ALL);
        // Used conditions print before the available section, values are quoted, & doubles,
        // braces, slash, = and # become numeric entities and a quote becomes &quot;; so &#61;"
        // prints as &&&#35;61;&quot;.
        assertEquals("html.body.div{\"data x\"=\"a,b&#123;c&#125;&#47;d&#61;e&&f\",title#x,t=\"&&&#35;61;&quot;\"}/id=a/", printed);
        NodePath again = new NodePath(printed);
        // Reparsing the printed text prints it identically, restores the raw value and yields an
        // equal path.
        assertEquals(printed, again.print(NodePath.PRINT_ALL));
        assertEquals("&#61;\"", again.getItem(2).getUsedAttribute("t").getValue());
        assertEquals(path, again);

        // At end of input the offset is the text length, as with "div{a" at 5; "div/id/" fails at
        // the slash after id, offset 6.
        assertInvalid("div{a}{b}", "Used attributes section already exists", 6);
        assertInvalid("div/a=1//b=2/", "Available attributes section already exists", 8);
        assertInvalid("div{a", "Unexpected end of NodePath", 5);
        // A leading digit is not a tag name; the error is at offset 0.
        assertInvalid("1div", "Missing tag name", 0);
        assertInvalid("div/id/", "Expected '=' symbol", 6);
        // After ! and a name an operation character must follow; x at offset 6 is not one.
        assertInvalid("div{a!x}", "Missing attribute operation", 6);
        assertInvalid("div{!a", "Unexpected end of NodePath", 6);
        assertInvalid("div{a!", "Unexpected end of NodePath", 6);
        assertInvalid("#1", "Missing alpha character or digit", 1);
        // Empty text gives a path with no items.
        assertEquals(0, new NodePath("").length());
    }

    @Test
    public void indexSetsAndFlexIndexPrintAndParse() {
        // Spaces and duplicates are accepted; the indexes form a set, printed here in ascending
        // order as [1,3].
        PathItem item = new NodePath("div[ 3,1,3]").getItem(0);
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 3)), item.getTagIndexes());
        assertEquals("div[1,3]", item.print(0));
        // [*] stores FLEX_INDEX and prints back as [*]; index 0 is left out of the print.
        assertEquals(NodePath.FLEX_INDEX, new NodePath("div[*]").getItem(0).getTagIndex());
        assertEquals("div[*]", new NodePath("div[ * ]").print(0));
        assertEquals("div", new NodePath("div[0]").print(0));
        // "div[1 3]" fails at the 3, offset 6; an empty slot after a comma fails at the closing
        // bracket; an unclosed list fails at the end.
        assertInvalid("div[1 3]", "Unexpected char '3'", 6);
        assertInvalid("div[1,]", "Missing node path index", 6);
        assertInvalid("div[1", "Missing ']' character", 5);
    }

    @Test
    public void equalityComparesTagsIndexesAndUsedAttributesOnly() {
        // equals ignores available attributes but compares used conditions, indexes and the item
        // count.
        assertEquals(new NodePath("div/id=a/"), new NodePath("div/id=b/"));
        assertNotEquals(new NodePath("div{id=a}"), new NodePath("div{id=b}"));
        assertNotEquals(new NodePath("div{id=a}"), new NodePath("div"));
        assertNotEquals(new NodePath("div[1]"), new NodePath("div"));
        assertNotEquals(new NodePath("div.p"), new NodePath("div"));
        // The empty path is not equal to itself by equals, while isEquals treats the same
        // reference as equal.
        NodePath empty = new NodePath("");
        assertFalse(empty.equals(empty));
        assertTrue(NodePath.isEquals(empty, empty));
    }

    @Test
    public void anyDepthAndNegatedConditions() throws Exception {
        // A leading dot searches at any depth, so .{class} finds both divs carrying class.
        IDomNode doc = W3CDomNode.parse(NodePathTest.PAGE);
        assertEquals("[one][two]", NodePathTest.text(NodeSelector.getNode(doc, ".{class}")));
        assertEquals("[Hello big\n world]", NodePathTest.text(NodeSelector.getNode(doc, ".[5]{id=p1}")));
        // .. skips any number of levels below body to reach the text node big.
        assertEquals("[big]", NodePathTest.text(NodeSelector.getNode(doc, "html.body..#text{@text=big}")).replace("\n", ""));
        // !class keeps only nodes lacking class, here p among body's children.
        assertEquals("[Hello big\n world]", NodePathTest.text(NodeSelector.getNode(doc, "html.body.*[*]{!class}")));
        // A ! before an operation inverts it: class!#X keeps the div that class#X rejects, and
        // class!~[xy] rejects both divs since both classes match.
        assertEquals("[two]", NodePathTest.text(NodeSelector.getNode(doc, "html.body.div[*]{class!#X}")));
        assertEquals("", NodePathTest.text(NodeSelector.getNode(doc, "html.body.div[*]{class!~[xy]}")));
        // The first div has no disabled attribute and still passes disabled!=1; the second has
        // disabled 1 and fails.
        assertEquals("[one]", NodePathTest.text(NodeSelector.getNode(doc, "html.body.div[*]{disabled!=1}")));
    }

    @Test
    public void textConditionFoldsWhiteSpaceAndLongTextIsNotWritten() throws Exception {
        // Longer than a hundred characters, long enough that the printed path leaves this text
        // out.
        String longText = StringUtils.repeat("x", 101);
        IDomNode doc = W3CDomNode.parse("<body><p>  Hello\n\t<b>big</b>&#160;world </p><div></div><div>" + longText + "</div></body>");
        // @text folds runs of white space, the no-break space from &#160; included, trims and
        // ignores case, so the padded upper-case value matches; "hello big" does not, so it is not
        // a prefix test.
        assertEquals(1, NodeSelector.getNode(doc, "body.p{@text=\"  HELLO   big world \"}").length);
        assertEquals(0, NodeSelector.getNode(doc, "body.p{@text=hello big}").length);
        // The empty div has no text, so !@text finds it, and its printed path carries @text with
        // an empty value that selects it back.
        IDomNode empty = NodeSelector.getFirstNode(doc, "body.div[*]{!@text}");
        assertEquals("body.div/@text=/", NodeSelector.getNodePath(empty));
        assertSame(empty, NodeSelector.getFirstNode(doc, "body.div/@text=/"));
        IDomNode p = NodeSelector.getFirstNode(doc, "body.p");
        // The folded text is printed quoted; a one-word text such as two prints bare in
        // NodePathTest.
        assertEquals("body.p/@text=\"Hello big world\"/", NodeSelector.getNodePath(p));
        // appendText with no argument turns the captured text into a used condition, so the path
        // built from p selects p again.
        assertSame(p, NodeSelector.getFirstNode(doc, new NodePath(p).appendText()));
        // The long-text div prints an empty available section: it has no attributes and its text
        // is not written.
        assertEquals("body.div[1]//", NodeSelector.getNodePath(NodeSelector.getFirstNode(doc, "body.div[1]")));
    }

    @Test
    public void distanceKeepsTailsAcrossDepthsAndSubUndoesAdd() throws Exception {
        // span is on level 4 in the first div and i on level 5 under p in the third div, so the
        // two nodes sit on different levels.
        IDomNode doc = W3CDomNode.parse("<html><body><div><span>a</span></div><div>b</div><div><p><i>c</i></p></div></body></html>");
        IDomNode span = NodeSelector.getFirstNode(doc, "html.body.div.span");
        IDomNode i = NodeSelector.getFirstNode(doc, "html.body.div[2].p.i");

        // The distance pairs span with i's level-4 ancestor p, one step right on that level, and
        // keeps the remaining step down as the tail item i.
        NodeDistance down = NodeDistance.getDistance(doc, span, i);
        assertEquals("i", down.getLtail().print(0));
        assertNull(down.getRtail());
        assertEquals("span", down.getLtag());
        assertEquals("p", down.getRtag());
        assertEquals(1, down.getL2rdist());
        // add from span reaches i and sub from i returns to span, each undoing the other.
        assertSame(i, NodeDistance.add(doc, span, down));
        assertSame(span, NodeDistance.sub(doc, i, down));

        // Reversed, the tail moves to the other side and the step becomes -1, and add and sub
        // still undo each other.
        NodeDistance up = NodeDistance.getDistance(doc, i, span);
        assertEquals("i", up.getRtail().print(0));
        assertEquals(-1, up.getL2rdist());
        assertSame(span, NodeDistance.add(doc, i, up));
        assertSame(i, NodeDistance.sub(doc, span, up));

        // A node's distance to itself leaves it in place, and add from null gives null.
        NodeDistance none = NodeDistance.getDistance(doc, span, span);
        assertSame(span, NodeDistance.add(doc, span, none));
        assertNull(NodeDistance.add(doc, null, down));
    }

    @Test
    public void cacheAnswersTheSameAsNoCache() throws Exception {
        // The third pass repeats the first setting, so a level read there can come from the cache;
        // every read must equal the uncached result.
        IDomNode doc = W3CDomNode.parse(NodePathTest.PAGE);
        DataCache cache = new DataCache();
        for (boolean withText : new boolean[] { false, true, false }) {
            for (int level = 0; level < 5; level++) {
                assertArrayEquals(NodeUtils.getNodesOfLevel(doc, level, withText), NodeUtils.getNodesOfLevel(cache, doc, level, withText));
            }
        }
        // Level 3 without text nodes is title, two divs and p, so from the second entry to the
        // fourth is 2 and back is -2.
        IDomNode[] level3 = NodeUtils.getNodesOfLevel(doc, 3, false);
        assertEquals(2, NodeUtils.getDistance(cache, doc, level3[1], level3[3], false));
        assertEquals(-2, NodeUtils.getDistance(cache, doc, level3[3], level3[1], false));
        // With text nodes level 4 has the texts of title, both divs and "Hello ", then b and "
        // world"; from the second entry to b, the fifth, is 3.
        IDomNode[] level4 = NodeUtils.getNodesOfLevel(doc, 4, true);
        assertEquals(3, NodeUtils.getDistance(cache, doc, level4[1], level4[4], true));
    }

    @Test
    public void specItemFlagsAreRebuiltFromTheOriginalPath() {
        NodePath original = new NodePath("html.body.div[1]");
        // The item keeps the original and derives its path from it; F_FLEX_INDEX turns every index
        // into [*], including html's default 0.
        NodeSpecItem item = new NodeSpecItem(original, NodeSpecItem.F_FLEX_INDEX);
        assertEquals("html[*].body[*].div[*]", item.getPath().print(0));
        // Each setFlag rebuilds from the original, so flags replace rather than stack: F_FLEX_TAG
        // alone gives stars with div's [1] kept.
        item.setFlag(NodeSpecItem.F_FLEX_TAG);
        assertEquals("*.*.*[1]", item.getPath().print(0));
        item.setFlag(NodeSpecItem.F_FLEX_TAG | NodeSpecItem.F_FLEX_INDEX);
        assertEquals("*[*].*[*].*[*]", item.getPath().print(0));
        // F_ANY_NODE with F_FLEX_TAG prints only the dots between three items.
        item.setFlag(NodeSpecItem.F_ANY_NODE | NodeSpecItem.F_FLEX_TAG);
        assertEquals("...", item.getPath().print(0));
        // Flag 0 gives back a path equal to the original, and the original itself was never
        // changed.
        item.setFlag(0);
        assertEquals(original, item.getPath());
        assertEquals("html.body.div[1]", original.print(0));
        // setPath replaces the original and reapplies the current flag, so html.head comes out
        // with flexible indexes.
        item.setFlag(NodeSpecItem.F_FLEX_INDEX);
        item.setPath(new NodePath("html.head"));
        assertEquals("html[*].head[*]", item.getPath().print(0));
        assertEquals("html.head", item.getOriginal().print(0));
    }
}
