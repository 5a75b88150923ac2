/*
 * Supplier-like source whose get() may throw the checked exception type Ex.
 */
package com.telteno.common.lang;

@FunctionalInterface
public interface ThrowableSupplier<T, Ex extends Throwable> {
    T get() throws Ex;
}
