package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document which accepts only float numbers. Has got 2 limits:
 * maxLengthBeforeDot which defines a maximum number of digits before dot and
 * maxLengthAfterDot which defines a maximum number of digits after dot.
 */
public final class FFloatDocument extends PlainDocument {
	public FFloatDocument() {
		this(10, 3, false);
	}

	public FFloatDocument(int maxLengthBeforeDot, int maxLengthAfterDot) {
		this(maxLengthBeforeDot, maxLengthAfterDot, false);
	}

	/**
	 * Creates a float document which has got 2 limits: maxLengthBeforeDot - a
	 * maximum length (number of digits) before dot and maxLengthAfterDot - a
	 * maximum count of digits after dot. If allowMinus parameter is true, then
	 * stands for negative values too.
	 */
	public FFloatDocument(int maxLengthBeforeDot, int maxLengthAfterDot, boolean allowMinus) {
		this.maxLengthBeforeDot = maxLengthBeforeDot;
		this.maxLengthAfterDot = maxLengthAfterDot;
		this.minusAllowed = allowMinus;
	}

	/**
	 * Sets max length before dot .( like this:XXXX.)
	 * @param maxLength new maxLength
	 */
	public void setMaxLength(int maxLength) {
		this.maxLengthBeforeDot = maxLength;
	}

	/**
	 * Returns max length
	 * @return int length
	 */
	public int getMaxLength() {
		return maxLengthBeforeDot;
	}

	/**
	 * Returns a float value cut to the given number of digits after dot
	 * @param value value to limit
	 * @param maxDecimals maximum count of digits after first dot
	 * @return value as a string
	 */
	public static String cut(float value, int maxDecimals) {
		// Cuts digits after the dot without rounding, and drops the fraction when all kept digits
		// are zero, e.g. cut(2.50f, 0) gives "2" and cut(1.2345f, 2) gives "1.23".
		String toReturn;
		// keeping float value in String might display it in scientific notation,
		// and we need it in plain notation
		if (Math.abs(value) < 0.001f && value != 0) {
			String temp = Float.toString(Math.abs(value) * 10000);
			int pos = temp.indexOf('.');
			if (pos != -1) {
				StringBuilder sb = new StringBuilder(temp);
				sb.deleteCharAt(pos);
				temp = sb.toString();
			}
			toReturn = (value < 0 ? "-" : "") + "0.000" + temp;
		} else {
			toReturn = Float.toString(value);
		}
		int dotPos = toReturn.indexOf(".");
		if (dotPos != -1) {
			int length = toReturn.length() - (dotPos + 1);
			if (length > maxDecimals) {
				length = maxDecimals;
			}
			toReturn = toReturn.substring(0, dotPos + 1 + length);
			boolean hasOnlyZeros = true;
			for(int i = dotPos + 1; i < dotPos + 1 + length; i++) {
				if (toReturn.charAt(i) != '0') {
					hasOnlyZeros = false;
				}
			}
			if (hasOnlyZeros) {
				toReturn = toReturn.substring(0, dotPos);
			}
		}
		return toReturn;
	}

	/**
	 * Inserts the string only if the resulting text is a valid number within
	 * the limits.
	 *
	 * @param offset insertion offset
	 * @param str to insert
	 * @param attr attributes
	 * @throws javax.swing.text.BadLocationException if offset invalid
	 */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		// Blank or whitespace-only input is silently dropped.
		if (str == null || str.trim().length() <= 0) {
			return;
		}
		int dotPos = str.indexOf(".");
		// Digits beyond the allowed fraction length are cut from the inserted text itself before
		// it is validated.
		if (dotPos != -1 && (str.length() - (dotPos + 1)) > maxLengthAfterDot) {
			str = str.substring(0, dotPos + maxLengthAfterDot + 1);
		}
		// The text as it would be after the insert is checked; any failing check drops the insert
		// without an error.
		String txt = new StringBuilder(getText(0, getLength())).insert(offset, str).toString();
		int len = txt.length();
		int dot = txt.indexOf(".");
		if (dot != -1) {
			int minus = 0;
			if (len > 0 && txt.charAt(0) == '-') {
				minus = 1;
			}
			// A leading minus does not count toward the integer digit limit, e.g. with limit 3,
			// "-123." is accepted.
			if (maxLengthBeforeDot + minus < dot) {
				return;
			}
			if (dot != txt.lastIndexOf(".")) {
				return;
			}
			// A dot right after a leading minus, as in "-.5", is rejected.
			if (dot == 1) {
				char firstChar = txt.charAt(0);
				if (firstChar == '-') {
					return;
				}
			}
			if ((len - (dot + 1)) > maxLengthAfterDot) {
				return;
			}
		} else {
			int minus = 0;
			if (len > 0 && txt.charAt(0) == '-') {
				minus = 1;
			}
			if (len > maxLengthBeforeDot + minus) {
				return;
			}
		}
		int start = 0;
		// When minus is allowed, only the first character may be '-'; otherwise every character
		// must be a digit or the dot.
		if (minusAllowed) {
			char cc = txt.charAt(start);
			if (!(Character.isDigit(cc) || (cc == '-'))) {
				return;
			}
			start = 1;
		}
		for (int i = start; i < len; i++) {
			if (!Character.isDigit(txt.charAt(i)) && (txt.charAt(i) != '.')) {
				return;
			}
		}
		super.insertString(offset, str, attr);
	}

	private boolean minusAllowed;
	private int maxLengthBeforeDot;
	private int maxLengthAfterDot;
}
