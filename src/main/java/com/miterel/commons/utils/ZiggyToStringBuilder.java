/*
 * Builds a toString text from all fields of the object by reflection, via commons-lang
 * ToStringBuilder.
 */
package com.miterel.commons.utils;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ZiggyToStringBuilder {

	public static String reflectionToString(Object object) {
		return ToStringBuilder.reflectionToString(object);
	}
}
