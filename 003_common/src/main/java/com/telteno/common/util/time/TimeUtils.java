package com.telteno.common.util.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

public abstract class TimeUtils {

    /**
     * Converts HTTP-date string to UTC Millis
     *
     * @param httpDate date in HTTP format
     * @return unixTimestamp
     */
    public static long toUtcTimestamp(String httpDate) {
        // Throws DateTimeParseException unless the input is RFC 1123, e.g. "Thu, 25 Feb 2016
        // 15:04:09 GMT".
        final ZonedDateTime time = ZonedDateTime.parse(httpDate, DateTimeFormatter.RFC_1123_DATE_TIME);
        return time.toInstant().toEpochMilli();
    }

  
    /**
     * Format Unix timestamp into HTTP-date format.
     *
     * @param timestamp timestamp in milliseconds
     * @return date in HTTP format (e.g. Thu, 25 Feb 2016 15:04:09 GMT)
     */
    public static String toHttpDate(long timestamp) {
        // The fixed GMT zone makes the output end in GMT whatever the system default zone is.
        final ZonedDateTime gmtTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.of("GMT"));
        return gmtTime.format(DateTimeFormatter.RFC_1123_DATE_TIME);
    }
    
    public static String printHumanReadableDuration(long durationInMillis) {
        return PeriodFormat.getDefault().print(
                removePeriodDetailsIfNeeded(new Period(durationInMillis)));
    }

    /**
     * Drops millis, then seconds, but only while a nonzero field remains. For example 61500 ms
     * becomes 1 minute, 1500 ms becomes 1 second, and 500 ms stays 500 milliseconds.
     */
    static Period removePeriodDetailsIfNeeded(final Period period) {
        Period result = period;
        Period truncated = result.withMillis(0);
        if (isNotEmpty(truncated)) {
            result = truncated;
        }
        truncated = result.withSeconds(0);
        if (isNotEmpty(truncated)) {
            result = truncated;
        }
        return result;
    }

    private static boolean isNotEmpty(final Period period) {
        for (int value : period.getValues()) {
            if (value != 0) {
                return true;
            }
        }
        return false;
    }
}
