/*
 * String helpers for cutting text to a maximum length and for folding white space.
 */
package com.miterel.commons.utils;

import org.apache.commons.lang.StringUtils;

public class MiscUtils {

	public static String trimToLen(String text, int len) {
		// Null gives null and a len beyond the text keeps it whole; ("abcdef", 3) gives "abc".
		return StringUtils.left(text, len);
	}

	/**
	 * Every run of white space, no-break spaces included, becomes one space; the ends are trimmed.
	 */
	public static String toCleanString(String text) {
		// Null yields an empty string, not null.
		if (text == null)
			return "";
		return text.replaceAll("[\\s\\p{Z}]+", " ").trim();
	}
}
