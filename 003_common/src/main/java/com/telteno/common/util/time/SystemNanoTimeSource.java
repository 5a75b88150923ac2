/*
 * Singleton NanoTimeSource that reads System.nanoTime; the private constructor makes getInstance
 * the only way to get one.
 */
package com.telteno.common.util.time;

public class SystemNanoTimeSource implements NanoTimeSource {
    
    private static final SystemNanoTimeSource INSTANCE = new SystemNanoTimeSource();
    
    private SystemNanoTimeSource() {
    }

    @Override
    public long getNanoTime() {
        return System.nanoTime();
    }
    
    public static SystemNanoTimeSource getInstance() {
        return INSTANCE;
    }

}
