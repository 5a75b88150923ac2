/*
 * Signals a key that failed to load; its one constructor takes message, cause and localized text.
 */
package com.telteno.common.security;

import com.telteno.common.lang.FException;

public final class KeyLoadingException extends FException {
    private static final long serialVersionUID = 5268026307970893576L;

    public KeyLoadingException(String message, Throwable ex, String localizedMessage) {
        super(message, ex, localizedMessage);
    }
}
