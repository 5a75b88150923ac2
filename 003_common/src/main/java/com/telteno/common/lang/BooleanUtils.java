/*
 * Adds a boxing helper to the Apache Commons Lang Boolean utilities.
 */
package com.telteno.common.lang;

public abstract class BooleanUtils extends org.apache.commons.lang3.BooleanUtils {

	public static Boolean asBoolean(boolean b) {
		return Boolean.valueOf(b);
	}
}
