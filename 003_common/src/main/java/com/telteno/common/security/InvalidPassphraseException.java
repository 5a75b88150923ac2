/*
 * Exception type for a rejected passphrase. Its constructors pass message, cause and an optional
 * separate localized message straight to the FException base.
 */
package com.telteno.common.security;

import com.telteno.common.lang.FException;

public final class InvalidPassphraseException extends FException {
    private static final long serialVersionUID = 2077631487492140457L;

    public InvalidPassphraseException() {
        super();
    }

    public InvalidPassphraseException(String message) {
        super(message);
    }

    public InvalidPassphraseException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPassphraseException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes a plain message and a separate localized text to the base, with no cause.
     */
    public InvalidPassphraseException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    public InvalidPassphraseException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
