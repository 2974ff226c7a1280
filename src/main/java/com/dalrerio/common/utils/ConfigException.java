/*
 * Checked exception for configuration failures, carrying either a message or a wrapped cause
 * exception.
 */
package com.dalrerio.common.utils;

public class ConfigException extends Exception {

	public ConfigException(String msg) {
		super(msg);
	}

	public ConfigException(Exception t) {
		super(t);
	}
}
