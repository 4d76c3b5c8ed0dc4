/*
 * Models one step of a node path: a tag name, a set of tag indexes, the attributes used for
 * matching and the attributes recorded from a node. Each part sits in a PathItemData holder that
 * also carries source positions. An item can be built from parsed holders, from a DOM node (tag,
 * attributes and optionally text), or from a plain name and index. print turns it back into path
 * text, and equals and hashCode compare only tag, indexes and used attributes. Attribute lookups
 * trim and lower-case the given name.
 */
package com.ralsalix.platform.browser.nodepath;

import com.google.common.collect.ImmutableSet;
import com.ralsalix.platform.browser.dom.IDomAttribute;
import com.ralsalix.platform.browser.dom.IDomAttributesMap;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Represents single item of node path. Path item represents single node data in "my/node/path/parent/node[0,1,..]{attrs...}/child". 
 * <p>All PathItem properties are kept in {@link PathItemData} holders, which also carry start and end position markers.
 * @see NodePathParser
 *
 */
public class PathItem implements Cloneable {
	/**
	 * Shared zero-length arrays returned when an attribute holder is absent.
	 */
	private static final PathAttrValueAvailable[] EMPTY_AVAILABLE_ATTRS = new PathAttrValueAvailable[0]; 
	private static final PathAttrValueUsed[] EMPTY_USED_ATTRS = new PathAttrValueUsed[0]; 
	
    //
    // fields
    //
    PathItemData<String> tagName;
    /**
     * A set, so one item can stand for several sibling positions; NodePath.FLEX_INDEX prints as
     * "*".
     */
    PathItemData<Set<Integer>> tagIndexes;
    /**
     * Keyed by trimmed, lower-cased name; compared in equals and printed inside braces.
     */
    PathItemData<Map<String, PathAttrValueUsed>> usedAttributes;
    /**
     * Ignored by equals and hashCode; printed between slashes.
     */
    PathItemData<Map<String, PathAttrValueAvailable>> availableAttributes;

   
    //
    // constructors
    //
    
    private PathItem() {
    }
    /**
     * Creates path item with all available data
     * @param tagName - tag name
     * @param tagIndexes - tag indexes
     * @param usedAttributes used attributes map
     * @param availableAttributes available attributes map
     */
    public PathItem(PathItemData<String> tagName, PathItemData<Set<Integer>> tagIndexes, PathItemData<Map<String, PathAttrValueUsed>> usedAttributes, PathItemData<Map<String, PathAttrValueAvailable>> availableAttributes) {
        // The tag name is cloned, so setTagName never alters the caller's holder. Indexes and both
        // attribute holders are kept by reference, so setTagIndex also changes the holder that was
        // passed in. A null index holder becomes the single index 0.
        this.tagName = tagName == null ? null : tagName.clone();
        this.tagIndexes = tagIndexes == null ? singleIndex(0) : tagIndexes;
        this.usedAttributes = usedAttributes;
        this.availableAttributes = availableAttributes;
    }

    /**
     * Creates Path item from DOM node and specified index.
     * @param node - DOM node
     * @param index - tag index 
     * @param writeContent - if true, then put <b>@text</b> element to available attributes map
     */
    public PathItem(IDomNode node, int index, boolean writeContent) {
        // Used attributes stay null for items built from the DOM.
        this.tagName = new PathItemData<String>(node.getTagName());
        this.tagIndexes = singleIndex(index);
        this.availableAttributes = new PathItemData<Map<String, PathAttrValueAvailable>>(dom2map(node.getDomAttributesMap()));
        if (writeContent) {
            // The node text is cleaned by MiscUtils.toCleanString and stored under
            // NodePath.SPECIAL_TEXT_ATTR, the key print checks when it drops long text.
            availableAttributes.data.put(NodePath.SPECIAL_TEXT_ATTR, new PathAttrValueAvailable(NodePath.SPECIAL_TEXT_ATTR, MiscUtils.toCleanString(node.getDomNodeText())));
        }
    }
    
