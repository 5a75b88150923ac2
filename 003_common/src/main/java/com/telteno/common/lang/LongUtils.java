package com.telteno.common.lang;

import java.util.function.Supplier;

/**
 * Long util APIs.
 */
public abstract class LongUtils {

	/**
	 * See {@link Long#parseLong(String)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed
	 * @return The Long value represented by the string argument.
	 *         
	 * @throws FNumberFormatException
	 * If the <code>String</code> does not contain a parsable
	 *             <code>Long</code>.
	 */
	public static long parseLong(String s) throws FNumberFormatException {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * See {@link Long#parseLong(String, int)}
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed
	 * @param radix
	 *            the radix to be used while parsing <code>s</code>.
	 * @return The Long value represented by the string argument in the
	 *         specified radix.
	 *         
	 * @throws FNumberFormatException
	 *             if the <code>String</code> does not contain a parsable
	 *             <code>Long</code>.
	 */
	public static long parseLong(String s, int radix)
			throws FNumberFormatException {
		try {
			return Long.parseLong(s, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}
	
	/***				
	 * See {@link Long#parseLong(String)} 
	 *
	 * If the <code>String</code> does not contain a parsable
	 *             <code>Long</code>, the value of parameter defaultValue is returned.
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed
	 * @return The Long value represented by the string argument. 
	 *         If the <code>String</code> can not be parsed this method returns
	 *         the parameter defaultValue.
	 *         
	 */
	public static long parseLongIfValid(String s, long defaultValue) {
		try {
			// Unlike parseLong, this catches the raw NumberFormatException, which includes the one
			// thrown for a null s.
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * See {@link Long#parseLong(String)} 
	 *
	 * If the <code>String</code> does not contain a parsable
	 *             <code>Long</code>, the value supplied by defaultValue is returned.
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed
	 * @return The Long value represented by the string argument.
	 *         If the <code>String</code> can not be parsed this method returns
	 *         the value supplied by defaultValue.
	 *         
	 */
	public static long parseLongIfValid(String s, Supplier<Long> defaultValue) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			// The supplier runs only on failure. If it returns null, unboxing throws
			// NullPointerException.
			return defaultValue.get();
		}
	}
	
	public static long parseLong(String s, int start, int end) throws FNumberFormatException {
		return parseLong(s, start, end, 10);
	}
	
	/**
	 * See {@link Long#parseLong(String, int)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed.
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @param radix
	 *            the radix to be used while parsing <code>s</code>. Must be between Character.MIN_RADIX and Character.MAX_RADIX.
	 * 
	 * @return The Long value represented by the string argument in the
	 *         specified radix.
	 *         
	 * @throws FNumberFormatException
	 *             if the <code>String</code> does not contain a parsable
	 *             <code>Long</code> within range [start, end), or if radix is out of range.
	 *             
	 */
	public static long parseLong(String s, int start, int end, int radix) throws FNumberFormatException {
		if (s == null) {
			throw new  FNumberFormatException("null");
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

		long result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		long limit;
		long multmin;
		int digit;

		// The value is built negatively so that Long.MIN_VALUE parses without overflow.
		if (max > start) {
		    if (s.charAt(start) == '-') {
				negative = true;
				limit = Long.MIN_VALUE;
				i++;
		    } else {
			limit = -Long.MAX_VALUE;
		    }
		    // For a positive value in radix 10, multmin is -922337203685477580.
		    multmin = limit / radix;
		    if (i < max) {
				digit = Character.digit(s.charAt(i++),radix);
				if (digit < 0) {
				    throw new FNumberFormatException(s.substring(start, end));
				} else {
				    result = -digit;
				}
		    }
		    while (i < max) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit(s.charAt(i++),radix);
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
				// "9223372036854775808" fails here.
				if (result < limit + digit) {
					throw new FNumberFormatException(s.substring(start, end));
				}
				result -= digit;
		    }
		} else {
		    throw new FNumberFormatException(s.substring(start, end));
		}
		if (negative) {
		    // If i moved only past the '-', no digit followed it.
		    if (i > start + 1) {
			return result;
		    } else {
		    	/* Only got "-" */
			throw new FNumberFormatException(s.substring(start, end));
		    }
		} else {
		    // Negating is safe because a non-negative value's result never drops below -MAX_VALUE.
		    return -result;
		}
	}
	
	public static long parseLong(byte[] s, int start, int end, int radix) throws FNumberFormatException {
		if (s == null) {
			throw new  FNumberFormatException("null");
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

		long result = 0;
		boolean negative = false;
		int i = start;
		int max = end;
		long limit;
		long multmin;
		int digit;

		if (max > start) {
		    // The sign byte is compared to '-' by value, so only ASCII 0x2D marks a negative
		    // number.
		    if (s[start] == '-') {
				negative = true;
				limit = Long.MIN_VALUE;
				i++;
		    } else {
			limit = -Long.MAX_VALUE;
		    }
		    multmin = limit / radix;
		    if (i < max) {
				// Only ASCII bytes can map to digits. Negative bytes become high chars, which are
				// rejected.
				digit = Character.digit((char)s[i++],radix);
				if (digit < 0) {
				    throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
				} else {
				    result = -digit;
				}
		    }
		    while (i < max) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit((char)s[i++],radix);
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
		    } else {
		    	/* Only got "-" */
			throw new FNumberFormatException(StringUtils.getAsciiString(s, start, end - start));
		    }
		} else {
		    return -result;
		}
	}
	
	/**
	 * Parses the ASCII bytes in range [start, end) as a <code>long</code>,
	 * optionally skipping leading and trailing spaces.
	 */	
	public static long parseLong(byte[] s, int start, int end, int radix, boolean skipSpaces)
	throws FNumberFormatException {
		// Bounds are validated here only because trimming indexes into s. Otherwise the
		// four-argument overload checks them.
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
			// Bytes at or below ' ' are trimmed, including signed bytes 0x80 to 0xFF, which are
			// negative.
			while (start < end && s[start] <= ' ')
				start++;
			while (end > start && s[end - 1] <= ' ')
				end--;
		}
		return parseLong(s, start, end, radix);
	}
	
	/**
	 * See {@link Long#parseLong(String)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed.
	 * 
	 * @return boolean
	 *             if the <code>String</code> does contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(String s) {
		return isParsable(s, 10);
	}
	
	/**
	 * See {@link Long#parseLong(String, int)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed.
	 * 
	 * @return boolean
	 *             if the <code>String</code> does contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(String s, int radix) {
		// A null s throws NullPointerException here instead of returning false.
		return isParsable(s, 0, s.length(), radix);
	}

	/**
	 * See {@link #parseLong(String, int, int)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed.
	 *        
	 * @return boolean
	 *             if the <code>String</code> does contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(String s, int start, int end) {
		return isParsable(s, start, end, 10);
	}

	/**
	 * See {@link #parseLong(String, int, int, int)} 
	 * 
	 * @param s
	 *            the <code>String</code> containing the <code>Long</code>
	 *            representation to be parsed.
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @return boolean
	 *             if the <code>String</code> does contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(String s, int start, int end, int radix) {
		// Only FNumberFormatException is caught. Every bounds, radix and null check in parseLong
		// reports through it, so those cases return false.
		try {
			parseLong(s, start, end, radix);
			return true;
		} catch (FNumberFormatException ex) {
			return false;
		}
	}

	/**
	 * See {@link #parseLong(byte[], int, int, int)} 
	 * 
	 * @param s
	 *            the bytes containing the <code>Long</code>
	 *            representation to be parsed.
	 * 
	 * @return boolean
	 *             if the bytes do contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(byte[] s) {
		return isParsable(s, 10);
	}
	
	/**
	 * See {@link #parseLong(byte[], int, int, int)} 
	 * 
	 * @param s
	 *            the bytes containing the <code>Long</code>
	 *            representation to be parsed.
	 * 
	 * @return boolean
	 *             if the bytes do contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(byte[] s, int radix) {
		// A null array throws NullPointerException here instead of returning false.
		return isParsable(s, 0, s.length, radix);
	}

	/**
	 * See {@link #parseLong(byte[], int, int, int)} 
	 * 
	 * @param s
	 *            the bytes containing the <code>Long</code>
	 *            representation to be parsed.
	 *            
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @return boolean
	 *             if the bytes do contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(byte[] s, int start, int end, int radix) {
		return isParsable(s, start, end, radix, false);
	}

	/**
	 * See {@link #parseLong(byte[], int, int, int, boolean)} 
	 * 
	 * @param s
	 *            the bytes containing the <code>Long</code>
	 *            representation to be parsed.
	 *           
	 * @param start
	 *            the start index.
	 * @param end
	 *            the end index.
	 * @return boolean
	 *             if the bytes do contain a parsable
	 *             <code>Long</code>
	 *         
	 */	
	public static boolean isParsable(byte[] s, int start, int end, int radix, boolean skipSpaces) {
		try {
			// With skipSpaces false, no trimming happens, so surrounding spaces make this return
			// false.
			parseLong(s, start, end, radix, skipSpaces);
			return true;
		} catch (FNumberFormatException ex) {
			return false;
		}
	}
}
