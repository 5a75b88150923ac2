/*
 * Unchecked IllegalArgumentException variant that can carry a localized message separate from the
 * plain one; getLocalizedMessage returns it when set and otherwise the inherited text.
 */
package com.telteno.common.lang;

public final class FIllegalArgumentException extends IllegalArgumentException {

	// == Fields

	private final String localizedMessage;

	// == Ctors

	public FIllegalArgumentException() {
		localizedMessage = null;
	}

	public FIllegalArgumentException(String message) {
		super(message);
		localizedMessage = null;
	}

	public FIllegalArgumentException(String message, Throwable cause) {
		super(message);
		// The cause is set with initCause after super(message), which leaves the cause unset, so
		// this first and only initCause call is allowed.
		initCause(cause);
		localizedMessage = null;
	}

	public FIllegalArgumentException(Throwable cause) {
		super(cause == null? null: cause.getMessage());
		initCause(cause);
		// Copies the cause's localized text; a null cause leaves it null.
		localizedMessage = cause == null? null: cause.getLocalizedMessage();
	}

	public FIllegalArgumentException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	public FIllegalArgumentException(String message, Throwable cause, String localizedMessage) {
		super(message);
		initCause(cause);
		this.localizedMessage = localizedMessage;
	}

	// == Methods overriding Throwable

	public String getLocalizedMessage() {
		if (localizedMessage != null) {
			return localizedMessage;
		}
		return super.getLocalizedMessage();
	}

} // FIllegalArgumentException
