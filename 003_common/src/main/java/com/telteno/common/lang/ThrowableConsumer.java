/*
 * Consumer-like function whose accept may throw the checked exception type Ex.
 */
package com.telteno.common.lang;

@FunctionalInterface
public interface ThrowableConsumer<T, Ex extends Throwable> {
    void accept(T t) throws Ex;
}
