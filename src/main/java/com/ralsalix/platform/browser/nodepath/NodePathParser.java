/*
 * Turns path text into a list of PathItem values with a hand-written scanner over a char array and
 * one shared cursor. It also provides the escaping used to write attribute names and values back
 * into path text. For each item, parse reads a tag, an optional index list and up to two attribute
 * sections, one {...} of used attributes and one /.../ of available ones, in either order. Each
 * reader skips spaces, checks the char under the cursor and advances past what it consumed, so
 * later readers start where earlier ones stopped. Any syntax error ends the parse with a
 * NodePathParserException carrying the cursor offset.
 */
package com.ralsalix.platform.browser.nodepath;

import com.google.common.collect.ImmutableSet;
import com.miterel.commons.utils.ArrayHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

public class NodePathParser {
    /**
     * Input chars and the read cursor shared by all readers; parse replaces both, so one instance
     * works on one string at a time.
     */
    char[] data;
    int pos;

    /**
     * Chars that end an unquoted attribute name, besides the section's own closing char: ',' and
     * the four operator chars.
     */
    final static String STOP_CHARS = "," + NodePath.EXP_EQUALS + NodePath.EXP_NEG + NodePath.EXP_REGULAR + NodePath.EXP_SUBSTRING;
  
    final static String[] unStrs;
    final static String[] esStrs;
    final static char[] SPACE_CHARS = new char[] {
        '\u0020', '\r', '\n'
    };
    
    static {
        // unStrs and esStrs are parallel: each entry in one is replaced by the entry at the same
        // index in the other. Special chars become decimal numeric entities; for example '{' (code
        // 123) becomes "&#123;". One '/' entry covers both ends of the available section.
        List<String> u = new ArrayList<String>();
        List<String> e = new ArrayList<String>();
        u.add(toStr(NodePath.CH_AVAILABLE_BEGIN));
        e.add(escapeChar(NodePath.CH_AVAILABLE_BEGIN));
        u.add(toStr(NodePath.EXP_EQUALS));
        e.add(escapeChar(NodePath.EXP_EQUALS)); // "&#61;"
        u.add(toStr(NodePath.EXP_NEG));
        e.add(escapeChar(NodePath.EXP_NEG));
        u.add(toStr(NodePath.EXP_REGULAR));
        e.add(escapeChar(NodePath.EXP_REGULAR));
        u.add(toStr(NodePath.EXP_SUBSTRING));
        e.add(escapeChar(NodePath.EXP_SUBSTRING));
        // '&' doubles to "&&" so text that already looks like an entity round-trips. "&#61;"
        // escapes to "&&#61;", and unescaping matches the leading "&&" first, giving "&#61;"
        // again.
        u.add("&");
        e.add("&&");
        u.add("\"");
        e.add("&quot;");
        u.add(toStr(NodePath.CH_USED_BEGIN));
        e.add(escapeChar(NodePath.CH_USED_BEGIN));
        u.add(toStr(NodePath.CH_USED_END));
        e.add(escapeChar(NodePath.CH_USED_END));
        unStrs = ArrayHelper.toArray(u, String.class);
        esStrs = ArrayHelper.toArray(e, String.class);
    }

    /**
     * True with no input or once the cursor has passed the last char; most readers reach it
     * through skipBlank.
     */
    public boolean isEmpty() {
        return data == null || pos >= data.length;
    }

