/*
 * Joins ThrowableRunnable and Runnable with a run() that throws nothing checked.
 */
package com.telteno.common.lang;

public interface RuntimeExceptionRunnable extends ThrowableRunnable<RuntimeException>, Runnable {
    @Override
    void run();
}
