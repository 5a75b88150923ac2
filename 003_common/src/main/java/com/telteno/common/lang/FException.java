package com.telteno.common.lang;

import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.Resources;

/**
 * See Exception for description.
 */
public class FException extends Exception {
    private static final long serialVersionUID = -7495034687839653332L;

    private final String localizedMessage;

	/**
	 * Falls back in order: the preferred message kind, the other kind, toString(), then the
	 * "unknownError" resource. An empty string counts as missing at every step.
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

	/**
	 * Creates a new FException with the specified detail message and 
	 * cause. No localized message is set.
	 *
	 * @param  message the detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method).
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public FException(String message, Throwable cause) {
		super(message, cause);
		this.localizedMessage = null;
	}

	/**
	 * Creates a new FException with the specified cause, a
	 * detail message of <tt>(cause==null ? null : cause.getMessage())</tt>
	 * and a localized message of
	 * <tt>(cause==null ? null : cause.getLocalizedMessage())</tt>.
	 * This constructor is useful for FExceptions
	 * that are little more than wrappers for other throwables.
     *
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public FException(Throwable cause) {
		// Null-safe so a missing cause leaves both messages null instead of throwing.
		this(cause == null ? null : cause.getMessage(), cause, cause == null ? null : cause.getLocalizedMessage());
	}

	
	/**
	 * Calculates (use exception message as is or get translations) 
	 * and return exception message.
	 * 
	 * @param ex the exception to describe
	 * @param useLocalizedMessage Should translated localized messages be retrieved
	 * @return the first non-blank message found
	 */
	public static String getExceptionMessage(Throwable ex, boolean useLocalizedMessage) {
		String message;
		// The two branches differ only in which message is tried first; each falls back to the
		// other when blank.
		if (useLocalizedMessage) {
			// try localized message first
			message = ex.getLocalizedMessage();
			// Blank includes null, empty and whitespace-only text.
			if (StringUtils.isBlank(message)) {
				message = ex.getMessage();
			}
		} else {
			message = ex.getMessage();
			if (StringUtils.isBlank(message)) {
				message = ex.getLocalizedMessage();
			}
		}
		if (StringUtils.isBlank(message)) {
			// toString is tried before the resource fallback because it always includes the class
			// name. That fallback can therefore only be reached through a subclass toString that
			// returns blank.
			message = ex.toString();
		}
		if (StringUtils.isBlank(message)) {
			message = ResourceUtils.getResourceString("unknownError");
		}
		return message;
	}
	
	/**
	 * Constructs a FException with <code>null</code>
	 * as its error detail message.
	 */
	public FException() {
		super();
		this.localizedMessage = null;
	}

	/**
	 * Constructs a FException with the specified detail message.
	 *
	 * @param   message   the detail message (which is saved for later retrieval
	 *                    by the {@link #getMessage()} method).
	 */
	public FException(String message) {
		super(message);
		this.localizedMessage = null;
	}

	/**
	 * Constructs a new FException with the specified detail message and 
	 * localized detail message.
	 *
	 * @param   message   the detail message (which is saved for later retrieval
	 *                    by the {@link #getMessage()} method).
	 * @param   localizedMessage   the detail message (which is saved for later retrieval
	 *                    by the {@link #getLocalizedMessage()} method).
	 */
	public FException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}
	
	/**
	 * Constructs a new FException with the specified detail message, localized message
	 * and cause.  <p>Note that the detail message associated with
	 * <code>cause</code> is <i>not</i> automatically incorporated in
	 * this exception's detail message.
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
	public FException(String message, Throwable cause, String localizedMessage) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	/**
	 * Creates a localized description of this FException. If a localized
	 * message was provided that one is used, otherwise the default
	 * implementation is used.
	 *
	 * @return The localized description of this
	 *         <code>FException</code>.
	 * @see     java.util.Locale
	 */
	@Override
	public String getLocalizedMessage() {
		// A null field falls through to Throwable's default, which returns getMessage().
		if (localizedMessage != null) {
			return localizedMessage;
		}

		return super.getLocalizedMessage();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String s = getClass().getName();
		String message = getMessage();

		// Mirrors Throwable.toString but uses getMessage() instead of getLocalizedMessage(), so
		// output stays in the untranslated form.
		return (message != null) ? (s + ": " + message) : s;
	}
}
