/*
 * Checked exception that holds an optional localized message next to the plain one, plus a static
 * helper that picks readable text from any Throwable. Constructors leave the localized text null
 * unless it is given, and the cause-only form copies both texts from the cause.
 */
package com.telteno.common.lang;

import com.telteno.common.util.Resources;

public class FException extends Exception {

	/**
	 * The order is the preferred text, then the other text, then toString, then the unknownError
	 * resource; the first non-empty one wins. A null th throws NullPointerException on the first
	 * call.
	 */
	public static String getMessage(Throwable th, boolean localized) {
		String message;
		if (localized) {
			message = th.getLocalizedMessage();
			if (StringUtils.isNullOrEmpty(message)) {
				message = th.getMessage();
			}

		} else {
			message = th.getMessage();
			if (StringUtils.isNullOrEmpty(message)) {
				message = th.getLocalizedMessage();
			}
		}
		if (StringUtils.isNullOrEmpty(message)) {
			message = th.toString();
		}
		if (StringUtils.isNullOrEmpty(message)) {
			message = Resources.get("unknownError");
		}
		return message;
	}

	// == Fields

	private final String localizedMessage;

	// == Ctors

	public FException() {
		localizedMessage = null;
	}

	public FException(String message) {
		super(message);
		localizedMessage = null;
	}

	public FException(String message, Throwable cause) {
		super(message, cause);
		localizedMessage = null;
	}

	public FException(Throwable cause) {
		// A null cause gives a null message, a null cause and null localized text.
		this(cause == null? null: cause.getMessage(),
			 cause,
			 cause == null? null: cause.getLocalizedMessage());
	}

	public FException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	public FException(String message, Throwable cause, String localizedMessage) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	// == Methods overriding Throwable

	public String getLocalizedMessage() {
		// When the stored text is null, this falls back to Throwable's version, which returns
		// getMessage().
		if (localizedMessage != null) {
			return localizedMessage;
		}
		return super.getLocalizedMessage();
	}

	public String toString() {
		final String className = this.getClass().getName();
		final String message = this.getMessage();
		return message != null? className + ": " + message: className;
	}

} // FException
