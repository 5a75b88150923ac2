/*
 * Checked number-parse failure built on FException, so it carries an optional localized message
 * alongside the detail message and cause.
 */
package com.telteno.common.lang;

public class FNumberFormatException extends FException {

	private static final long serialVersionUID = 267408438629721320L;
	
	public FNumberFormatException() { }

	public FNumberFormatException(String message) {
		super(message);
	}

	public FNumberFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Takes both the detail and the localized message from the cause, or null for each when the
	 * cause is null.
	 */
	public FNumberFormatException(Throwable cause) {
		super(cause);
	}

	public FNumberFormatException(String message, String localizedMessage) {
		super(message, localizedMessage);
	}

	public FNumberFormatException(String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
	}
}
