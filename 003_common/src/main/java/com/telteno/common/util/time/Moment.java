/*
 * An immutable TimeSource whose getTime always returns the value given at construction.
 */
package com.telteno.common.util.time;

public final class Moment implements TimeSource {
    
    private final long time;
    
    public Moment(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }
    
}
