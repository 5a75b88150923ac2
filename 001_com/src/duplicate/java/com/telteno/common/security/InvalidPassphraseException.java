/*
 * Exception type that extends FException; each constructor passes its message, cause and localized
 * message unchanged to the matching superclass constructor.
 */
package com.telteno.common.security;

import com.telteno.common.lang.FException;

public final class InvalidPassphraseException extends FException
{
    public InvalidPassphraseException() { super(); }


    public InvalidPassphraseException(final String message) { super(message); }


    public InvalidPassphraseException(final String message, final Throwable cause)
    {
        super(message, cause);
    }


    public InvalidPassphraseException(final Throwable cause) { super(cause); }


    /**
     * Pairs a default-language message with a localized one, without a cause.
     */
    public InvalidPassphraseException(final String message, final String localizedMessage)
    {
        super(message, localizedMessage);
    }


    public InvalidPassphraseException(final String message, final Throwable cause, final String localizedMessage)
    {
        super(message, cause, localizedMessage);
    }
}
