package com.telteno.common.lang;

public final class FIllegalArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 7837477467147188599L;

    private final String localizedMessage;

	/**
	 * Constructs an FIllegalArgumentException with no
	 * detail message.
	 */
	public FIllegalArgumentException() {
		super();
		this.localizedMessage = null;
	}

	/**
	 * Constructs an FIllegalArgumentException with the
	 * specified detail message.
	 *
	 * @param   message   the detail message.
	 */
	public FIllegalArgumentException(String message) {
		super(message);
		this.localizedMessage = null;
	}

	/**
	 * Constructs a new FIllegalArgumentException with the specified detail message and 
	 * cause.  <p>Note that the detail message associated with
	 * <code>cause</code> is <i>not</i> automatically incorporated in
	 * this runtime exception's detail message.
	 *
	 * @param  message the detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method).
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public FIllegalArgumentException(String message, Throwable cause) {
		// IllegalArgumentException(String, Throwable) would also work. Calling initCause keeps
		// every constructor on the single-argument super form.
		super(message);
		// initCause can run only once. It throws if called again on this instance.
		initCause(cause);
		this.localizedMessage = null;
	}

	/**
	 * Constructs a new FIllegalArgumentException with the
	 * specified cause, a detail message of
	 * <tt>(cause==null ? null : cause.getMessage())</tt> and a localized message of
	 * <tt>(cause==null ? null : cause.getLocalizedMessage())</tt>.
	 * This constructor is useful for FIllegalArgumentException
	 * exceptions that are little more than wrappers for other throwables.
	 *
	 * @param cause the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public FIllegalArgumentException(Throwable cause) {
		// Null-safe, so a null cause yields null messages instead of a NullPointerException.
		super(cause == null ? null : cause.getMessage());
		initCause(cause);
		// Keeps the cause's localized text so getLocalizedMessage() can return it directly.
		this.localizedMessage = cause == null ? null : cause.getLocalizedMessage();
	}

	/**
	 * Constructs an FIllegalArgumentException with the
	 * specified detail message.
	 *
	 * @param   message   the detail message.
	 * @param   localizedMessage   the detail message (which is saved for later retrieval
	 *                    by the {@link #getLocalizedMessage()} method).
     */
	public FIllegalArgumentException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	/**
	 * Constructs a new FIllegalArgumentException with the specified detail message, cause and 
	 * localized message.  <p>Note that the detail message associated with
	 * <code>cause</code> is <i>not</i> automatically incorporated in
	 * this runtime exception's detail message.
	 *
	 * @param  message the detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method).
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 * @param   localizedMessage   the detail message (which is saved for later retrieval
	 *                    by the {@link #getLocalizedMessage()} method).
	 */
	public FIllegalArgumentException(String message, Throwable cause, String localizedMessage) {
		super(message);
		initCause(cause);
		this.localizedMessage = localizedMessage;
	}

	/**
	 * Creates a localized description of this throwable. If a localized
	 * message was provided that one is used, otherwise the default
	 * implementation is used.
	 *
	 * @return The localized description of this
	 *         <code>throwable</code>.
	 * @see     java.util.Locale
	 */
	@Override
	public String getLocalizedMessage() {
		// Null falls back to Throwable's default, which returns the detail message.
		if (localizedMessage != null) {
			return localizedMessage;
		}

		return super.getLocalizedMessage();
	}
}
