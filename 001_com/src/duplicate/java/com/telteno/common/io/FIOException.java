package com.telteno.common.io;

import java.io.IOException;

/**
 * An {@link IOException} that can carry a separate localized error
 * description.
 */
public class FIOException extends IOException {

    /**
     * Stays null unless a localized text is given; getLocalizedMessage then falls back to the
     * inherited one.
     */
    private final String localizedMessage;

    /**
     * Constructs an IOException with {@code null} as its error detail
     * message.
     */
    public FIOException() {
        localizedMessage = null;
    }

    /**
     * Constructs an IOException with the specified detail message.
     *
     * @param  message
     *         The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method)
     */
    public FIOException(String message) {
        super(message);
        localizedMessage = null;
    }

    /**
     * Constructs an IOException with the specified detail message
     * and cause.
     *
     * @param  message
     *         The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method)
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).
     */
    public FIOException(String message, Throwable cause) {
        super(message, cause);
        localizedMessage = null;
    }

    /**
     * Constructs an IOException with the specified cause, taking the
     * detail message and the localized message from the cause
     * ({@code null} if the cause is {@code null}).
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).
     */
    public FIOException(Throwable cause) {
        // Both messages are copied from the cause, so one wrapping IOException keeps the cause's
        // own localized text.
        this(cause==null ? null : cause.getMessage(),
                cause,
                cause==null ? null : cause.getLocalizedMessage());
    }

    /**
     * Constructs an IOException with the specified detail message
     * and localized message.
     *
     * @param  message
     *         The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method)
     *
     * @param  localizedMessage
     *         The localized message (which is saved for later retrieval
     *         by the {@link #getLocalizedMessage()} method)
     */
    public FIOException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Constructs an IOException with the specified detail message,
     * cause and localized message.
     *
     * @param  message
     *         The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method)
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).
     *
     * @param  localizedMessage
     *         The localized message (which is saved for later retrieval
     *         by the {@link #getLocalizedMessage()} method)
     */
    public FIOException(String message, Throwable cause, String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Constructs an IOException with the specified cause and localized
     * message.
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).
     *
     * @param  localizedMessage
     *         The localized message (which is saved for later retrieval
     *         by the {@link #getLocalizedMessage()} method)
     */
    public FIOException(Throwable cause, String localizedMessage) {
        // The detail message comes from the cause's toString(), as set by the
        // IOException(Throwable) constructor.
        super(cause);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Returns a localized message describing the exception.
     * Falls back to the default localized message if none is set.
     * @return A localized message describing the exception.
     */
    @Override
    public String getLocalizedMessage() {
        // A given localized text takes priority; otherwise the default applies, which by default
        // returns getMessage().
        if (this.localizedMessage != null) {
            return this.localizedMessage;
        }
        return super.getLocalizedMessage();
    }

}
