/*
 * Mutable TimeSource whose time is set by hand, in milliseconds or in seconds times 1000; it
 * starts at zero.
 */
package com.telteno.common.util.time;

public class TimeMachine implements TimeSource {
    
    private long time;
    
    public long getTime() {
        return this.time;
    }
    
    public void setMillis(long time) {
        this.time = time;
    }
    
    public void setSeconds(long seconds) {
        this.time = seconds * 1000L;
    }

}
