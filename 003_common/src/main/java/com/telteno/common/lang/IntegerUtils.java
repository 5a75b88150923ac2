package com.telteno.common.lang;

/**
 * Integer util APIs.
 */
public abstract class IntegerUtils {

	public static int parseInt(String s) throws FNumberFormatException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			// Wraps the unchecked NumberFormatException into the checked FNumberFormatException
			// and keeps both of its messages.
			throw new FNumberFormatException(ex.getMessage(), ex,
					ex.getLocalizedMessage());
		}
	}

	/**
	 * See {@link Integer#parseInt(String, int)}
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>int</code>
	 *            representation to be parsed
	 * @param radix
	 *            the radix to be used while parsing <code>s</code>.
	 * @return The integer value represented by the string argument in the
	 *         specified radix.
	 * @throws FNumberFormatException
	 *             if the <code>String</code> does not contain a parsable
	 *             <code>int</code>.
	 */
	public static int parseInt(String s, int radix)
			throws FNumberFormatException {
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex,
					ex.getLocalizedMessage());
		}
	}
	
	public static int parseInt(String s, boolean skipSpaces)
			throws FNumberFormatException {
		return parseInt(s, 10, skipSpaces);
	}

	public static int parseInt(String s, int radix, boolean skipSpaces)
			throws FNumberFormatException {		
		// A null s throws NullPointerException here, before any FNumberFormatException check runs.
		return parseInt(s, 0, s.length(), radix, skipSpaces);
	}
	
	public static int parseInt(String s, int start, int end, boolean skipSpaces)
	throws FNumberFormatException {
		return parseInt(s, start, end, 10, skipSpaces);
	}

	public static int parseInt(String s, int start, int end, int radix, boolean skipSpaces)
	throws FNumberFormatException {
		// Bounds are validated here only because the trimming loops index into s. Without
		// skipSpaces, the four-argument overload does the checks.
		if (skipSpaces) {
			if (s == null) {
				throw new FNumberFormatException("null");
			}
			if (start < 0) {
				throw new FNumberFormatException("Index is out of range: " + start);
			}
			if (end > s.length()) {
				throw new FNumberFormatException("Index is out of range: " + end);
			}
			if (start > end) {
				throw new FNumberFormatException("Start is greater than end: "
						+ start + ".." + end);
			}
			// Every character at or below ' ' counts as space, so control characters such as tab
			// and newline are trimmed too. For example, " \t42\n" parses as 42.
			while (start < end && s.charAt(start) <= ' ')
				start++;
			// end stays at or above start, so an all-space range becomes empty and then fails as
			// unparsable.
			while (end > start && s.charAt(end - 1) <= ' ')
				end--;
		}
		return parseInt(s, start, end, radix);
	}
	
	public static int parseInt(String s, int start, int end)
			throws FNumberFormatException {
		return parseInt(s, start, end, 10);
	}

		
	/**
	 * See {@link Integer#parseInt(String, int)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>int</code>
	 *            representation to be parsed.
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @param radix
	 *            the radix to be used while parsing <code>s</code>. Must be between Character.MIN_RADIX and Character.MAX_RADIX.
	 * 
	 * @return The integer value represented by the string argument in the
	 *         specified radix.
	 *         
	 * @throws FNumberFormatException
	 *             if the <code>String</code> does not contain a parsable
	 *             <code>int</code> within range [start, end), or if radix is out of range.
	 */
	public static int parseInt(String s, int start, int end, int radix)
			throws FNumberFormatException {
		if (s == null) {
			throw new FNumberFormatException("null");
		}
		if (start < 0) {
			throw new FNumberFormatException("Index is out of range: " + start);
		}
		if (end > s.length()) {
			throw new FNumberFormatException("Index is out of range: " + end);
		}
		if (start > end) {
			throw new FNumberFormatException("Start is greater than end: "
					+ start + ".." + end);
		}

		if (radix < Character.MIN_RADIX) {
			throw new FNumberFormatException("radix " + radix
					+ " less than Character.MIN_RADIX");
		}

		if (radix > Character.MAX_RADIX) {
			throw new FNumberFormatException("radix " + radix
					+ " greater than Character.MAX_RADIX");
		}
		
		// The value is built as a negative number because the negative range is one larger. This
		// lets Integer.MIN_VALUE parse without overflow.
		int result = 0;
		boolean negative = false;
		int i = start, multmin, digit;
		int limit;

		if (end > start) {
			// Only a leading '-' is recognised. A '+' sign fails as a non-digit.
			if (s.charAt(start) == '-') {
				negative = true;
				// For a negative value, the lowest allowed result is MIN_VALUE itself.
				limit = Integer.MIN_VALUE;
				i++;
			} else {
				// For a positive value, the limit is -MAX_VALUE, since the value is negated at the
				// end.
				limit = -Integer.MAX_VALUE;
			}
			// multmin is the lowest result that can still be multiplied by radix without
			// overflowing. For radix 10 and a positive value, it is -214748364.
			multmin = limit / radix;
			if (i < end) {
				digit = Character.digit(s.charAt(i++), radix);
				if (digit < 0) {
					throw new FNumberFormatException(s.substring(start, end));
				} else {
					result = -digit;
				}
			}
			while (i < end) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit(s.charAt(i++), radix);
				if (digit < 0) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				// Checking before the multiply catches overflow that result *= radix would wrap
				// silently.
				if (result < multmin) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result *= radix;
				// Checks that subtracting the digit stays at or above limit. For example,
				// "2147483648" fails here, since -2147483640 < -2147483647 + 8.
				if (result < limit + digit) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result -= digit;
			}
		} else {
			// An empty range is rejected; the exception message is then the empty substring.
			throw new FNumberFormatException(s.substring(start, end));
		}
		if (negative) {
			// If i moved only past the sign, no digit was read.
			if (i > start + 1) {
				return result;
			} else { /* Only got "-" */
				throw new FNumberFormatException(s.substring(start, end));
			}
		} else {
			// Negating is safe because a non-negative value's result never drops below -MAX_VALUE.
			return -result;
		}
	}
	
	public static int parseInt(byte[] s, int start, int end, int radix)
	throws FNumberFormatException {
		if (s == null) {
			throw new FNumberFormatException("null");
		}
		if (start < 0) {
			throw new FNumberFormatException("Index is out of range: " + start);
		}
		if (end > s.length) {
			throw new FNumberFormatException("Index is out of range: " + end);
		}
		if (start > end) {
			throw new FNumberFormatException("Start is greater than end: "
					+ start + ".." + end);
		}

		if (radix < Character.MIN_RADIX) {
			throw new FNumberFormatException("radix " + radix
					+ " less than Character.MIN_RADIX");
		}

		if (radix > Character.MAX_RADIX) {
			throw new FNumberFormatException("radix " + radix
					+ " greater than Character.MAX_RADIX");
		}
		
		int result = 0;
		boolean negative = false;
		int i = start, multmin, digit;
		int limit;

		if (end > start) {
			if (s[start] == '-') {
				negative = true;
				limit = Integer.MIN_VALUE;
				i++;
			} else {
				limit = -Integer.MAX_VALUE;
			}
			multmin = limit / radix;
			if (i < end) {
				// Bytes are cast to char, so only ASCII digits and letters give a digit. Negative
				// bytes map to high chars, which are not valid digits.
				digit = Character.digit((char)s[i++], radix);
				if (digit < 0) {
					// The error message decodes the range as ASCII for display.
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				} else {
					result = -digit;
				}
			}
			while (i < end) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit((char)s[i++], radix);
				if (digit < 0) {
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				}
				if (result < multmin) {
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				}
				result *= radix;
				if (result < limit + digit) {
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				}
				result -= digit;
			}
		} else {
			throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
		}
		if (negative) {
			if (i > start + 1) {
				return result;
			} else { /* Only got "-" */
				throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
			}
		} else {
			return -result;
		}
	}

	/**
	 * Parses the ASCII bytes in range [start, end) as an <code>int</code>.
	 * 
	 * @param s
	 *            the bytes containing the <code>int</code>
	 *            representation to be parsed
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @param radix
	 *            the radix to be used while parsing <code>s</code>.
	 * @param skipSpaces skip leading and trailing spaces
	 * @return The integer value represented by the bytes in the
	 *         specified radix.
	 * @throws FNumberFormatException
	 *             if the bytes do not contain a parsable
	 *             <code>int</code>.
	 */
	public static int parseInt(byte[] s, int start, int end, int radix, boolean skipSpaces)
			throws FNumberFormatException {			
			if (skipSpaces) {
				if (s == null) {
					throw new FNumberFormatException("null");
				}
				if (start < 0) {
					throw new FNumberFormatException("Index is out of range: " + start);
				}
				if (end > s.length) {
					throw new FNumberFormatException("Index is out of range: " + end);
				}
				if (start > end) {
					throw new FNumberFormatException("Start is greater than end: "
							+ start + ".." + end);
				}
				// Bytes are signed, so values 0x80 to 0xFF are negative and also count as space
				// here and get trimmed.
				while (start < end && s[start] <= ' ')
					start++;
				while (end > start && s[end - 1] <= ' ')
					end--;
			}
			return parseInt(s, start, end, radix);
	}
	
	/**
	 * Parses a string as an integer, returning a default value if parse fails.
	 * Otherwise, returns the parsed integer.
	 *
	 * @param integer
	 *            The string to parse
	 * @param defaultValue
	 *            Value to be returned if the string does not contain a valid
	 *            integer.
	 * @return The parsed integer
	 */
	public static int parseIntIfValid(String integer, int defaultValue) {
		try {
			// The parse is strict, so surrounding spaces make it fail and return the default.
			return parseInt(integer);
		} catch (FNumberFormatException e) {
			return defaultValue;
		}
	}
	

	/**
	 * Parses a string as an integer, returning a default value if parse fails.
	 * Otherwise, returns the parsed integer.
	 *
	 * @param integer
	 *            The string to parse
	 * @param radix
	 *            The radix of the string to parse as an integer
	 * @param defaultValue
	 *            Value to be returned if the string does not contain a valid
	 *            integer.
	 * @return The parsed integer
	 */
	public static int parseIntIfValid(String integer, int radix,
			int defaultValue) {
		try {
			return parseInt(integer, radix);
		} catch (FNumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Parses a string as an integer, returning a default value if parse fails.
	 * Otherwise, if parsed value is positive, returns the parsed integer, otherwise returns the default value.
	 *
	 * @param stringValue The string to parse
	 * @param defaultValue Value to be returned if the string does not contain a 
	 * valid or positive integer.
	 * @return The parsed integer if it was  positive, otherwise the default value
	 */
	public static int parsePositiveIntIfValid(String stringValue, int defaultValue) {
		int intValue = parseIntIfValid(stringValue, defaultValue);
		// Zero and negative values count as invalid. So a non-positive defaultValue is itself
		// returned when the input is invalid.
		return intValue >= 1 ? intValue : defaultValue;
	}

	/**
	 * Checks that string contains a valid integer.
	 *
	 * @param integer
	 *            The string to parse
	 * @return boolean
	 */
	public static boolean isValidInt(String integer) {
		try {
			parseInt(integer);
			return true;
		} catch (FNumberFormatException e) {
			return false;
		}
	}

	/**
	 * Reads a big-endian <code>int</code> from the start of the array.
	 * 
	 * @throws NumberFormatException if there are less than 4 bytes
	 */
	public static int bigEndianToInt(byte[] bytes) {
		return bigEndianToInt(bytes, 0);
	}
	
	/**
	 * Reads a big-endian <code>int</code> from the array at the given offset.
	 * 
	 * @throws NumberFormatException if there are less than 4 bytes from the offset
	 */
	public static int bigEndianToInt(byte[] bytes, int offset) {
		// Written as offset + 4 > length. A negative offset still passes this check and then fails
		// on the array access.
		if (offset + 4 > bytes.length) {
			throw new NumberFormatException(offset + " + 4 > " + bytes.length);
		}
		// The & 0xFF mask stops sign extension, so a byte 0x80 contributes 128, not -128.
		int b0 = bytes[offset] & 0xFF;
		int b1 = bytes[offset + 1] & 0xFF;
		int b2 = bytes[offset + 2] & 0xFF;
		int b3 = bytes[offset + 3] & 0xFF;
		// For example, bytes 00 00 01 02 give 258.
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}

	public static byte[] intToBigEndian(int i) {
		byte[] result = new byte[4];
		IntegerUtils.intToBigEndian(i, result);
		return result;
	}

	public static void intToBigEndian(int i, byte[] buffer) {
		intToBigEndian(i, buffer, 0);
	}
	/**
	 * Stores {@code i} in the array {@code buffer}, starting at
	 * offset {@code offset}, using big-endian byte order.
	 * 
	 * @throws NullPointerException if {@code buffer} is {@code null}.
	 * @throws ArrayIndexOutOfBoundsException if there's not enough room.
	 */
	public static void intToBigEndian(int i, byte[] buffer, int offset) {
		// The unsigned shift drops the upper bits before the cast, so each byte holds exactly
		// eight bits of i.
		buffer[offset]   = (byte) (i >>> 24);
		buffer[offset + 1]  = (byte) (i >>> 16);
		buffer[offset + 2]  = (byte) (i >>> 8);
		buffer[offset + 3]  = (byte) i; 
	}
}
