/*
 * Covers every way the node path package is used, each test against a small page: selection by
 * path text, attribute conditions, a node's own path, parsing and editing, specs with fallback
 * items and flags, distances on one level, the level cache, Java code generation, the path factory
 * and XStream storage. setUp parses PAGE again before every test, so mutations and cache state
 * never carry over. NodePathRulesTest reuses PAGE and text, so their contents are part of its
 * expectations too.
 */
package com.ralsalix.platform.browser.nodepath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miterel.commons.utils.DevJavaLangContext;
import com.miterel.commons.utils.IDevSupportContext;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.stub.W3CDomNode;
import com.thoughtworks.xstream.XStream;

import org.apache.commons.lang.mutable.MutableInt;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each use of the node path package.
 */
public class NodePathTest {
    /**
     * Title, both divs and p sit on level 3 and b on level 4; the first div has class x, the
     * second class y and disabled 1, and p holds text around a b element.
     */
    static final String PAGE = "<html><head><title>T</title></head><body>"
            + "<div class=\"x\">one</div><div class=\"y\" disabled=\"1\">two</div>"
            + "<p id=\"p1\">Hello <b>big</b> world</p></body></html>";
    /**
     * Four sibling divs with texts a to d, for distances that need several nodes on one level.
     */
    static final String DIVS = "<html><body><div>a</div><div>b</div><div>c</div><div>d</div></body></html>";

    private IDomNode doc;

    @Before
    public void setUp() throws Exception {
        doc = W3CDomNode.parse(PAGE);
    }

    /**
     * Brackets each trimmed text, so no matches give "" and the order of results shows; inner
     * newlines stay.
     */
    static String text(IDomNode[] nodes) {
        StringBuilder b = new StringBuilder();
        for (IDomNode node : nodes) {
            b.append('[').append(node.getDomNodeText().trim()).append(']');
        }
        return b.toString();
    }

    @Test
    public void selectsNodesByTagsIndexesAnyTagAnyDepthAndTextNodes() {
        // Tags match without case and indexes count from 0 among siblings of the same tag, so
        // div[1] is the second div even with p beside it.
        assertEquals("[two]", text(NodeSelector.getNode(doc, "HTML.Body.DIV[1]")));
        // Each listed index is selected, and the results come back as one, two rather than in the
        // written order.
        assertEquals("[one][two]", text(NodeSelector.getNode(doc, "html.body.div[1,0]")));
        // *[*] takes any tag at any index, .. skips levels, and #text[1] is p's second text node,
        // " world".
        assertEquals("[one][two][Hello big\n world]", text(NodeSelector.getNode(doc, "html.body.*[*]")));
        assertEquals("[big]", text(NodeSelector.getNode(doc, "html..b")));
        assertEquals(" world", NodeSelector.getFirstNode(doc, "html.body.p.#text[1]").getDomNodeText());
        assertEquals("T", NodeSelector.getFirstNode(doc, new NodePath("html.head.title")).getDomNodeText().trim());
        // There is no third div, so getFirstNode gives null rather than throwing.
        assertNull(NodeSelector.getFirstNode(doc, "html.body.div[2]"));
    }

    @Test
    public void attributeConditionsMustAllHold() {
        // = ignores case, so Y matches y; # selects only the x div; ~ is a regular expression,
        // here [xy] matching both classes.
        assertEquals("[two]", text(NodeSelector.getNode(doc, "html.body.div[*]{class=Y}")));
        assertEquals("[one]", text(NodeSelector.getNode(doc, "html.body.div[*]{class#x}")));
        assertEquals("[one][two]", text(NodeSelector.getNode(doc, "html.body.div[*]{class~[xy]}")));
        // A bare name requires the attribute and ! requires its absence; class!=x keeps the div
        // whose class is y.
        assertEquals("[two]", text(NodeSelector.getNode(doc, "html.body.div[*]{disabled}")));
        assertEquals("[one]", text(NodeSelector.getNode(doc, "html.body.div[*]{!disabled}")));
        assertEquals("[two]", text(NodeSelector.getNode(doc, "html.body.div[*]{class!=x}")));
        // @text compares the folded text without case; @html tests markup, here finding the b
        // element under p.
        assertEquals("[Hello big\n world]", text(NodeSelector.getNode(doc, "html.body.*[*]{@text=hello big world}")));
        assertEquals("[big]", text(NodeSelector.getNode(doc, "html.body.p.*{@html#\"<b>big</b>\"}")));
        // All conditions in one brace section must hold: the second div has both class y and
        // disabled 1, but no div has class x together with disabled.
        assertEquals("[two]", text(NodeSelector.getNode(doc, "html.body.div[*]{class=y,disabled=1}")));
        assertEquals("", text(NodeSelector.getNode(doc, "html.body.div[*]{class=x,disabled}")));
    }

