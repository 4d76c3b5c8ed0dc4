/*
 * Routes argument checks to commons-lang Validate, which throws IllegalArgumentException on
 * failure; isLegal and isTrue behave identically.
 */
package com.miterel.commons.utils;

import org.apache.commons.lang.Validate;

public class Assert {

	public static void isNotNull(Object object) {
		Validate.notNull(object);
	}

	public static void isLegal(boolean condition, String message) {
		Validate.isTrue(condition, message);
	}

	public static void isTrue(boolean condition, String message) {
		Validate.isTrue(condition, message);
	}
}
