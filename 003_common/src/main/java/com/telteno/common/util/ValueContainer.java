/*
 * Exposes one held value of type T through getValue.
 */
package com.telteno.common.util;

public interface ValueContainer<T> {
    T getValue();
}