    @Test
    public void missingAttributeDoesNotSettleTheLaterConditions() {
        // The first div passes !disabled but fails class=y, and the second fails !disabled, so
        // nothing matches; below, the absent disabled and title both pass and class=x decides.
        assertEquals("", text(NodeSelector.getNode(doc, "html.body.div[*]{!disabled,class=y}")));
        assertEquals("[one]", text(NodeSelector.getNode(doc, "html.body.div[*]{!disabled,!title,class=x}")));
    }

    @Test
    public void pathOfANodeSelectsItBack() {
        // The printed path has the used index, then class, disabled and the text as available
        // values; NodeUtils prints the same string and parsing it finds the same node.
        IDomNode div = NodeSelector.getFirstNode(doc, "html.body.div[1]");
        String path = NodeSelector.getNodePath(div);
        assertEquals("html.body.div[1]/class=y,disabled=1,@text=two/", path);
        assertEquals(path, NodeUtils.getNodePath(div));
        assertSame(div, NodeSelector.getFirstNode(doc, path));
        IDomNode body = div.getDomParentNode();
        // Relative to body only div[1] remains, and with true the index is written as [*]; a node
        // relative to itself gives "".
        assertEquals("div[1]", new NodePath(body, div).print(NodePath.PRINT_PATH));
        assertEquals("div[*]", new NodePath(body, div, true).print(NodePath.PRINT_PATH));
        assertEquals("", NodeSelector.getNodePath(div, div));
    }

    @Test
    public void parsesAndPrintsPathTextAndReportsABadOne() {
        // PRINT_USED adds the braces, PRINT_AVAILABLE the slashes, and toString both.
        NodePath path = new NodePath("html.body.div[1]{class=x}/id=a/");
        assertTrue(path.isValid());
        assertEquals("html.body.div[1]", path.print(NodePath.PRINT_PATH));
        assertEquals("html.body.div[1]{class=x}", path.print(NodePath.PRINT_USED));
        assertEquals("html.body.div[1]/id=a/", path.print(NodePath.PRINT_AVAILABLE));
        assertEquals("html.body.div[1]{class=x}/id=a/", path.toString());
        // setPath reparses in place; the failure empties the path, keeps the message and offset
        // 14, the text length, and toString reports the bad text.
        path.setPath("html.body.div[");
        assertFalse(path.isValid());
        assertTrue(path.isEmpty());
        assertEquals("Missing node path index", path.getException().getMessage());
        assertEquals(14, path.getException().getPos());
        assertEquals("Invalid Path - [html.body.div[]", path.toString());
    }

