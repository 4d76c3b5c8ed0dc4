package com.ralsalix.platform.browser.nodepath;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Represents single node path item data. Data can be integer, set of integer, hash map,...
 * Data also has start and end position markers ({@link IPathMarks}).
 */
public class PathItemData<T> implements IPathMarks, Cloneable {
    /**
     * Positions stay 0 unless set by code in this package.
     */
    int endPos;
    int startPos;
    T data;
    
    public PathItemData() {
    }
    
    public PathItemData(T data) {
        this.data = data;
    }
    
    @Override
    public int getEndPos() {
        return endPos;
    }

    @Override
    public int getStartPos() {
        return startPos;
    }

    public T getData() {
        return data;
    }
    
    
    @Override
    public PathItemData<T> clone() {
        // Sets are copied into a new HashSet and maps into a new LinkedHashMap, in their order,
        // with the same elements. int[] is cloned. Any other data, strings included, is shared by
        // reference. Positions are copied.
        PathItemData<T> result = new PathItemData<T>();
        if (data != null) {
            if (data instanceof Set<?>) {
                result.data = (T) new HashSet<Object>();
                for(Object item: (Set<?>) data) {
                    ((Set) result.data).add(copy(item));
                }
            } else if (data instanceof Map<?, ?>) {
                result.data = (T) new LinkedHashMap<Object, Object>((Map<?, ?>) data);
            } else if (data instanceof int[]) {
                result.data = (T) ((int[]) data).clone();
            } else {
                result.data = data;
            }
        }
        result.startPos = startPos;
        result.endPos = endPos;
        return result;
    }

    private Object copy(Object data) {
        if (data == null) {
            return null;
        } else {
            // Returns the same reference; set elements are not copied.
            return data;
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PathItemData)) {
            return false;
        }
        PathItemData<T> item = (PathItemData<T>)obj;
        // Null data never equals anything, not even another holder with null data.
        if (data == null) {
            return false;
        }
        // The other holder's data is cast to Object[] as well; non-array data there throws
        // ClassCastException.
        if (data instanceof Object[]) {
            Object[] d1 = (Object[]) data;
            Object[] d2 = (Object[]) item.data;
            if (d1.length != d2.length) {
                return false;
            }
            for(int i = 0; i < d1.length; i++) {
                if (d1[i] != null || d2[i] != null) {
                    if (d1[i] == null || !d1[i].equals(d2[i])) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return Objects.deepEquals(data, item.data);
        }
    }

    @Override
    public int hashCode() {
        // Positions take no part in equals or hashCode. Array data hashes by its elements.
        return data == null ? 0 : Arrays.deepHashCode(new Object[] { data });
    }

    @Override
    public String toString() {
        return data + "[" + startPos + ", " + endPos + "]";
    }
    
}
