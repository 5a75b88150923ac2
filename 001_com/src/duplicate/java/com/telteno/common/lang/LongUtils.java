/*
 * Parses long values from strings or byte ranges and throws the checked FNumberFormatException on
 * failure. The whole-string String forms wrap Long.parseLong. The range and byte forms run a
 * hand-written parser after checking their arguments, and the byte skipSpaces form trims blanks
 * first. Every isParsable overload funnels into one of these parsers and turns an
 * FNumberFormatException into false.
 */
package com.telteno.common.lang;

public final class LongUtils {

	// == Parsing Long from a String

	public static long parseLong(String s) throws FNumberFormatException {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			// Keeps the JDK message, the original exception and its localized text.
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	public static long parseLong(String s, int radix) throws FNumberFormatException {
		try {
			return Long.parseLong(s, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	public static long parseLong(String s, int start, int end) throws FNumberFormatException {
		return parseLong(s, start, end, 10);
	}

	public static long parseLong(String s, int start, int end, int radix) throws FNumberFormatException {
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

		// Works in negative numbers so that Long.MIN_VALUE fits; limit is the bound for the sign
		// seen, and multmin = limit / radix guards the multiply.
		long result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		long limit;
		long multmin;
		int digit;

		if (max > start) {
			// Only '-' is recognised as a sign; '+' fails as a non-digit.
			if (s.charAt(start) == '-') {
				negative = true;
				limit = Long.MIN_VALUE;
				i++;
			} else {
				limit = -Long.MAX_VALUE;
			}
			multmin = limit / radix;
			if (i < max) {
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
				// Worked example with radix 16 on "ff": the first digit gives -15, the next step
				// multiplies to -240 and subtracts to -255, and the positive branch returns 255.
				// Both checks stop overflow before it occurs, so no step wraps around.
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
				// Rejects a bare "-", where i stopped at start+1.
				if (i > start + 1) {
					return result;
				} else {
					throw new FNumberFormatException(s.substring(start, end));
				}
			} else {
				// Negating is safe here because in the positive branch result never goes below
				// -Long.MAX_VALUE.
				return -result;
			}
		} else {
			// An empty range, such as 3..3, throws with an empty message.
			throw new FNumberFormatException(s.substring(start, end));
		}
	}

	public static long parseLong(byte[] s) throws FNumberFormatException {
		return parseLong(s, 10);
	}

	public static long parseLong(byte[] s, int radix) throws FNumberFormatException {
		// Reads s.length before the null check, so a null s throws NullPointerException here.
		return parseLong(s, 0, s.length, radix);
	}

	public static long parseLong(byte[] s, int start, int end, int radix) throws FNumberFormatException {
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
		// Radix must lie in Character.MIN_RADIX..Character.MAX_RADIX, that is 2..36.
		if (radix > Character.MAX_RADIX) {
			throw new FNumberFormatException("radix " + radix + " greater than Character.MAX_RADIX");
		}

		long result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		long limit;
		long multmin;
		int digit;

		if (max > start) {
			// Uses the same parse as the String range form, with each byte widened to char for
			// Character.digit.
			if (s[start] == '-') {
				negative = true;
				limit = Long.MIN_VALUE;
				i++;
			} else {
				limit = -Long.MAX_VALUE;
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

	public static long parseLong(byte[] s, int start, int end, int radix, boolean skipSpaces) throws FNumberFormatException {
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
			// Trims bytes at or below ' '. Because Java bytes are signed, bytes of 0x80 and above
			// also count and are trimmed. Bounds are checked first because these loops index s
			// directly.
			while (start < end && s[start] <= ' ') {
				start++;
			}
			while (end > start && s[end-1] <= ' ') {
				end--;
			}
		}
		return parseLong(s, start, end, radix);
	}

	public static boolean isParsable(String s) {
		return isParsable(s, 10);
	}

	public static boolean isParsable(String s, int radix) {
		// Unlike parseLong(String), this path uses the hand-written parser, so "+5" is not
		// parsable even though parseLong("+5") returns 5. A null s throws NullPointerException
		// from s.length().
		return isParsable(s, 0, s.length(), radix);
	}

	public static boolean isParsable(String s, int start, int end) {
		return isParsable(s, start, end, 10);
	}

	/**
	 * Any FNumberFormatException, including one for bad bounds or a bad radix, becomes false.
	 */
	public static boolean isParsable(String s, int start, int end, int radix) {
		try {
			parseLong(s, start, end, radix);
			return true;
		} catch (FNumberFormatException ex) {
			return false;
		}
	}

	public static boolean isParsable(byte[] s) {
		return isParsable(s, 10);
	}

	public static boolean isParsable(byte[] s, int radix) {
		return isParsable(s, 0, s.length, radix);
	}

	public static boolean isParsable(byte[] s, int start, int end, int radix) {
		// No trimming happens here: " 5" is not parsable unless the five-argument form is called
		// with skipSpaces true.
		return isParsable(s, start, end, radix, false);
	}

	public static boolean isParsable(byte[] s, int start, int end, int radix, boolean skipSpaces) {
		try {
			parseLong(s, start, end, radix, skipSpaces);
			return true;
		} catch (FNumberFormatException ex) {
			return false;
		}
	}

	// == Implementation

	private LongUtils() {
	}

} // LongUtils