    @Test
    public void editsPathsAndItemsAndClonesAreIndependent() throws Exception {
        // clone copies items deeply, so editing the clone's conditions, index and tag leaves q as
        // it was; index 0 drops [1] from the print and the new condition follows id.
        NodePath q = new NodePath("html.body.div[1]{id=a}");
        NodePath c = q.clone();
        assertEquals(q, c);
        assertTrue(NodePath.isEquals(null, null));
        assertFalse(NodePath.isEquals(q, null));
        c.getItem(2).putUsedAttribute(new PathAttrValueUsed("class", "x", '=', false));
        c.getItem(2).setTagIndex(0);
        c.getItem(1).setTagName("span");
        assertEquals("html.span.div{id=a,class=x}", c.print(NodePath.PRINT_USED));
        assertEquals("html.body.div[1]{id=a}", q.print(NodePath.PRINT_USED));
        assertFalse(q.equals(c));
        // subPath(1, 3) keeps items 1 and 2; the flex conversions return new paths, since q still
        // prints [1] afterwards, while appendText changes q and returns it.
        assertEquals("body.div[1]{id=a}", q.subPath(1, 3).print(NodePath.PRINT_USED));
        assertEquals("html[*].body[*].div[*]", q.convertToFlexIndex().print(NodePath.PRINT_PATH));
        assertEquals("*.*.*[1]", q.convertToFlexTag().print(NodePath.PRINT_PATH));
        assertSame(q, q.appendText(" two "));
        // The appended text is kept as given, its spaces intact, and printed quoted.
        assertEquals("html.body.div[1]{id=a,@text=\" two \"}", q.print(NodePath.PRINT_USED));

        // A path made from a node lists its attributes and text as available values; optimize
        // reduces this one to body.div in a full print.
        IDomNode div = NodeSelector.getFirstNode(W3CDomNode.parse("<body><div ID=\"a\" Class=\"x\">t</div></body>"), "body.div");
        NodePath fromNode = new NodePath(div);
        NodePath optimized = fromNode.clone();
        optimized.optimize();
        assertEquals("body.div", optimized.print(NodePath.PRINT_ALL));
        PathItem last = fromNode.getItem(1);
        // Three entries here: id, class and the text; removing one leaves two.
        assertEquals(3, last.getAvailableAttributes().length);
        last.removeAvailableAttribute(last.getAvailableAttributes()[0]);
        assertEquals(2, last.getAvailableAttributes().length);
        // Available names are trimmed and matched without case; appendText on a clone copies the
        // node text t into a used @text condition, found again as @TEXT.
        last.putAvailableAttribute(new PathAttrValueAvailable(" Title ", "t"));
        assertEquals("t", last.getAvailableAttribute("TITLE").getValue());
        assertEquals("t", fromNode.clone().appendText().getItem(1).getUsedAttribute("@TEXT").getValue());

        // A space before = inside braces does not become part of the name.
        PathItem item = new NodePath("div{class =x}").getItem(0);
        assertNotNull(item.getUsedAttribute("class"));
        item.removeUsedAttribute(item.getUsedAttributes()[0]);
        assertNull(item.getUsedAttribute("class"));

        // Two separate Object[] with the same element hash alike, so hashing follows the array
        // contents.
        PathItemData<int[]> ints = new PathItemData<int[]>(new int[] { 1, 2 });
        assertEquals(ints, ints.clone());
        PathItemData<Object[]> names = new PathItemData<Object[]>(new Object[] { "a" });
        assertEquals(names.hashCode(), new PathItemData<Object[]>(new Object[] { "a" }).hashCode());
    }

    @Test
    public void checksThatTagsAndIndexesResolve() {
        // Only tags and indexes are checked: a condition no node meets still passes, while a
        // missing third div fails.
        assertTrue(NodeSelector.isValidPath(doc, new NodePath("html.body.div[1]{class=nothing}")));
        assertFalse(NodeSelector.isValidPath(doc, new NodePath("html.body.div[2]")));
    }

