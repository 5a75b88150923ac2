package com.telteno.common.util.time;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

/**
 * A clock implementation that moves every time the clock is used -- every time any method is invoked,
 * the clock's internal time is increased by some fixed value.
 */
public class RunningClock extends Clock {

    private final Instant startTime;
    private final Duration betweenCalls;
    private final ZoneId zone;
    private long currentTimeShiftMillis = 0;

    /**
     * Returns a clock that starts running from the given start time and moves by a small fixed interval
     * each time the clock is actually used.
     */
    public static Clock clockRunningFrom(Instant startTime, Duration betweenCalls, ZoneId zone) {
        return new RunningClock(startTime, betweenCalls, zone);
    }

    /**
     * Returns a clock that starts running from the current time and moves by 1 millisecond
     * each time the clock is actually used.
     */
    public static Clock runningClock() {
        return clockRunningFrom(Instant.now(), Duration.ofMillis(1), ZoneId.systemDefault());
    }

    protected RunningClock(Instant startTime, Duration betweenCalls, ZoneId zone) {
        this.startTime = startTime;
        this.betweenCalls = betweenCalls;
        this.zone = zone;
    }

    @Override
    public ZoneId getZone() {
        return zone;
    }

    @Override
    public Clock withZone(ZoneId zone) {
        if (zone.equals(this.zone)) {
            return this;
        }
        // The new clock restarts from startTime with no shift, so it does not share this clock's
        // progress.
        return new RunningClock(startTime, betweenCalls, zone);
    }

    @Override
    public Instant instant() {
        // The time is read before shifting, so the first call returns startTime exactly.
        Instant instant = startTime.plusMillis(currentTimeShiftMillis);
        shiftClock();
        return instant;
    }

    @Override
    public long millis() {
        // Shares its counter with instant(). With 1 ms steps, successive calls of either method
        // return start, start+1, start+2 and so on.
        long millis = startTime.toEpochMilli() + currentTimeShiftMillis;
        shiftClock();
        return millis;
    }

    private void shiftClock() {
        // Only whole milliseconds count, so a betweenCalls under 1 ms adds 0 and the clock never
        // moves.
        currentTimeShiftMillis += betweenCalls.toMillis();
    }
}
