package com.telteno.common.beans;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.lang.reflect.MethodUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides utility methods for beans.
 */
public final class BeanUtils {

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    private BeanUtils() {
    }

    // -------------------------------------------------------------------------
    // BeanUtils Methods
    // -------------------------------------------------------------------------

    /**
     * Tells if a property with given name exists in given object.
     * For example {@code hasProperty(obj, "name")} return {@code true} if given
     * object has "getName" method.
     * @param object The object to be checked.
     * @param name The name of the property to be checked.
     * @return {@code true} if given object has a property with given name.
     */
    public static boolean hasProperty(Object object, String name) {
        // Only the object is checked; a null name fails later with a NullPointerException inside
        // capitalizePropertyName.
        AssertionUtils.checkParamIsNotNull(
                object, "object must not be null");
        String propertyName = capitalizePropertyName(name);
        try {
            // The "get" lookup signals absence by throwing IllegalArgumentException, so the catch
            // below is the normal path for "is" properties.
            MethodUtils.findMethod(object.getClass(), "get"+propertyName);
            return true;
        } catch (IllegalArgumentException e) {
            // The name is already capitalized here; hasBooleanMethod capitalizes again, which
            // leaves it unchanged.
            return hasBooleanMethod(object, propertyName);
        }
    }



    /**
     * Tells if given object has an "is" method returning {@code boolean}
     * for the property with given name.
     * @param object The object to be checked.
     * @param name The name of the property to be checked.
     * @return {@code true} if such a boolean method exists.
     */
    private static boolean hasBooleanMethod(Object object, String name) {
        String propertyName = capitalizePropertyName(name);
        try {
            Method method = MethodUtils.findMethod(object.getClass(), "is"+propertyName);
            // Only the primitive boolean counts, so an "is" method returning Boolean is not
            // treated as a property.
            return method.getReturnType().equals(boolean.class);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


    /**
     * Returns value of a property with given name in given object.
     * For example {@code getProperty(obj, "name")} returns value from
     * method "getName" if given object has it.
     * @param object The object to be checked.
     * @param name The name of the property to be checked.
     * @return Value of a property with given name in given object.
     */
    public static Object getProperty(Object object, String name) {
        String propertyName = capitalizePropertyName(name);
        try {
            Method method =
                    MethodUtils.findMethod(
                            object.getClass(), "get" + propertyName);
            // Needed so a public getter declared on a non-public class can still be invoked
            // through reflection.
            method.setAccessible(true);
            return method.invoke(object);
        } catch (IllegalArgumentException e) {
            // The original lookup failure is passed on so that a non-boolean "is" method reports
            // why the "get" lookup failed.
            return tryBooleanMethod(object, propertyName, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to an "is" getter; an IllegalArgumentException from this second lookup is not
     * caught and reaches the caller.
     */
    private static Object tryBooleanMethod(Object object, String propertyName,
            Exception original)
    {
        try {
            Method method =
                    MethodUtils.findMethod(
                            object.getClass(), "is" + propertyName);
            // Only a primitive boolean "is" method may stand in for a missing getter, matching
            // hasBooleanMethod.
            if (!method.getReturnType().equals(boolean.class)) {
                throw new RuntimeException(original);
            }

            method.setAccessible(true);
            return method.invoke(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static String capitalizePropertyName(String name) {
        // Only a lowercase first letter is changed, so "name" becomes "Name" while "URL" and an
        // empty name stay as they are.
        if (name.length() > 0 && Character.isLowerCase(name.charAt(0))) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        return name;
    }

    /**
     * Sets value of a property with given name to given object.
     * For example {@code setProperty(obj, "name", "John")} calls a method
     * "setName" in {@code obj} with "John" as the argument.
     * @param object The object to be set.
     * @param name The name of the property to be set.
     * @param value The new value to be set.
     */
    public static void setProperty(Object object, String name, Object value) {
        String propertyName = capitalizePropertyName(name);
        try {
            Method method =
                    MethodUtils.findMethod(
                            object.getClass(), "set" + propertyName, value);
            method.setAccessible(true);
            method.invoke(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

}