    private Map<String, PathAttrValueAvailable> dom2map(IDomAttributesMap map) {
    	// LinkedHashMap keeps DOM order for printing. Keys are lower-cased but each value keeps
    	// the original name, so "ID" is stored under "id" with name "ID". A later attribute with
    	// the same lower-cased name replaces the value but keeps the earlier position.
    	Map<String, PathAttrValueAvailable> result = new LinkedHashMap<String, PathAttrValueAvailable>();
    	for(int i = 0, length = map.getDomLength(); i < length; i++) {
    		IDomAttribute attr = map.domItem(i);
    		result.put(StringUtils.lowerCase(attr.getDomAttrName()), new PathAttrValueAvailable(attr.getDomAttrName(), attr.getDomAttrValue()));
    	}
    	return result;
    }
    
    private PathItemData<Set<Integer>> singleIndex(int index) {
        // The immutable set is copied into a HashSet because setTagIndex clears and refills the
        // set in place.
        return new PathItemData<Set<Integer>>(new HashSet<Integer>(ImmutableSet.of(index)));
    }
    
    /**
     * Simple form to create PathItem from single tag name and single index value
     * @param tagName
     * @param tagIndex
     */
    public PathItem(String tagName, int tagIndex) {
        // Both attribute holders stay null here; the put methods create them on first use.
        this.tagName = new PathItemData<String>(tagName);
        this.tagIndexes = singleIndex(tagIndex);
    }
    
    
    public String getTagName() {
        return tagName.data;
    }
    
    public void setTagName(String tagName) {
        this.tagName.data = tagName;
    }
    
    
    /**
     * Returns set of indexes
     */
    public Set<Integer> getTagIndexes() {
        return tagIndexes.data;
    }
    
    /**
     * Returns single index value of first item in tag index set.
     * Useful method if tagIndexes has one item.
     */
    public int getTagIndex() {
        // Returns -2 when there is no holder or the set is empty. With several indexes, the result
        // is whichever comes first in HashSet iteration order.
        if (tagIndexes == null || tagIndexes.data.isEmpty()) {
            return -2;
        }
        return tagIndexes.data.iterator().next();
    }
    
    public void setTagIndex(Set<Integer> indexes) {
        // Mutates the existing set in place, so a tagIndexes holder must exist, and anything
        // sharing that holder sees the new indexes.
        this.tagIndexes.data.clear();
        this.tagIndexes.data.addAll(indexes);
    }
    
    public void setTagIndex(int value) {
        Set<Integer> set = new HashSet<Integer>();
        set.add(value);
        setTagIndex(set);
    }
    
    /**
     * Completely copies all data from specified item 
     */
    public void assign(PathItem item) {
        // Each holder is copied by PathItemData.clone: sets and maps get new containers, but
        // attribute value objects and strings stay shared with the source item.
        availableAttributes = item.availableAttributes == null ? null : item.availableAttributes.clone();
        usedAttributes = item.usedAttributes == null ? null : item.usedAttributes.clone();
        tagIndexes = item.tagIndexes == null ? null : item.tagIndexes.clone();
        tagName = item.tagName == null ? null : item.tagName.clone();
    }

    /**
     * Completely copies all attribute data from specified pathitem
     */
    public void assignAttributes(PathItem item) {
        // Tag name and indexes are left untouched.
        availableAttributes = item.availableAttributes == null ? null : item.availableAttributes.clone();
        usedAttributes = item.usedAttributes == null ? null : item.usedAttributes.clone();
    }

    @Override
    public PathItem clone() {
        // The private constructor leaves every field null, and assign then fills all four with
        // copies.
        PathItem item = new PathItem();
        item.assign(this);
        return item;
    }

