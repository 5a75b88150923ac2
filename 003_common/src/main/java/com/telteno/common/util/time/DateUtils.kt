/*
 * Gives shared zones, formatters and ZonedDateTime factories: getZonedDateTime builds values in
 * UTC, and getZonedDateTimeSystemTimezone builds them in the JVM default zone. Every formatter is
 * bound to the system zone, so an Instant or a UTC ZonedDateTime is shown as local wall time when
 * printed. A typical path is to build a value with a factory and then pass it to one of the
 * formatters for display.
 */
package com.telteno.common.util.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import kotlin.jvm.JvmField

object DateUtils {
    /**
     * Despite the name, this is the zone that every getZonedDateTime overload uses.
     */
    @JvmField val printableServerTimeZone: ZoneId = ZoneId.of("UTC")
    /**
     * Read once when the object initialises, so a later change to the JVM default zone is not
     * picked up here or by the formatters.
     */
    @JvmField val systemTimeZone: ZoneId = ZoneId.systemDefault()

    /**
     * withZone lets these formatters print an Instant directly and converts zoned values to the
     * system zone before formatting.
     */
    @JvmField val shortDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(systemTimeZone)
    @JvmField val mediumDateShortTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withZone(systemTimeZone)
    @JvmField val shortDateMediumTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.MEDIUM).withZone(systemTimeZone)
    @JvmField val mediumDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(systemTimeZone)
    @JvmField val shortDateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withZone(systemTimeZone)
    @JvmField val mediumDateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(systemTimeZone)
    @JvmField val fullDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL).withZone(systemTimeZone)
    /**
     * HH is the 24-hour clock, so 3 pm prints as 15:00.
     */
    @JvmField val yearToMinutesFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(systemTimeZone)
    @JvmField val yearToSecondsFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(systemTimeZone)

    /**
     * LocalDateTime.of throws DateTimeException for out-of-range fields, for example month 13 or
     * day 30 in February.
     */
    @JvmStatic
    fun getZonedDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int): ZonedDateTime = ZonedDateTime.of(LocalDateTime.of(year, month, day, hour, minute), printableServerTimeZone)

    @JvmStatic
    fun getZonedDateTime(localDateTime: LocalDateTime): ZonedDateTime = ZonedDateTime.of(localDateTime, printableServerTimeZone)

    @JvmStatic
    fun getZonedDateTime(instant: Instant): ZonedDateTime = ZonedDateTime.ofInstant(instant, printableServerTimeZone)

    @JvmStatic
    fun getZonedDateTime(epochMilli: Long): ZonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), printableServerTimeZone)

    /**
     * A local time that falls in a daylight-saving gap is moved forward by the length of the gap.
     * In an overlap, the earlier offset is used.
     */
    @JvmStatic
    fun getZonedDateTimeSystemTimezone(year: Int, month: Int, day: Int, hour: Int, minute: Int): ZonedDateTime = ZonedDateTime.of(LocalDateTime.of(year, month, day, hour, minute), systemTimeZone)

    @JvmStatic
    fun getZonedDateTimeSystemTimezone(localDateTime: LocalDateTime): ZonedDateTime = ZonedDateTime.of(localDateTime, systemTimeZone)

    @JvmStatic
    fun getZonedDateTimeSystemTimezone(instant: Instant): ZonedDateTime = ZonedDateTime.ofInstant(instant, systemTimeZone)

    @JvmStatic
    fun getZonedDateTimeSystemTimezone(epochMilli: Long): ZonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), systemTimeZone)

}