    @Test
    public void specTriesItsItemsInOrderWithFlags() {
        // The constructor path becomes item 0 and addItem appends; items are tried in order and
        // idx reports the one that matched, here 1 as there is no table.
        NodeSpec spec = new NodeSpec(new NodePath("html.body.table"))
                .addItem(new NodeSpecItem(new NodePath("html.body.div[1]")))
                .addItem(new NodeSpecItem(new NodePath("html.body.div")));
        MutableInt idx = new MutableInt();
        assertEquals("two", NodeSelector.getFirstNode(doc, spec, idx).getDomNodeText().trim());
        assertEquals(1, idx.intValue());
        // When no item matches, the result is null and idx is set to -1.
        assertNull(NodeSelector.getFirstNode(doc, new NodeSpec(new NodePath("html.span")), idx));
        assertEquals(-1, idx.intValue());

        // F_FLEX_TAG ignores span and keeps index 1, which under body only the second div has;
        // F_FLEX_INDEX widens div to both divs, getOriginal still prints the path as written, and
        // F_ANY_NODE with html still finds a node.
        NodeSpecItem flexTag = new NodeSpecItem(new NodePath("html.body.span[1]"), NodeSpecItem.F_FLEX_TAG);
        assertEquals("[two]", text(NodeSelector.getNode(doc, flexTag)));
        NodeSpecItem flexIndex = new NodeSpecItem(new NodePath("html.body.div"), NodeSpecItem.F_FLEX_INDEX);
        assertEquals("[one][two]", text(NodeSelector.getNode(doc, flexIndex, new DataCache())));
        assertEquals("html.body.div", flexIndex.getOriginal().print(NodePath.PRINT_PATH));
        assertNotNull(NodeSelector.getFirstNode(doc, new NodeSpecItem(new NodePath("html"), NodeSpecItem.F_ANY_NODE)));
    }

    @Test
    public void specCloneSharesNothingWithItsOriginal() {
        // Editing the copy's path leaves the original spec printing without the text condition,
        // and the copy selects by the added text.
        NodeSpec spec = new NodeSpec(new NodePath("html.body.div[*]{class=y}"));
        NodeSpec copy = spec.clone();
        copy.getPath().appendText("two");
        assertEquals("html.body.div[*]{class=y}", spec.getPath().print(NodePath.PRINT_USED));
        assertEquals("[two]", text(NodeSelector.getNode(doc, copy.getItem(0))));
    }

    @Test
    public void distanceAppliedForwardBackAndInsideASpecItem() throws Exception {
        // From div a to div c is 2; add and sub leave the distance unchanged, and an inverted
        // clone moves two left, from d to b.
        IDomNode divs = W3CDomNode.parse(DIVS);
        IDomNode[] level = NodeSelector.getNode(divs, "html.body.div[*]");
        NodeDistance distance = NodeDistance.getDistance(divs, level[0], level[2]);
        assertEquals(2, distance.getL2rdist());
        assertSame(level[2], NodeDistance.add(divs, level[0], distance));
        assertSame(level[0], NodeDistance.sub(divs, level[2], distance));
        assertEquals(2, distance.getL2rdist());
        NodeDistance back = distance.clone();
        back.invert();
        assertEquals(-2, back.getL2rdist());
        assertSame(level[1], NodeDistance.add(divs, level[3], back));

        // A distance on an item is applied after its path matches: div[1] is b, and two to the
        // right is d.
        NodeSpecItem item = new NodeSpecItem(new NodePath("html.body.div[1]"));
        item.distance = distance;
        assertSame(level[3], NodeSelector.getFirstNode(divs, item));

        // Applied to each match of div[*], -2 drops a and b, whose targets fall before the first
        // div, and turns c and d into a and b.
        NodeSpecItem backFromEach = new NodeSpecItem(new NodePath("html.body.div[*]"));
        backFromEach.distance = NodeDistance.getDistance(divs, level[2], level[0]);
        assertArrayEquals(new IDomNode[] { level[0], level[1] }, NodeSelector.getNode(divs, backFromEach));
        assertSame(level[0], NodeSelector.getFirstNode(divs, backFromEach));
    }

    @Test
    public void distancePastTheEndOfTheLevelGivesNull() throws Exception {
        IDomNode divs = W3CDomNode.parse(DIVS);
        IDomNode[] level = NodeSelector.getNode(divs, "html.body.div[*]");
        NodeDistance distance = NodeDistance.getDistance(divs, level[0], level[2]);
        // Five to the right of a runs past the four divs, so add gives null.
        distance.setL2rdist(5);
        assertNull(NodeDistance.add(divs, level[0], distance));

        // The item with that distance finds nothing, so the spec falls back to div[3], reported as
        // idx 1.
        NodeSpecItem far = new NodeSpecItem(new NodePath("html.body.div"));
        far.distance = distance;
        NodeSpec spec = new NodeSpec(far).addItem(new NodeSpecItem(new NodePath("html.body.div[3]")));
        MutableInt idx = new MutableInt();
        assertSame(level[3], NodeSelector.getFirstNode(divs, spec, idx));
        assertEquals(1, idx.intValue());
    }