    /**
     * Reads one element name. '*' and '.' are single-char tags, so in "a..b" the second dot
     * becomes an ANY_PATH item between a and b. A name starts with an ASCII letter or '#' and then
     * takes letters, digits, ':' and '_'; a '#' must be followed by a letter. Returns null at end
     * of input or on any other first char, which parse reports as a missing tag.
     */
    public PathItemData<String> readTag() throws NodePathParserException {
        if (!skipBlank()) return null;
        char c = data[pos];
        PathItemData<String> result = null;
        if (Character.toString(c).equals(NodePath.FLEX_TAG)) {
            result = new PathItemData<String>(NodePath.FLEX_TAG);
            result.startPos = pos;
            result.endPos = ++pos;
        } else if (Character.toString(c).equals(NodePath.ANY_PATH)) {
            result = new PathItemData<String>(NodePath.ANY_PATH);
            result.startPos = pos;
            result.endPos = ++pos;
        } else if (CharUtils.isAsciiAlpha(c) || c == NodePath.EXP_SUBSTRING) {
            result = new PathItemData<String>();
            result.startPos = pos;
            StringBuilder sb = new StringBuilder();
            sb.append(c);
            pos++;
            if (c == NodePath.EXP_SUBSTRING && (isEmpty() || !CharUtils.isAsciiAlpha(data[pos]))) {
                throw new NodePathParserException("Missing alpha character or digit", pos);
            }
            while (pos < data.length && (CharUtils.isAsciiAlphanumeric(data[pos]) || data[pos] == ':' || data[pos] == '_')) {
                sb.append(data[pos]);
                pos++;
            }
            result.endPos = pos;
            result.data = sb.toString();
        }
        return result;
    }

    /**
     * Читает список индексов элемента пути. Если строка закончилась,
     * возвращается индекс 0.
     * @return NULL если секции индексов нет.
     */
    public PathItemData<Set<Integer>> readIndexes() throws NodePathParserException {
        // Only the last item of a path gets the default {0}; an item whose next non-space char is
        // something other than '[' gets null instead. startPos and endPos of -1 mark that no
        // brackets were read.
        PathItemData<Set<Integer>> result = new PathItemData<Set<Integer>>(new HashSet<Integer>());
        if (!skipBlank()) {
            result.data = new HashSet<Integer>(ImmutableSet.<Integer>of(0));
            result.startPos = -1;
            result.endPos = -1;
            return result;
        }
        if (data[pos] != '[') return null;
        pos++; //skip
        if (!skipBlank()) throw new NodePathParserException("Missing node path index", pos);
        // A star must stand alone: "[*]" gives {FLEX_INDEX}, while "[*,1]" fails with a missing
        // ']'.
        if (data[pos] == '*') {
            result.startPos = pos;
            result.data = new HashSet<Integer>(ImmutableSet.<Integer>of(NodePath.FLEX_INDEX));
            pos++;
            if (!skipBlank()) throw new NodePathParserException("Missing \']\' character", pos);
            result.endPos = pos;
            if (data[pos] == ']') {
                pos++;
                return result;
            } else {
                throw new NodePathParserException("Missing \']\' character", pos);
            }
        } else {
            result.startPos = pos;
            StringBuilder sb = new StringBuilder();
            // This local set shadows the data field, hence this.data below. Being a HashSet, it
            // collapses repeated indexes, so "[2,2]" yields {2}.
            Set<Integer> data = new HashSet<Integer>();
            boolean found = false;
            while (pos < this.data.length) {
                // Digits accumulate in sb and any other char ends the number. For "[1, 3]", '1' is
                // buffered, ',' adds 1 and skips the blank, '3' is buffered, and ']' adds 3, sets
                // endPos to the offset of ']' and steps past it.
                if (Character.isDigit(this.data[pos])) {
                    sb.append(this.data[pos++]);
                } else {
                    // Spaces may follow a number but not split one: in "[1 2]" the cursor skips to
                    // '2', which is neither ']' nor ',' and is reported as unexpected.
                    if (!skipBlank()) throw new NodePathParserException("Missing \']\' character", pos);
                    if (this.data[pos] == ']') {
                        // An empty slot, as in "[]" or "[1,]", is rejected here or in the ','
                        // branch.
                        if (sb.length() == 0) {
                            throw new NodePathParserException("Missing node path index", pos);
                        } else {
                            data.add(parseIndex(sb.toString()));
                            result.endPos = pos;
                            result.data = data;
                            pos++;
                            found = true;
                            break;
                        }
                    } else if (this.data[pos] == ',') {
                        if (sb.length() == 0) {
                            throw new NodePathParserException("Missing node path index", pos);
                        } else {
                            data.add(parseIndex(sb.toString()));
                            sb = new StringBuilder();
                            pos++;
                            skipBlank();
                        }
                    } else {
                        throw new NodePathParserException(MessageFormat.format("Unexpected char \'\'{0}\'\'", this.data[pos]), pos);
                    }
                }

            }
            // Reached when the input ends inside the brackets, as in "[12".
            if (!found) throw new NodePathParserException("Missing \']\' character", pos);
        }
        return result;
    }

