package com.telteno.common.util.time;

/**
 * Implemented by real, fixed and settable sources, so callers can substitute the time.
 */
public interface TimeSource {

    /**
     * Get the time as UNIX timestamp in the UTC time zone.
     * @return Time real time in milliseconds.
     */
    long getTime();

}
