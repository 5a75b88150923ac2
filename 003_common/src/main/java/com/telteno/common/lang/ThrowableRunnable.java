/*
 * Runnable-like task whose run() may throw the checked exception type Ex.
 */
package com.telteno.common.lang;

@FunctionalInterface
public interface ThrowableRunnable<Ex extends Throwable>
{
    void run() throws Ex;
}
