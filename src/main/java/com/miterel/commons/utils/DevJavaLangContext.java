/*
 * Supplies what Java code generators call: a four-space indent unit, Java string escaping, and one
 * variable name per object, kept for the life of the context.
 */
package com.miterel.commons.utils;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Context for generating Java source.
 */
public class DevJavaLangContext implements IDevSupportContext {
	private static final String INDENT = "    ";

	private Set<Package> packages = new LinkedHashSet<Package>();
	/**
	 * Keyed by identity, so equal but distinct objects, such as a clone, get separate names.
	 */
	private Map<Object, String> vars = new IdentityHashMap<Object, String>();

	public void addPackage(Package pkg) {
		packages.add(pkg);
	}

	public String indent() {
		return INDENT;
	}

	public String getVar(Object object) {
		String var = vars.get(object);
		if (var == null) {
			// Uncapitalized simple class name plus a counter: the first object, a NodeDistance,
			// becomes nodeDistance1, and the next new object of any class gets suffix 2.
			var = StringUtils.uncapitalize(object.getClass().getSimpleName()) + (vars.size() + 1);
			vars.put(object, var);
		}
		return var;
	}

	public String escapeJava(String text) {
		return StringEscapeUtils.escapeJava(text);
	}
}