    @Override
    public String toString() {
        return print(NodePath.PRINT_ALL);
    }

    
    /**
     * Converts path item to string representation, depends on put options
     * @param flags preferences for values that to be put to string: 2 - used attributes, 1 - available attributes.
     */
    public String print(int flags) {
        StringBuilder str = new StringBuilder();
        // Example: tag "div" with indexes {0} prints "div", and indexes {1} print "div[1]".
        str.append(tagName.data);
        
        // Attributes are printed only inside this block, so an item with an empty index set prints
        // as its bare tag name.
        if (!tagIndexes.data.isEmpty()) {
            // A lone index 0 is the default and is omitted; any other set, including a lone
            // FLEX_INDEX, is printed in brackets in set iteration order.
            boolean allValuesAreZero = tagIndexes.data.size() == 1 && tagIndexes.data.iterator().next() == 0;
            if (!allValuesAreZero) {
                str.append("[");
                boolean first = true;
                for(Integer item: tagIndexes.data) {
                    if (!first) {
                        str.append(",");
                    }
                    first = false;
                    str.append(item == NodePath.FLEX_INDEX ? "*" : item.toString());
                }
                str.append("]");
            }
            if ((flags & NodePath.PRINT_USED) != 0) {
                if (usedAttributes != null && !usedAttributes.data.isEmpty()) {
                    str.append("{");
                    boolean first = true;
                    for (PathAttrValueUsed attr : usedAttributes.data.values()) {
                        if (!first) {
                            str.append(",");
                        }
                        first = false;
                        // With a blank value only the name is printed, prefixed by "!" when
                        // negative. Otherwise the name, an optional "!", the operation and the
                        // value are written in that order.
                        if (StringUtils.isBlank(attr.getValue())) {
                            if (attr.isNegative()) {
                                str.append("!");
                            }
                            str.append(NodePathParser.escapeNameWithOptionalQuotes(attr.getName()));
                        } else {
                            str.append(NodePathParser.escapeNameWithOptionalQuotes(attr.getName()));
                            if (attr.isNegative()) {
                                str.append("!");
                            }
                            str.append(attr.getOperation());
                            str.append(NodePathParser.escapeValueWithOptionalQuotes(attr.getValue()));
                        }
                    }
                    str.append("}");
                }
            }
            if ((flags & NodePath.PRINT_AVAILABLE) != 0) {
                if (availableAttributes != null && !availableAttributes.data.isEmpty()) {
                    str.append("/");
                    boolean first = true;
                    for(PathAttrValueAvailable attr: availableAttributes.data.values()) {
                        // do not put too large text content attributes to string
                        if (NodePath.SPECIAL_TEXT_ATTR.equals(attr.getName()) && StringUtils.length(attr.getValue()) > 100) {
                            continue;
                        }
                        // first is cleared only after an entry is written, so a skipped text entry
                        // leaves no stray comma.
                        if (!first) {
                            str.append(",");
                        }
                        first = false;
                        str.append(NodePathParser.escapeNameWithOptionalQuotes(attr.getName()) + "=" + NodePathParser.escapeValueWithOptionalQuotes(attr.getValue()));
                    }
                    str.append("/");
                }
            }
        }
        return str.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PathItem)) {
            return false;
        }
        PathItem item = (PathItem) obj;
        // PathItemData equality compares only data, so items parsed at different positions still
        // match. Both tagName and tagIndexes holders must be non-null.
        if (!item.tagName.equals(this.tagName)) {
            return false;
        }
        if (!(item.tagIndexes.equals(tagIndexes))) {
            return false;
        }
        // Used attributes must both be present and equal, or both absent. A null holder and a
        // holder with an empty map differ, and available attributes are not compared.
        if (usedAttributes != null && item.usedAttributes != null) {
            if (!usedAttributes.equals(item.usedAttributes)) {
                return false;
            }
        } else {
            if (usedAttributes != item.usedAttributes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals always checks, so equal items get equal hashes.
        return tagName.hashCode() + tagIndexes.hashCode(); 
    }

    //
    // used attributes methods
    //
    
    /**
     * Returns use attribute by attribute name.
     * @return if attribute present, then to be non null.
     */
    public PathAttrValueUsed getUsedAttribute(String name) {
    	// A null name is rejected before any lookup.
    	if (name == null)
    		throw new NullPointerException(name);
    	
        if (usedAttributes == null || usedAttributes.data.isEmpty()) {
            return null;
        }
        // Trimmed and lower-cased to match the keys the put method writes, so " Class " finds
        // "class".
        return usedAttributes.data.get(name.trim().toLowerCase());
    }
    
    /**
     * Puts specified use attribute. If attribute with same name already exists, then it be replaced.
     */
    public void putUsedAttribute(PathAttrValueUsed attr) {
        if (usedAttributes == null) {
            // The first put creates a HashMap, whose order, and so print order, is unspecified. An
            // existing entry with the same normalised name is replaced.
            HashMap<String, PathAttrValueUsed> map = new HashMap<String, PathAttrValueUsed>();
            map.put(attr.getName().trim().toLowerCase(), attr);
            usedAttributes = new PathItemData<Map<String, PathAttrValueUsed>>(map);
        } else {
            if (usedAttributes.data == null) {
                usedAttributes.data = new HashMap<String, PathAttrValueUsed>();
            }
            usedAttributes.data.put(attr.getName().trim().toLowerCase(), attr);
        }
    }
    
    /**
     * Returns array of all use attributes.
     */
    public PathAttrValueUsed[] getUsedAttributes() {
    	// No holder gives an empty array, but a holder with an empty map gives null, so callers
    	// must handle both.
    	if (usedAttributes == null)
    		return EMPTY_USED_ATTRS;
    	
    	if (usedAttributes.data.isEmpty())
            return null;
    	
        return ArrayHelper.toArray(usedAttributes.data.values(), PathAttrValueUsed.class);
    }
    
    //
    // available attributes methods
    //

    public void putAvailableAttribute(PathAttrValueAvailable attr) {
        if (availableAttributes == null) {
            HashMap<String, PathAttrValueAvailable> map = new HashMap<String, PathAttrValueAvailable>();
            map.put(attr.getName().trim().toLowerCase(), attr);
            availableAttributes = new PathItemData<Map<String, PathAttrValueAvailable>>(map);
        } else {
            if (availableAttributes.data == null) {
                availableAttributes.data = new HashMap<String, PathAttrValueAvailable>();
            }
            availableAttributes.data.put(attr.getName().trim().toLowerCase(), attr);
        }
    }
    
    public PathAttrValueAvailable getAvailableAttribute(String name) {
    	if (name == null)
    		throw new NullPointerException(name);
    	
        if (availableAttributes == null || availableAttributes.data.isEmpty()) {
            return null;
        }
        // Same normalisation as the put methods; keys built from the DOM are lower-cased but not
        // trimmed.
        return availableAttributes.data.get(StringUtils.trim(name).toLowerCase());
    }
    
    public PathAttrValueAvailable[] getAvailableAttributes() {
    	if (availableAttributes == null)
    		return EMPTY_AVAILABLE_ATTRS;
    	
        // Once a holder exists, its data map must be non-null.
        return ArrayHelper.toArray(availableAttributes.data.values(), PathAttrValueAvailable.class);
    }
    
    
    public void removeAvailableAttribute(PathAttrValueAvailable attr) {
        // Removal goes by the normalised name, not by object identity, so any entry with that name
        // is removed. The holder must exist.
        availableAttributes.data.remove(attr.getName().trim().toLowerCase());
    }
    
    public void removeUsedAttribute(PathAttrValueUsed attr) {
        usedAttributes.data.remove(attr.getName().trim().toLowerCase());
    }


    /**
     * Clears all available attributes. 
     */
    public void optimize() {
        // Only the map contents are cleared and the holder stays; print then writes no slash
        // section, and equals is unaffected.
        if (availableAttributes != null && availableAttributes.data != null) {
            availableAttributes.data.clear();
        }
    }
    
}