    @Test
    public void nodesOfOneLevelAndTheirDistanceWithACache() {
        // Without text nodes level 3 is title, both divs and p and level 4 holds only b; with text
        // nodes level 4 has six entries. From title to p is 3, from p back to the first div -2.
        IDomNode[] level3 = NodeUtils.getNodesOfLevel(doc, 3, false);
        assertEquals("[T][one][two][Hello big\n world]", text(level3));
        assertEquals("[big]", text(NodeUtils.getNodesOfLevel(doc, 4, false)));
        assertEquals(6, NodeUtils.getNodesOfLevel(doc, 4, true).length);
        assertEquals(3, NodeUtils.getDistance(doc, level3[0], level3[3], false));
        assertEquals(-2, NodeUtils.getDistance(doc, level3[3], level3[1], false));

        // The cache returns the very array it stored on a repeated request and records distances
        // computed through it; after clear it answers null for a level rather than computing it.
        DataCache cache = new DataCache();
        IDomNode[] cached = NodeUtils.getNodesOfLevel(cache, doc, 3, false);
        assertSame(cached, NodeUtils.getNodesOfLevel(cache, doc, 3, false));
        assertArrayEquals(level3, cached);
        assertEquals(3, NodeUtils.getDistance(cache, doc, level3[0], level3[3], false));
        assertEquals(Integer.valueOf(3), cache.getDistance(doc, level3[0], level3[3], false));
        cache.clear();
        assertNull(cache.getNodesOfLevel(doc, 3, false));
        // Nodes on different levels are rejected with IllegalArgumentException; here the second
        // node is the first node's parent.
        try {
            NodeUtils.getDistance(doc, level3[0], level3[0].getDomParentNode(), false);
            throw new AssertionError("nodes of different levels");
        } catch (IllegalArgumentException e) {
            assertEquals("Getting distance between different level nodes", e.getMessage());
        }
    }

    @Test
    public void generatesJavaThatRebuildsTheObject() throws Exception {
        // A NodePath becomes a constructor call with its printed text as an escaped Java literal.
        DevJavaLangContext ctx = new DevJavaLangContext();
        NodePath path = new NodePath("html.body.div[1]{class=\"a b\"}");
        assertEquals("new NodePath(\"html.body.div[1]{class=\\\"a b\\\"}\")", path.generate(ctx));
        // Several items chain addItem calls, each continuation indented twice; a single item goes
        // into the constructor.
        NodeSpec spec = new NodeSpec(new NodePath("html.body")).addItem(new NodeSpecItem(new NodePath("html")));
        assertEquals("new NodeSpec().addItem(new NodeSpecItem(new NodePath(\"html.body\")))\n"
                + ctx.indent() + ctx.indent() + ".addItem(new NodeSpecItem(new NodePath(\"html\")))", spec.generate(ctx));
        assertEquals("new NodeSpec(new NodeSpecItem(new NodePath(\"html\")))", new NodeSpec(new NodePath("html")).generate(ctx));

        // A distance is written as statements on a variable named by the context, the same name
        // returned when the object is asked for again; its clone gets a new name, and a context of
        // another kind yields null.
        IDomNode divs = W3CDomNode.parse(DIVS);
        IDomNode[] level = NodeSelector.getNode(divs, "html.body.div[*]");
        NodeDistance distance = NodeDistance.getDistance(divs, level[0], level[2]);
        String code = distance.generate(ctx);
        String var = ctx.getVar(distance);
        assertTrue(code, code.startsWith(ctx.indent() + "NodeDistance " + var + " = new NodeDistance();\n"));
        assertTrue(code, code.contains(var + ".setL2rdist(2);\n"));
        assertFalse(var.equals(ctx.getVar(distance.clone())));
        assertNull(path.generate(new IDevSupportContext() {}));
    }

