/*
 * A Clock whose reading is just the millis property, so callers set or advance time by assigning
 * it; it never ticks on its own.
 */
package com.telteno.common.util.time

import java.time.Clock
import java.time.Instant
import java.time.ZoneId

class MutableClock @JvmOverloads constructor(
        @Suppress("MemberVisibilityCanBePrivate") var millis: Long = 0L,
        @Suppress("MemberVisibilityCanBePrivate") var zoneId: ZoneId = ZoneId.systemDefault()
) : Clock() {

    override fun millis(): Long = millis

    override fun getZone(): ZoneId = zoneId

    /**
     * Copies the current millis into a separate clock, so later changes to either clock do not
     * affect the other.
     */
    override fun withZone(zone: ZoneId): Clock = MutableClock(millis, zone)

    override fun instant(): Instant = Instant.ofEpochMilli(millis)
}