    /**
     * The string holds digits only, so parseInt fails on values beyond int range, such as
     * "99999999999"; the error is reported at the current cursor.
     */
    private int parseIndex(String digits) throws NodePathParserException {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            throw new NodePathParserException("Invalid node path index", pos);
        }
    }

    /**
     * Reads a /name=value, .../ section into a map keyed by trimmed, lower-cased names in input
     * order, where a repeated name replaces the earlier entry. Returns null unless the cursor is
     * at '/'. For /id=main, class="a b"/ the map is id to main and class to a b; endPos is the
     * offset of the closing '/', and the cursor moves past it. "//" gives an empty map.
     */
    private PathItemData<Map<String, PathAttrValueAvailable>> readAvailableAttributes() throws NodePathParserException {
        if (!skipBlank()) return null;
        char c = data[pos];
        int tagStartPos = -1;
        int tagEndPos = -1;
        if (c == NodePath.CH_AVAILABLE_BEGIN) {
            tagStartPos = pos;
            pos++;

            Map<String, PathAttrValueAvailable> result = new LinkedHashMap<String, PathAttrValueAvailable>();
            if (!skipBlank()) {
                throw new NodePathParserException("Expected available attributes list", pos);
            }
            while (pos < data.length && data[pos] != NodePath.CH_AVAILABLE_END ) {
                int posStart = pos;
                // The name runs up to '=', another stop char or '/', so spaces before '=' stay in
                // the attribute's own name while its key is trimmed: "a =b" stores name "a " under
                // key "a".
                String name = readAttrName(NodePath.CH_AVAILABLE_END);
                if (skipBlank() && name != null) {
                    if (data[pos] != NodePath.EXP_EQUALS) {
                        throw new NodePathParserException("Expected \'=\' symbol", pos);
                    }
                    pos++; //skip char
                    // An unquoted value ends at ',' or '/', so it can hold neither unless escaped
                    // or quoted; a quoted value ends at the next '"' whatever it contains.
                    String value = readAttrValue(NodePath.CH_AVAILABLE_END);
                    if (skipBlank() && value != null) {
                        PathAttrValueAvailable attrValue = new PathAttrValueAvailable(name, value);
                        result.put(StringUtils.trim(StringUtils.defaultString(name)).toLowerCase(), attrValue);
                        if (pos == posStart) {
                            throw new NodePathParserException("Invalid node path", pos);
                        }
                        skipBlank();
                        if (pos < data.length && data[pos] != NodePath.CH_AVAILABLE_END && data[pos] != ',') {
                            throw new NodePathParserException("Expected \',\' or \'}\' symbol", pos);
                        }
                        // A comma must be followed by another entry or the closing '/', not by the
                        // end of input.
                        if (data[pos] == ',') {
                            pos++;
                            if (!skipBlank()) {
                                throw new NodePathParserException("Unexpected end of NodePath, missing \'"+NodePath.CH_AVAILABLE_END+"\' symbol", pos);
                            }
                        }
                    } else {
                        throw new NodePathParserException("Missing available value", pos);
                    }
                } else {
                    throw new NodePathParserException("Missing available attribute value", pos);
                }
            }
            tagEndPos = pos;
            pos++; //skip last char
            PathItemData<Map<String, PathAttrValueAvailable>> pathItemData = new PathItemData<Map<String, PathAttrValueAvailable>>(result);
            pathItemData.startPos = tagStartPos;
            pathItemData.endPos = tagEndPos;
            return pathItemData;
        }
        return null;
    }

    /**
     * @return NULL если неудалось разобрать начало параметров
     * @throws NodePathParserException если выражение неверное
     */
    private PathItemData<Map<String, PathAttrValueUsed>> readUsedAttributes() throws NodePathParserException {
        // Reads a {...} section of match conditions. An entry is a bare name (must be present),
        // !name or name! (negated presence, no value), or a name followed by '=', '~' or '#' and a
        // value, where a '!' before the operator negates it, as in class!~^nav. Keys are trimmed,
        // lower-cased names in input order, and a repeated name overwrites the earlier entry.
        if (!skipBlank()) return null;
        char c = data[pos];
        int tagStartPos = -1;
        int tagEndPos = -1;
        if (c == NodePath.CH_USED_BEGIN) {
            tagStartPos = pos;
            pos++;

            Map<String, PathAttrValueUsed> result = new LinkedHashMap<String, PathAttrValueUsed>();
            if (!skipBlank()) {
                throw new NodePathParserException("Expected used attributes list", pos);
            }
            while (pos < data.length && data[pos] != NodePath.CH_USED_END ) {
                int posStart = pos;
                char op = data[pos];
                boolean not = false;
                // A leading '!' allows only a bare name: in "{!a=b}" the name stops at '=' and
                // then fails the ',' or '}' check below.
                if (op == NodePath.EXP_NEG) {
                    not = true;
                    pos++; //skip char
                    String name = readAttrName(NodePath.CH_USED_END);
                    if (name == null) {
                        throw new NodePathParserException("Missing used attribute name", pos);
                    }
                    PathAttrValueUsed attrValueUsed = new PathAttrValueUsed(name, null, '\0', not);
                    result.put(StringUtils.trim(StringUtils.defaultString(name)).toLowerCase(), attrValueUsed);
                } else {
                    String name = readAttrName(NodePath.CH_USED_END);
                    if (!skipBlank() || name == null) {
                        throw new NodePathParserException("Unexpected end of NodePath, missing used attribute name", pos);
                    }
                    c = data[pos];
                    if (c == NodePath.EXP_NEG) {
                        if (not) {
                            throw new NodePathParserException("Unexpected \'"+NodePath.EXP_NEG+"\' symbol", pos);
                        } else {
                            not = true;
                            pos++;
                            if (isEmpty()) {
                                throw new NodePathParserException("Unexpected end of NodePath, missing used attribute operation", pos);
                            }
                            c = data[pos];
                            if (!skipBlank()) {
                                throw new NodePathParserException("Unexpected end of NodePath, missing used attribute value", pos);
                            }
                        }
                    }
                    if (c == ',' || c == NodePath.CH_USED_END) {
                        PathAttrValueUsed attrValueUsed = new PathAttrValueUsed(name, null, '\0', not);
                        result.put(StringUtils.trim(StringUtils.defaultString(name)).toLowerCase(), attrValueUsed);
                    } else {
                        op = data[pos];
                        if (op == NodePath.EXP_EQUALS || op == NodePath.EXP_REGULAR || op == NodePath.EXP_SUBSTRING) {
                            pos++; //skip char
                        } else {
                            throw new NodePathParserException("Missing attribute operation ('"+NodePath.EXP_EQUALS+"', '"+NodePath.EXP_REGULAR+"', '"+NodePath.EXP_SUBSTRING+"')", pos);
                        }
                        if (!skipBlank()) {
                            throw new NodePathParserException("Unexpected end of NodePath, missing used attribute value", pos);
                        }
                        // The value follows the same rules as in available sections: it ends at
                        // ',' or '}' unless quoted.
                        String value = readAttrValue(NodePath.CH_USED_END);
                        if (skipBlank() && value != null) {
                            PathAttrValueUsed attrValueUsed = new PathAttrValueUsed(name, value, op, not);
                            result.put(StringUtils.trim(StringUtils.defaultString(name)).toLowerCase(), attrValueUsed);
                            // Pattern compilation happens at parse time, and only for '~' entries.
                            if (op == NodePath.EXP_REGULAR) {
                                attrValueUsed.compilePattern();
                            }
                            if (pos == posStart) {
                                throw new NodePathParserException("Invalid node path", pos);
                            }
                        } else {
                            throw new NodePathParserException("Unexpected end of NodePath, missing used attribute value", pos);
                        }
                    }
                }
                // Every entry form then meets the same separator rule: ',' followed by more input,
                // or '}', which ends the loop.
                if (!skipBlank()) {
                    throw new NodePathParserException("Unexpected end of NodePath, missing \'"+NodePath.CH_USED_END+"\' symbol", pos);
                }
                if (pos < data.length && data[pos] != NodePath.CH_USED_END && data[pos] != ',') {
                    throw new NodePathParserException("Expected \',\' or \'"+NodePath.CH_USED_END+"\' symbol", pos);
                }
                if (data[pos] == ',') {
                    pos++;
                    if (!skipBlank()) {
                        throw new NodePathParserException("Unexpected end of NodePath, missing \'"+NodePath.CH_USED_END+"\' symbol", pos);
                    }
                }
            }
            tagEndPos = pos;
            pos++;
            PathItemData<Map<String, PathAttrValueUsed>> pathItemData = new PathItemData<Map<String, PathAttrValueUsed>>(result);
            pathItemData.startPos = tagStartPos;
            pathItemData.endPos = tagEndPos;
            return pathItemData;
        }
        return null;
    }

    /**
     * Uses Character.isSpaceChar, which accepts Unicode space separators but not tab, '\r' or
     * '\n', so those chars are not skipped. Returns true while a char remains to read.
     */
    public boolean skipBlank() {
        while (pos < data.length && Character.isSpaceChar(data[pos])) {
            pos++;
        }
        return !isEmpty();
    }

    /**
     * Reads a name that starts with an ASCII letter, '@' or '"', and returns null for any other
     * first char. A quoted part is taken as is up to its closing quote, then reading goes on to
     * the section end or a STOP_CHARS char, so "\"a b\"=1" yields a b. The result is unescaped, so
     * "&#61;" in a name becomes '='.
     */
    private String readAttrName(char endChar) throws NodePathParserException {
        if (!skipBlank()) {
            throw new NodePathParserException("Expected alpha character or \'@\'", pos);
        }
        char c = data[pos];
        if (CharUtils.isAsciiAlpha(c) || c == '@' || c=='"') {
            StringBuilder sb = new StringBuilder();
            if (c=='"') {
                pos++; //skip "
                while (pos < data.length) {
                    if (data[pos] == '"') {
                        pos++; //skip "
                        break;
                    }
                    sb.append(data[pos++]);
                }
            }
            while (pos < data.length &&
                    data[pos] != endChar &&
                    !StringUtils.contains(STOP_CHARS, data[pos])) {
                sb.append(data[pos++]);
            }
            return unescapeValue(sb.toString());
        }
        return null;
    }

    /**
     * Unlike a name, a value may start with any char. An unquoted value keeps trailing spaces
     * before its terminator, so "x ," gives "x ". A quoted value with no closing quote runs to the
     * end of input.
     */
    private String readAttrValue(char endChar) throws NodePathParserException {
        if (!skipBlank()) {
            throw new NodePathParserException("Expected alpha, numeric character or \"", pos);
        }
        char c = data[pos];
        StringBuilder sb = new StringBuilder();
        if (c=='"') {
            pos++; //skip "
            while (pos < data.length) {
                if (data[pos] == '"') {
                    pos++; //skip "
                    break;
                }
                sb.append(data[pos++]);
            }
        } else {
            while (pos < data.length &&
                data[pos] != ',' &&
                data[pos] != endChar) {
                sb.append(data[pos++]);
            }
        }
        if (sb.length() == 0) {
            return ""; //в любом случае нельзя возвращать null (пустое значение)
        } else {
            return unescapeValue(sb.toString());
        }
    }

    /**
     * Resets the cursor and reads items until the input ends or a pass consumes nothing. The '.'
     * separator is optional, so "a b" and "a[1]b" each yield two items. For "div[2]{id=x}.span",
     * div gets indexes {2} and a used id=x with no available section, and span, the last item and
     * without brackets, gets {0}.
     */
    public List<PathItem> parse(String text) throws NodePathParserException {
        data = text.toCharArray();
        pos = 0;
        List<PathItem> result = new ArrayList<PathItem>();
        int startPos = -1;
        while (!isEmpty() && startPos != pos) {
            startPos = pos;
            PathItemData<String> tag = readTag();
            if (tag == null) throw new NodePathParserException("Missing tag name (name, \'.\', \'*\'), path: " + text, pos);
            if (StringUtils.isBlank(tag.data)) break;
            PathItemData<Set<Integer>> tagIndex = readIndexes();
            PathItemData<Map<String, PathAttrValueUsed>> used = null;
            PathItemData<Map<String, PathAttrValueAvailable>> available = null;
            // Allows at most one section of each kind, in either order. A repeated kind fails, and
            // a third section is left unread and then fails as a missing tag.
            if (skipBlank()) {
                if (data[pos] == NodePath.CH_USED_BEGIN) {
                    used = readUsedAttributes();
                } else if (data[pos] == NodePath.CH_AVAILABLE_BEGIN) {
                    available = readAvailableAttributes();
                }
                if (skipBlank()) {
                    if (data[pos] == NodePath.CH_USED_BEGIN) {
                        if (used != null) throw new NodePathParserException("Used attributes section already exists", pos);
                        used = readUsedAttributes();
                    } else if (data[pos] == NodePath.CH_AVAILABLE_BEGIN) {
                        if (available != null) throw new NodePathParserException("Available attributes section already exists", pos);
                        available = readAvailableAttributes();
                    }
                }
            }
            result.add(new PathItem(tag, tagIndex, used, available));
            if (skipBlank() && data[pos] == '.') {
                pos++;
            }
        }
        return result;
    }
    
    /**
     * Replaces each special char with its entry from esStrs in one pass, so "x=1/2" becomes
     * "x&#61;1&#47;2". replaceEach does not rescan replaced text, so the '&' inside new entities
     * is not doubled.
     */
    public static String escapeValue(String value) {
        return StringUtils.replaceEach(value, unStrs, esStrs);
    }

    /**
     * Reverses escapeValue. readAttrName and readAttrValue apply it to every name and value they
     * read, so escaped chars in a path never act as separators or operators.
     */
    public static String unescapeValue(String value) {
        return StringUtils.replaceEach(value, esStrs, unStrs);
    }

    private static String toStr(char ch) {
        return Character.toString(ch);
    }
    
    /**
     * Builds a decimal numeric entity; for example, '/' (code 47) gives "&#47;".
     */
    private static String escapeChar(char ch) {
        StringBuilder sb = new StringBuilder();
        sb.append("&#").append(Integer.toString(ch, 10)).append(';');
        return sb.toString();
    }

    /**
     * Quotes a value unless it is made of letters and digits only: "main" is returned as is, while
     * "x=1" becomes "\"x&#61;1\"". Quoting keeps ',' and section ends inside the value; escaping
     * still covers '"' and the operator chars.
     */
    public static String escapeValueWithOptionalQuotes(String value) {
        boolean alphanumeric = StringUtils.isAlphanumeric(value);
        if (!alphanumeric) {
            return '"' + escapeValue(value) + '"';
        } else {
            return escapeValue(value);
        }
    }

    public static String escapeNameWithOptionalQuotes(String value) {
        // Without this branch @text and @html, in any letter case, would be quoted because of
        // their '@'. readAttrName accepts '@' as a first char, so they are written bare and still
        // read back as names.
        if (NodePath.SPECIAL_HTML_ATTR.equalsIgnoreCase(value)) {
            return value;
        } else if (NodePath.SPECIAL_TEXT_ATTR.equalsIgnoreCase(value)) {
            return value;
        }
        boolean alphanumeric = StringUtils.isAlphanumeric(value);
        if (!alphanumeric) {
            return '"' + escapeValue(value) + '"';
        } else {
            return escapeValue(value);
        }
    }

}
