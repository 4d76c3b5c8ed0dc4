/*
 * Contract for objects that emit code recreating themselves, in the language the given context
 * stands for.
 */
package com.miterel.commons.utils;

/**
 * An object that can write source code which rebuilds it.
 */
public interface IDevSupport {

	public String generate(IDevSupportContext context);
}
