package com.telteno.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Time stamp utilities to be used with files.
 */
public final class FileNamingUtils {

	/**
	 * Each field is zero-padded and fixed-width, so the output is always 19 characters, e.g.
	 * 2024_01_05_09_03_07, and names sort by time.
	 */
	private static final String TIMESTAMP_PATTERN = "yyyy_MM_dd_HH_mm_ss";
	private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern(TIMESTAMP_PATTERN);

	/**
	 * Returns length of produced timestamp in {@link #fileNameWithTime(String, String)}
	 */
	public static int timePatternLength() {
		// Matches the output length because every pattern letter produces exactly one digit.
		return TIMESTAMP_PATTERN.length();
	}

	/**
	 * Form file name with current time.
	 * @param prefix - prefix of new file name
	 * @param suffix - suffix of new file name
	 * @return - new file name
	 */
	public static String fileNameWithTime( String prefix, String suffix ) {
		return fileNameWithTime( LocalDateTime.now(), prefix, suffix );
	}
	
	/**
	 * Form file name with specified time
	 * @param time of new file name
	 * @param suffix of new file name
	 * @return new file name
	 */
	public static String fileNameWithTime(LocalDateTime time, String suffix) {
		// Files named this way start with the timestamp, which is the form extractTime expects.
		return fileNameWithTime(time, "", suffix);
	}

	/**
	 * Form file name with specified time
	 * @param prefix of new file name
	 * @param suffix of new file name
	 * @return new file name
	 */
	public static String fileNameWithTime( LocalDateTime time, String prefix, String suffix ) {
		return prefix + time.format( TIMESTAMP_FORMAT ) + suffix;
	}

	/**
	 * Extract time from file name
	 * @param fileName - name of file with format, given by {@link #fileNameWithTime}
	 * @return {@link LocalDateTime} extracted from provided file name, null if name can not be parsed
	 */
	public static LocalDateTime extractTime( String fileName ) {
		try {
			// Only a leading timestamp is parsed; names with a prefix return null. A null name
			// throws NullPointerException.
			if ( fileName.length() < TIMESTAMP_PATTERN.length() ) {
				return null;
			}
			// Only the first 19 characters are read, so any suffix is ignored.
			return LocalDateTime.parse( fileName.substring( 0, TIMESTAMP_PATTERN.length() ), TIMESTAMP_FORMAT );
		} catch ( DateTimeParseException e ) {
			return null;
		}
	}

	private FileNamingUtils() {}

}
