/*
 * Logging helpers: extension properties that pass values and maps to LoggingUtils and StringUtils
 * formatters, a reified logger lookup, and a timer that runs five blocks in order and returns
 * their durations as Times5.
 */
@file:JvmName("LoggingExtensionsKt")

package com.telteno.common.util

import com.telteno.common.lang.StringUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

val Any?.quotedForLog: String
    get() = LoggingUtils.quoteForLog(this)

val Map<*, *>.logFields: String
    get() = LoggingUtils.formatAsLogFields(this)

/**
 * Because T is reified, the call site names the logger's class without passing it, as in
 * getLogger<CsvWriter>().
 */
inline fun <reified T> getLogger(): Logger {
    return LoggerFactory.getLogger(T::class.java)
}

fun measureTotalNanoTime(block1: () -> Unit, block2: () -> Unit, block3: () -> Unit, block4: () -> Unit, block5: () -> Unit): Times5 {
    val startNanoTime = System.nanoTime()
    val f1Start = System.nanoTime()
    block1()
    val f1Time = System.nanoTime() - f1Start
    val f2Start = System.nanoTime()
    block2()
    val f2Time = System.nanoTime() - f2Start
    val f3Start = System.nanoTime()
    block3()
    val f3Time = System.nanoTime() - f3Start
    val f4Start = System.nanoTime()
    block4()
    val f4Time = System.nanoTime() - f4Start
    val f5Start = System.nanoTime()
    block5()
    val f5Time = System.nanoTime() - f5Start
    // Total runs from before block1 to after block5, so it is at least the sum of the five times
    // and includes the gaps between them.
    val totalTime = System.nanoTime() - startNanoTime
    return Times5(totalTime, f1Time, f2Time, f3Time, f4Time, f5Time)
}

/**
 * Format [Long] with commas.
 */
val Long.grouped: String
    get() = StringUtils.formatNumberWithCommas(this)
