package com.miterel.commons.utils;

/**
 * The target of IDevSupport.generate; its class tells which language is written.
 */
public interface IDevSupportContext {
}
