/*
 * Function-like mapping whose apply may throw the checked exception type Ex.
 */
package com.telteno.common.lang;

@FunctionalInterface
public interface ThrowableFunction<T, R, Ex extends Throwable>
{
    R apply(T t) throws Ex;
}
