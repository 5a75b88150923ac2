package com.telteno.common.io;

import java.io.IOException;

/**
 * Variant of {@link IOException} that can carry along a locale sensitive error
 * message. This {@code localizedMessage} is returned when
 * {@code #getLocalizedMessage()} is called.
 *
 * Use {@link #FIOException(String, String)} or
 * {@link #FIOException(String, Throwable, String)} constructors to pass
 * localized message.
 *
 * The original message is internal and intended for developers and the
 * exception logs. Localized message is translated; the idea is to help
 * understanding the context of the exception.
 *
 */
public class FIOException
    extends IOException
{
    private static final long serialVersionUID = -7874394572532858893L;
    /**
     * Kept separate from the detail message held by Throwable; null means getLocalizedMessage
     * defers to the base class.
     */
    private final String localizedMessage;

    /**
     * Creates an exception without message or cause.
     */
    public FIOException()
    {
        localizedMessage = null;
    }

    /**
     * @param message
     *            String containing exception details
     */
    public FIOException(String message)
    {
        super(message);
        this.localizedMessage = null;
    }

    /**
     * @param message
     *            String containing exception details
     * @param cause
     *            Reason for exception
     */
    public FIOException(String message, Throwable cause)
    {
        super(message, cause);
        this.localizedMessage = null;
    }

    /**
     * Takes both the message and the localized message from the cause.
     *
     * @param cause
     *            Reason for exception
     */
    public FIOException(Throwable cause)
    {
        // The message and localized text are both copied from the cause, so callers see the
        // cause's translated text rather than a message built from its toString; with a null
        // cause, every field is null.
        this(cause == null ? null : cause.getMessage(),
                cause,
                cause == null ? null : cause.getLocalizedMessage());
    }

    /**
     * Allows creation with locale sensitive error message. The first parameter
     * with standard english is passed to {@link IOException} as parameter.
     * {@code #getLocalizedMessage()} returns the second parameter.
     *
     * @param message
     *            String containing exception details, normally in English.
     * @param localizedMessage
     *            Localized version of detailed exception data.
     */
    public FIOException(String message, String localizedMessage)
    {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Allows creation with locale sensitive error message. The first parameters
     * with standard english is passed to {@link IOException} as parameter.
     * {@code #getLocalizedMessage()} returns the third parameter.
     *
     * @param message
     *            String containing exception details, normally in English.
     * @param cause
     *            Reason for exception
     * @param localizedMessage
     *            Localized version of detailed exception data.
     */
    public FIOException(String message, Throwable cause, String localizedMessage)
    {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Allows creation with locale sensitive error message. The first parameter
     * is passed to the base class. The second parameter
     * is returned by {@link #getLocalizedMessage()}.
     *
     * @param cause
     *            Reason for exception
     * @param localizedMessage
     *            Localized version of detailed exception data.
     */
    public FIOException(Throwable cause, String localizedMessage)
    {
        // super(cause) makes getMessage return the cause's toString (or null), while
        // getLocalizedMessage returns the given text whenever it is non-null.
        super(cause);
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String getLocalizedMessage()
    {
        // A null localizedMessage is treated as "not set", not as an empty message; an empty
        // string is returned as it stands.
        if (localizedMessage != null)
        {
            return localizedMessage;
        }
        return super.getLocalizedMessage();
    }
}
