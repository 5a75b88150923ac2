package com.telteno.common.lang;

/**
 * See {@link RuntimeException} for more information.
 */
public class FRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 58115944618183728L;

    /**
     * Null means no explicit localized text, and getLocalizedMessage() then falls back to the
     * default.
     */
    private final String localizedMessage;
    
    public FRuntimeException() {
		super();
		this.localizedMessage = null;
    }
    
    public FRuntimeException(String message) {
		super(message);
		this.localizedMessage = null;
    }
    
    public FRuntimeException(String message, Throwable cause) {
		super(message, cause);
		this.localizedMessage = null;
    }
    
    /**
     * Unlike FException(Throwable), the cause's localized message is not copied here.
     */
    public FRuntimeException(Throwable cause) {
		super(cause);
		this.localizedMessage = null;
    }
    
    /**
     * See {@link RuntimeException#RuntimeException(String)} and {@link Throwable#getLocalizedMessage()}
     * 
     * @param message the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getMessage()} method).
     * @param localizedMessage the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getLocalizedMessage()} method).
	 *
     */
    public FRuntimeException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
    }
    
    /**
     * See {@link RuntimeException#RuntimeException(String, Throwable)} and {@link Throwable#getLocalizedMessage()}
     * 
     * @param message the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getMessage()} method).
     * @param cause the cause (which is saved for later retrieval by the
     *         {@link Throwable#getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     * @param localizedMessage the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getLocalizedMessage()} method).
     */
    public FRuntimeException(String message, Throwable cause, String localizedMessage) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
    }
    
    /**
     * See {@link RuntimeException#RuntimeException(Throwable)} and {@link Throwable#getLocalizedMessage()}
     * 
     * @param cause the cause (which is saved for later retrieval by the
     *         {@link Throwable#getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.) 
     * @param localizedMessage the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getLocalizedMessage()} method).
     */
    public FRuntimeException(Throwable cause, String localizedMessage) {
		super(cause);
		this.localizedMessage = localizedMessage;
    }

	/**
	 * Creates a localized description of this throwable. If a localized
	 * message was provided that one is used, otherwise the default
	 * implementation is used.
	 *
	 * @return The localized description of this <code>FRuntimeException</code>.
	 * @see     java.util.Locale
	 */
	@Override
	public String getLocalizedMessage() {
		// Returns the supplied text whenever one was given; otherwise it uses the default.
		if (localizedMessage != null) {
			return localizedMessage;
		}

		return super.getLocalizedMessage();
	}
}
