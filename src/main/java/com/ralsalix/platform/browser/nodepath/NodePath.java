package com.ralsalix.platform.browser.nodepath;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.miterel.commons.utils.DevJavaLangContext;
import com.miterel.commons.utils.IDevSupport;
import com.miterel.commons.utils.IDevSupportContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Путь к узлу в DOM дереве.<br/><br/>
 * <p/>
 * Фактически путь к узлу это список классов {@link PathItem}, которые
 * обрабатываются {@link NodePath#iterator() итератором}.<br/><br/>
 * <p/>
 * Элементы пути разделяются точкой. У каждого элемента может быть список
 * индексов в квадратных скобках, секция используемых аттрибутов
 * <b>{...}</b> и секция доступных аттрибутов <b>/.../</b>.
 */
@SuppressWarnings({"JavaDoc"})
public class NodePath implements Iterable<PathItem>, Cloneable, IDevSupport {
  @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
  private static Log log = LogFactory.getLog(NodePath.class);

    /**
     * Указывает, что tagIndex не определен.
     */
    public static final int FLEX_INDEX = -1;
    // Both are read by the parser as one-character tag items, and "." also separates items, so
    // "div..span" parses into div, "." and span.
    public static final String FLEX_TAG = "*";
    public static final String ANY_PATH = ".";

    public static final char EXP_NEG       = '!';
    public static final char EXP_EQUALS    = '=';
    public static final char EXP_REGULAR   = '~';
    public static final char EXP_SUBSTRING = '#';
    
    public static final char CH_AVAILABLE_BEGIN = '/';
    public static final char CH_AVAILABLE_END = '/';
    public static final char CH_USED_BEGIN = '{';
    public static final char CH_USED_END = '}';

    /**
     * Флаг печати доступных (available) аттрибутов, секция <b>/.../</b>.
     */
    public static final int PRINT_AVAILABLE = 1;

    /**
     * Флаг печати используемых (used) аттрибутов, секция <b>{...}</b>.
     */
    public static final int PRINT_USED = 2;

  /**
   * Печатать доступные аттрибуты у последнего элемента пути.
   */
  public static final int PRINT_AVAILABLE_LAST = 4;

    /**
     * Используется для печати "чистого пути", без available и used
     * аттрибутов.
     */
    public static final int PRINT_PATH = 0;

    // Value 3: both sections on every item. It does not include PRINT_AVAILABLE_LAST.
    public static final int PRINT_ALL = PRINT_AVAILABLE | PRINT_USED;

    public static final String SPECIAL_TEXT_ATTR = "@text";
    public static final String SPECIAL_HTML_ATTR = "@html";

    // Ordered top-down, from the item just below the start node to the target node, which is
    // always last.
    private List<PathItem> items = new ArrayList<PathItem>();
    private boolean valid = true;
    private NodePathParserException exception;
    // Raw text last passed to setPath. It is kept only to show it when the path is invalid.
    private transient String lastPath;

    public NodePath() {}

    public NodePath(IDomNode end) {
        this(null, end, false);
    }

    public NodePath(IDomNode start, IDomNode end) {
        this(start, end, false);
    }

    /**
     * Конструктор создает путь от начальной ноды (не включая ее)
     * до конечной ноды
     * @param start начальная нода
     * @param end конечная нода
     * @param flexIndex признак, по которому принимается решение о том,
     * какой проставить tagIndex на относительном пути. Если false, должны
     * быть проставлен обычный tagIndex, иначе ставится {@link NodePath#FLEX_INDEX}
     */
    public NodePath(IDomNode start, IDomNode end, boolean flexIndex) {
        if (end == null) {
            throw new IllegalArgumentException("Expected not null end node");
        }
        IDomNode theNode;
        // Walks up from end and prepends each node, so the list ends in top-down order. The start
        // node is never added, nor is a node without a parent. With a null or non-ancestor start
        // the walk runs to the topmost node. Only the end node gets the last-item flag.
        for (theNode = end; theNode != start && theNode.getDomParentNode() != null; theNode = theNode.getDomParentNode()) {
            items.add(0, new PathItem(theNode, flexIndex ? FLEX_INDEX : theNode.getTagIndex(), theNode == end));
        }
    }

    public NodePath(String path) {
        setPath(path);
    }

    public String toString() {
        if (valid) {
            // Prints used sections on every item, and the available section on the last item only.
            return print(PRINT_USED | PRINT_AVAILABLE_LAST);
        } else {
            return "Invalid Path - [" + lastPath + "]";
        }
    }

    // Items are joined with '.', and an empty path prints as "". With PRINT_AVAILABLE_LAST only
    // the last item also gets PRINT_AVAILABLE. For example, flags 6 on a three-item path prints
    // items 0 and 1 with 6 and item 2 with 7.
    public String print(int flags) {
        StringBuilder b = null;
        int length = length();
        for (int i = 0; i < length; i++) {
            PathItem item = getItem(i);
            if (b == null) {
                b = new StringBuilder();
            } else {
                b.append('.');
            }
            if ((flags & PRINT_AVAILABLE_LAST) != 0) {
                if (i == length - 1) {
                    b.append(item.print(flags | PRINT_AVAILABLE));
                    continue;
                }
            }
            b.append(item.print(flags));
        }
        return (b == null ? "" : b.toString());
    }

    // Copies only the items. The copy is valid and has no exception or last path, even when this
    // path is invalid.
    public NodePath clone() {
        NodePath path = new NodePath();
        for (PathItem i : this) {
            path.items.add(i.clone());
        }
        return path;
    }

    // An empty path equals nothing, not even itself. isEquals handles the same-instance case
    // before calling this.
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof NodePath)) {
            return false;
        }
        if (length() == 0) {
            //Not a path
            return false;
        }
        NodePath p2 = (NodePath) obj;
        if (p2.length() != length()) {
            return false;
        }
        for (int i = 0; i < length(); i++) {
            if (!getItem(i).equals(p2.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    // Sum of item hashes, so it ignores order. Equal paths still hash alike because equals
    // compares item by item.
    public int hashCode() {
        int result = 0;
        for (PathItem i : items) {
            result += i.hashCode();
        }
        return result;
    }

    // Clones items from i1 inclusive to i2 exclusive. If i1 >= i2 the result is empty; an index
    // out of range makes the list throw IndexOutOfBoundsException.
    public NodePath subPath(int i1, int i2) {
        NodePath path = new NodePath();
        for (int i = i1; i < i2; i++) {
            path.items.add(getItem(i).clone());
        }
        return path;
    }

    public int length() {
        return items.size();
    }

    public PathItem getItem(int index) {
        return items.get(index);
    }

    public Iterator<PathItem> iterator() {
        return items.iterator();
    }

    public boolean isValid() {
        return valid;
    }

    // Synchronized so two setPath calls cannot interleave clearing and filling items. On a parse
    // error the path stays empty and invalid, and the exception is kept for getException. A null
    // path makes the parser throw NullPointerException, which is not caught here.
    public synchronized void setPath(String path) {
        valid = true;
        items.clear();
        lastPath = path;
        NodePathParser parser = new NodePathParser();
        try {
            items.addAll(parser.parse(path));
        } catch (NodePathParserException e) {
            e.printStackTrace();
            exception = e;
            items.clear();
            valid = false;
        }
    }

    public NodePathParserException getException() {
        return exception;
    }

    /**
     * Метод проверяет пути на эквивалентность с учетом null.
     * @param path1
     * @param path2
     */
    public static boolean isEquals(NodePath path1, NodePath path2) {
        // Two nulls, or the same instance, count as equal even when the path is empty.
        if (path1 == path2)
            return true;
        if (path1 == null || path2 == null) {
            return false;
        }
        return path1.equals(path2);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public String generate(IDevSupportContext context) {
        // Only a DevJavaLangContext gets output; any other context gets null. The emitted
        // expression rebuilds the path from its used-only print, escaped so quotes and backslashes
        // stay valid inside the Java string literal.
        if (context instanceof DevJavaLangContext) {
            DevJavaLangContext ctx = (DevJavaLangContext) context;
            ctx.addPackage(this.getClass().getPackage());
            return "new NodePath(\"" + StringEscapeUtils.escapeJava(print(PRINT_USED)) + "\")";
        }
        return null;
    }

    public NodePath convertToFlexIndex() {
        // Works on a clone, so this path is left unchanged.
        NodePath path = clone();
        for (PathItem item : path) {
            item.setTagIndex(FLEX_INDEX);
        }
        return path;
    }

    public NodePath convertToFlexTag() {
        // Same as convertToFlexIndex, but for the tag name.
        NodePath path = clone();
        for (PathItem item : path) {
            item.setTagName(FLEX_TAG);
        }
        return path;
    }

  public NodePath appendText() {
    return appendText(null);
  }
    /**
     * Append "&#64;text" attribute for the last item (node)
     * @return returns the same path NodePath
     */
    public NodePath appendText(String text) {
      // Unlike the convert methods, this changes the path in place. With null text the value comes
      // from the last item's available @text. A blank or missing value adds nothing, and an empty
      // path is returned unchanged.
      if (items.isEmpty()) return this;
      PathItem lastItem = items.get(items.size()-1);
      String value = text;
      if (value == null) {
        PathAttrValueAvailable attrValueAvailable = lastItem.getAvailableAttribute(SPECIAL_TEXT_ATTR);
        if (attrValueAvailable != null) {
          value = attrValueAvailable.getValue();
        }
      }
      if (StringUtils.isNotBlank(value))
        lastItem.putUsedAttribute(new PathAttrValueUsed(SPECIAL_TEXT_ATTR,value,EXP_EQUALS,false));
      return this;
    }

    public void optimize() {
        for (PathItem item : items) {
            item.optimize();
        }
    }

}
