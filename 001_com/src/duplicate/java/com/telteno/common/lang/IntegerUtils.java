/*
 * Parses int values from strings or byte ranges and throws the checked FNumberFormatException on
 * any failure. Whole-string forms wrap Integer.parseInt and copy the JDK message, cause and
 * localized text. Range forms check their arguments and run a hand-written parser, and skipSpaces
 * forms trim the range first and then delegate. The range parser accepts an optional leading '-'
 * but no '+', and isParsable reports success as a boolean.
 */
package com.telteno.common.lang;

public final class IntegerUtils {

	// == Parsing Integer from a String

	public static int parseInt(String s) throws FNumberFormatException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			// Keeps the JDK message, the original exception and its localized text, so they stay
			// available to callers of the checked type.
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	public static int parseInt(String s, int radix) throws FNumberFormatException {
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	public static int parseInt(String s, boolean skipSpaces) throws FNumberFormatException {
		return parseInt(s, 10, skipSpaces);
	}

	public static int parseInt(String s, int radix, boolean skipSpaces) throws FNumberFormatException {
		// s is read before any null check, so null here throws NullPointerException rather than
		// FNumberFormatException.
		return parseInt(s, 0, s.length(), radix, skipSpaces);
	}

	public static int parseInt(String s, int start, int end, boolean skipSpaces) throws FNumberFormatException {
		return parseInt(s, start, end, 10, skipSpaces);
	}

	public static int parseInt(String s, int start, int end, int radix, boolean skipSpaces)	throws FNumberFormatException {
		// Bounds are checked here as well because the trimming loops index s before the delegate
		// checks anything.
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
				throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
			}
			// Drops every char at or below ' ' (space and control characters) from both ends; for
			// example, "  42 " with range 0..5 becomes 2..4. An all-blank range ends up empty and
			// is rejected by the delegate.
			while (start < end && s.charAt(start) <= ' ') {
				start++;
			}
			while (end > start && s.charAt(end-1) <= ' ') {
				end--;
			}
		}
		return parseInt(s, start, end, radix);
	}

	public static int parseInt(String s, int start, int end) throws FNumberFormatException {
		return parseInt(s, start, end, 10);
	}

	public static int parseInt(String s, int start, int end, int radix) throws FNumberFormatException {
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
			throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
		}
		if (radix < Character.MIN_RADIX) {
			throw new FNumberFormatException("radix " + radix + " less than Character.MIN_RADIX");
		}
		if (radix > Character.MAX_RADIX) {
			throw new FNumberFormatException("radix " + radix + " greater than Character.MAX_RADIX");
		}

		// Digits are accumulated as a negative number because Integer.MIN_VALUE has no positive
		// counterpart. limit is the most negative value allowed, and multmin is the most negative
		// value that can still be multiplied by radix without overflow.
		int result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		int limit;
		int multmin;
		int digit;

		if (max > start) {
			if (s.charAt(start) == '-') {
				negative = true;
				limit = Integer.MIN_VALUE;
				i++;
			} else {
				limit = -Integer.MAX_VALUE;
			}
			multmin = limit / radix;
			if (i < max) {
				// A '+' sign gets no special handling and fails here as a non-digit;
				// Character.digit also accepts non-ASCII Unicode digits.
				digit = Character.digit(s.charAt(i++), radix);
				if (digit < 0) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result = -digit;
			}
			while (i < max) {
				digit = Character.digit(s.charAt(i++), radix);
				if (digit < 0) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				// Overflow is caught before it happens: result < multmin means result*radix would
				// pass limit, and result < limit+digit means subtracting digit would. For
				// "2147483648", result is -2147483640 after the multiply and limit+digit is
				// -2147483639, so it throws. For "-2147483648", limit+digit is -2147483640, so it
				// passes.
				if (result < multmin) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result *= radix;
				if (result < limit + digit) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result -= digit;
			}
			if (negative){
				// A lone "-" leaves i at start+1 and is rejected.
				if (i > start + 1) {
					return result;
				} else {
					throw new FNumberFormatException(s.substring(start, end));
				}
			} else {
				return -result;
			}
		} else {
			// An empty range throws, with an empty string as the message.
			throw new FNumberFormatException(s.substring(start, end));
		}
	}

	public static int parseInt(byte[] s, int start, int end, int radix)	throws FNumberFormatException {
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
			throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
		}
		if (radix < Character.MIN_RADIX) {
			throw new FNumberFormatException("radix " + radix + " less than Character.MIN_RADIX");
		}
		if (radix > Character.MAX_RADIX) {
			throw new FNumberFormatException("radix " + radix + " greater than Character.MAX_RADIX");
		}

		int result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		int limit;
		int multmin;
		int digit;

		if (max > start) {
			// Uses the same algorithm as the String form, reading each byte as a char.
			if (s[start] == (byte)'-') {
				negative = true;
				limit = Integer.MIN_VALUE;
				i++;
			} else {
				limit = -Integer.MAX_VALUE;
			}
			multmin = limit / radix;
			if (i < max) {
				digit = Character.digit((char)s[i++], radix);
				if (digit < 0) {
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				}
				result = -digit;
			}
			while (i < max) {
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
			if (negative){
				if (i > start + 1) {
					return result;
				} else {
					throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				}
			} else {
				return -result;
			}
		} else {
			throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
		}
	}

	public static int parseInt(byte[] s, int start, int end, int radix, boolean skipSpaces) throws FNumberFormatException {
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
				throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
			}
			// Bytes are signed, so bytes of 0x80 and above compare as negative and are trimmed
			// along with spaces and control bytes.
			while (start < end && s[start] <= ' ') {
				start++;
			}
			while (end > start && s[end-1] <= ' ') {
				end--;
			}
		}
		return parseInt(s, start, end, radix);
	}

	public static boolean isParsable(String s) {
		return isParsable(s, 10);
	}

	public static boolean isParsable(String s, int radix) {
		try {
			// Goes through Integer.parseInt, so a leading '+' is accepted. A null s or a bad radix
			// yields false because the JDK reports both as NumberFormatException.
			parseInt(s, radix);
			return true;
		} catch (FNumberFormatException ex) {
			return false;
		}
	}

	// == Implementation

	private IntegerUtils() {
	}

} // IntegerUtils
