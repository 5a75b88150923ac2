/*
 * Helpers pin epoch millis and instants to UTC: they format as ISO-8601 instant strings, snap to
 * the first or last nanosecond of the UTC day, shift by calendar units in UTC, and compare dates
 * by month.
 */
package com.telteno.common.util.time

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit

fun Long.formatToUTC(): String = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(this))

fun ZonedDateTime.formatToUTC(): String = DateTimeFormatter.ISO_INSTANT.format(this)

/**
 * The calendar day is taken in UTC, not the system zone, so a value at 23:30 UTC yields 00:00 of
 * that same UTC day.
 */
val Long.startOfDay: ZonedDateTime
    get() = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneOffset.UTC).with(ChronoField.NANO_OF_DAY, LocalTime.MIN.toNanoOfDay())

/**
 * Sets the time to 23:59:59.999999999 on the UTC day.
 */
val Long.endOfDay: ZonedDateTime
    get() = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneOffset.UTC).with(ChronoField.NANO_OF_DAY, LocalTime.MAX.toNanoOfDay())

/**
 * Going through a UTC ZonedDateTime allows units such as MONTHS or YEARS, which Instant.plus
 * rejects.
 */
fun Instant.plusWithUTC(amountToAdd: Long, unit: ChronoUnit): Instant = ZonedDateTime.ofInstant(this, ZoneOffset.UTC).plus(amountToAdd, unit).toInstant()

fun Instant.minusWithUTC(amountToSubtract: Long, unit: ChronoUnit): Instant = ZonedDateTime.ofInstant(this, ZoneOffset.UTC).minus(amountToSubtract, unit).toInstant()

/**
 * Ignores the day, so the 1st and the 31st of one month compare as 0.
 */
fun LocalDate.compareByMonthTo(otherDate: LocalDate): Int = when {
    this.year > otherDate.year -> 1
    this.year < otherDate.year -> -1
    this.month > otherDate.month -> 1
    this.month < otherDate.month -> -1
    else -> 0
}
