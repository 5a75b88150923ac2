/*
 * Checked number-parsing exception, unlike the unchecked NumberFormatException; every constructor
 * forwards to the matching FException one, so localized-message handling is inherited.
 */
package com.telteno.common.lang;

public class FNumberFormatException extends FException {

	// == Ctors

	public FNumberFormatException() {
	}

	public FNumberFormatException(String message) {
		super(message);
	}

	public FNumberFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public FNumberFormatException(Throwable cause) {
		// Copies the message and localized text from the cause.
		super(cause);
	}

	public FNumberFormatException(String message, String localizedMessage) {
		super(message, localizedMessage);
	}

	public FNumberFormatException(String message, Throwable cause, String localizedMessage)	{
		super(message, cause, localizedMessage);
	}

} // FNumberFormatException
