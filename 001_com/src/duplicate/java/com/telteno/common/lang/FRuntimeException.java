/*
 * Unchecked counterpart of FException that stores an optional localized message, which
 * getLocalizedMessage prefers over the plain one.
 */
package com.telteno.common.lang;

public class FRuntimeException extends RuntimeException {

	// == Fields

	private final String localizedMessage;

	// == Ctors

	public FRuntimeException() {
		localizedMessage = null;
	}

	public FRuntimeException(String message) {
		super(message);
		localizedMessage = null;
	}

	public FRuntimeException(String message, Throwable cause) {
		super(message, cause);
		localizedMessage = null;
	}

	public FRuntimeException(Throwable cause) {
		// Copies the cause's message and localized text; a null cause gives nulls.
		this(cause == null? null: cause.getMessage(),
			 cause,
			 cause == null? null: cause.getLocalizedMessage());
	}

	public FRuntimeException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	public FRuntimeException(String message, Throwable cause, String localizedMessage)	{
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	public FRuntimeException(Throwable cause, String localizedMessage) {
		// Unlike the cause-only constructor, RuntimeException(cause) sets the message to
		// cause.toString(), not cause.getMessage(), while the localized text comes from the
		// argument.
		super(cause);
		this.localizedMessage = localizedMessage;
	}

	// == Methods overriding RuntimeException

	public String getLocalizedMessage() {
		if (localizedMessage != null) {
			return localizedMessage;
		}
		return super.getLocalizedMessage();
	}

} // FRuntimeException
