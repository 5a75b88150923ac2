/*
 * Narrows ThrowableCallable so that call() declares no checked exception.
 */
package com.telteno.common.lang;

public interface RuntimeExceptionCallable<V> extends ThrowableCallable<V, RuntimeException> {
    @Override
    V call();
}
