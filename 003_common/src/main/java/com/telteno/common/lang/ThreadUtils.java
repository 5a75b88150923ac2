/*
 * Runs blocking calls to completion despite interrupts, and wraps tasks so their throwables go to
 * a handler or logger instead of escaping. doWithoutInterruption is the shared retry loop behind
 * every join, wait and sleep helper here. Both protect overloads and the Logger form of
 * executeProtected end in the handler form of executeProtected.
 */
package com.telteno.common.lang;

import org.slf4j.Logger;

public abstract class ThreadUtils
{
    public static void joinWithoutInterruption(Thread thread)
    {
        doWithoutInterruption(thread::join);
    }
    
    /**
     * As with Object.wait, the caller must hold obj's monitor.
     */
    public static void waitWithoutInterruption(Object obj)
    {
        doWithoutInterruption(obj::wait);
    }
    
    /**
     * After an interrupt, the wait starts again with the full timeout, so the total time can
     * exceed it; the sleep helpers behave the same way.
     */
    public static void waitWithoutInterruption(Object obj, long timeout)
    {
        doWithoutInterruption(()->obj.wait(timeout));
    }
    
    public static void waitWithoutInterruption(Object obj, long timeout, int nanos)
    {
        doWithoutInterruption(()->obj.wait(timeout, nanos));
    }
    
    public static void sleepWithoutInterruption(long timeout)
    {
        doWithoutInterruption(()->Thread.sleep(timeout));
    }

    public static void sleepWithoutInterruption(long timeout, int nanos)
    {
        doWithoutInterruption(()->Thread.sleep(timeout, nanos));
    }
    
    public static void doWithoutInterruption(ThrowableRunnable<InterruptedException> runnable)
    {
        // Catching InterruptedException clears the thread's interrupt status, so the call is
        // repeated until it returns normally.
        boolean interrupted = false;
        for (;;) {
            try {
                runnable.run();
                break;
            }
            catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        // The status is set again afterwards, so code further up still sees the interrupt.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
    
    
    public static Runnable protect(Runnable runnable, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        return new Runnable() {
            @Override
            public void run()
            {
                executeProtected(runnable, uncaughtExceptionHandler);
            }
        };
    }
    
    public static Runnable protect(Runnable runnable, Logger logger)
    {
        return new Runnable() {
            @Override
            public void run()
            {
                executeProtected(runnable, logger);
            }
        };
    }
    
    /**
     * Every other Throwable, Errors included, goes to the handler together with the current
     * thread, and the call then returns normally.
     */
    public static void executeProtected(Runnable runnable, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        try {
            runnable.run();
        }
        catch (ThreadDeath ex) {
            throw ex; // must be rethrown to preserve JVM behavior
        }
        catch (Throwable ex) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), ex);
        }
    }

    public static void executeProtected(Runnable runnable, Logger logger)
    {
        executeProtected(runnable, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                logger.error("Internal error", e);
            }
        });
    }
}
