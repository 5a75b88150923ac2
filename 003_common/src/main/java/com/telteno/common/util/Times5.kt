/*
 * Holds the total and five per-block durations, in nanoseconds, from measureTotalNanoTime.
 */
package com.telteno.common.util

@Suppress("unused")
data class Times5(
    val total: Long,
    val time1: Long,
    val time2: Long,
    val time3: Long,
    val time4: Long,
    val time5: Long,
) {
}
