/*
 * Copies a collection into a new array whose runtime component type is the given class, so the
 * unchecked cast to T[] holds.
 */
package com.miterel.commons.utils;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayHelper {

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> collection, Class<T> type) {
		return collection.toArray((T[]) Array.newInstance(type, collection.size()));
	}
}