    @Test
    public void factoryPicksTheUserOrTheOriginalPath() {
        // Without a modifier newInstance returns a copy of the original, equal but not the same
        // object; with USE_USER_PATH set the current path is used and here prints unchanged even
        // with USE_FLEX_TAG.
        NodePathFactory factory = new NodePathFactory();
        NodePath original = new NodePath("html.body");
        factory.setOriginal(original);
        factory.setCurrent(new NodePath("html.body.div"));
        NodePath made = factory.newInstance();
        assertEquals(original, made);
        assertNotSame(original, made);
        factory.setModifier(NodePathFactory.USE_USER_PATH | NodePathFactory.USE_FLEX_TAG);
        assertEquals("html.body.div", factory.newInstance().print(NodePath.PRINT_PATH));
    }

    @Test
    public void storesAndLoadsXmlUnderTheAliases() throws Exception {
        // processAnnotations registers the class aliases; allowTypesByWildcard lets fromXML load
        // this package's types.
        XStream xstream = new XStream();
        xstream.processAnnotations(new Class[] { NodeSpec.class, NodeSpecItem.class, NodeDistance.class, NodePathFactory.class });
        xstream.allowTypesByWildcard(new String[] { "com.ralsalix.platform.browser.nodepath.**" });

        IDomNode divs = W3CDomNode.parse(DIVS);
        IDomNode[] level = NodeSelector.getNode(divs, "html.body.div[*]");
        // The item carries F_FLEX_INDEX, stored as 2, and a distance of 2; the XML keeps the
        // original path, the flag and the distance fields, so the loaded spec finds div c again.
        NodeSpecItem item = new NodeSpecItem(new NodePath("html.body.div[0]{@text~a}"), NodeSpecItem.F_FLEX_INDEX);
        item.distance = NodeDistance.getDistance(divs, level[0], level[2]);
        String xml = xstream.toXML(new NodeSpec(item));
        assertTrue(xml, xml.startsWith("<NodeSpec>\n  <items>\n    <NodeSpecItem>\n      <path>"));
        for (String element : new String[] { "<original>", "<flag>2</flag>", "<distance>", "<ltag>div</ltag>", "<l2rdist>2</l2rdist>" }) {
            assertTrue(element, xml.contains(element));
        }
        NodeSpec loaded = (NodeSpec) xstream.fromXML(xml);
        assertEquals(item.distance, loaded.getItem(0).getDistance());
        assertEquals(item.getPath(), loaded.getPath());
        assertSame(level[2], NodeSelector.getFirstNode(divs, loaded));

        // The factory's USE_TEXT modifier is stored as 8, and once reloaded the factory still
        // builds the path html.
        NodePathFactory factory = new NodePathFactory();
        factory.setOriginal(new NodePath("html"));
        factory.setModifier(NodePathFactory.USE_TEXT);
        xml = xstream.toXML(factory);
        assertTrue(xml, xml.startsWith("<NodePathFactory>") && xml.contains("<modifier>8</modifier>"));
        assertEquals("html", ((NodePathFactory) xstream.fromXML(xml)).newInstance().toString());
        assertTrue(xstream.toXML(item.distance).startsWith("<NodeDistance>"));
    }

    @Test
    public void usedConditionRecompilesItsRegexAndTurnsAvailable() {
        // setValue recompiles the pattern, so the old regex stops matching; toAvailable lowercases
        // the name and keeps the value.
        PathAttrValueUsed used = new PathAttrValueUsed("Class", "a+", '~', false);
        assertTrue(used.getPattern().matcher("aa").matches());
        used.setValue("b+");
        assertTrue(used.getPattern().matcher("bb").matches());
        assertFalse(used.getPattern().matcher("aa").matches());
        PathAttrValueAvailable available = used.toAvailable();
        assertEquals("class", available.getName());
        assertEquals("b+", available.getValue());
    }
}
