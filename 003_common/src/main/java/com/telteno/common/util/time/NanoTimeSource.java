package com.telteno.common.util.time;

/**
 * Time source using only monotonic time. This resolves any time changes on the
 * system and is the only clock that can be used for measuring time intervals
 * like timeouts.
 */
public interface NanoTimeSource {
    
    /**
     * Relative time internal offset, useful for measuring timeouts. The
     * resolution is up to the hardware and system or JVM implementation.
     * @return monotonic time offset in nanoseconds.
     */
    long getNanoTime();

}
