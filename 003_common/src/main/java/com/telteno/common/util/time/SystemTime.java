/*
 * Singleton TimeSource that reads System.currentTimeMillis and is reached through systemTime();
 * the private constructor keeps that shared instance the only one.
 */
package com.telteno.common.util.time;

/** System time, realized with a singleton implementation. */
public final class SystemTime implements TimeSource {
    
    private static final TimeSource INSTANCE = new SystemTime();
    
    public static TimeSource systemTime() {
        return INSTANCE;
    }

    private SystemTime() {
    }
    
    public long getTime() {
        return System.currentTimeMillis();
    }
    
}
