/*
 * Reads and writes JavaBean-style properties by reflection, turning the property name into get,
 * set or is accessor names and resolving them with MethodUtils.findMethod. Property names are
 * capitalized first. A getter lookup that throws IllegalArgumentException falls back to an
 * is-prefixed accessor, which counts only when it returns primitive boolean. Checked reflection
 * failures during invocation are rethrown wrapped in RuntimeException.
 */
package com.telteno.common.beans;

import com.telteno.common.lang.reflect.MethodUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public abstract class BeanUtils {

	public static boolean hasProperty(Object o, String propertyName) {
		Objects.requireNonNull(o);
		propertyName = capitalizePropertyName(propertyName);
		try {
			MethodUtils.findMethod(o.getClass(), "get" + propertyName);
			return true;
		} catch (IllegalArgumentException ex) {
			return hasBooleanMethod(o, propertyName);
		}
	}

	private static boolean hasBooleanMethod(Object o, String propertyName) {
		propertyName = capitalizePropertyName(propertyName);
		try {
			Method method = MethodUtils.findMethod(o.getClass(), "is" + propertyName);
			// A Boolean wrapper return type does not count; only primitive boolean does.
			return method.getReturnType().equals(boolean.class);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	public static Object getProperty(Object o, String propertyName) {
		propertyName = capitalizePropertyName(propertyName);
		try {
			Method method = MethodUtils.findMethod(o.getClass(), "get" + propertyName);
			// setAccessible lets non-public accessors be invoked.
			method.setAccessible(true);
			return method.invoke(o);
		} catch (IllegalArgumentException ex) {
			return tryBooleanMethod(o, propertyName, ex);
		} catch (IllegalAccessException | InvocationTargetException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static Object tryBooleanMethod(Object o, String propertyName, Exception original) {
		try {
			Method method = MethodUtils.findMethod(o.getClass(), "is" + propertyName);
			if (!method.getReturnType().equals(boolean.class)) {
				// Wraps the exception from the getter lookup, so the reported failure is the
				// missing getter; an IllegalArgumentException from the is-lookup itself is not
				// caught and propagates.
				throw new RuntimeException(original);
			}
			method.setAccessible(true);
			return method.invoke(o);
		} catch (IllegalAccessException | InvocationTargetException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String capitalizePropertyName(String propertyName) {
		// "name" becomes "Name"; empty names, names that already start uppercase and names
		// starting with a non-letter come back unchanged.
		if (propertyName.length() > 0 && Character.isLowerCase(propertyName.charAt(0))) {
			propertyName = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		}
		return propertyName;
	}

	public static void setProperty(Object o, String propertyName, Object value) {
		propertyName = capitalizePropertyName(propertyName);
		try {
			// The value is passed to the lookup along with the setter name. There is no is-style
			// fallback, and a failed lookup propagates.
			Method method = MethodUtils.findMethod(o.getClass(), "set" + propertyName, value);
			method.setAccessible(true);
			method.invoke(o, value);
		} catch (IllegalAccessException | InvocationTargetException ex) {
			throw new RuntimeException(ex);
		}
	}
}
