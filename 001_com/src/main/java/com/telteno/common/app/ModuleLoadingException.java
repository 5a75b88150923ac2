package com.telteno.common.app;

import com.telteno.common.lang.FRuntimeException;

/**
 * An exception throwed on getting modules from the context.
 */
public final class ModuleLoadingException extends FRuntimeException {

    /**
     * Creates a new instance with the given <code>cause</code>, message <code>message</code>
     *
     * @param message            a message for trouble shooting
     * @param cause              the cause for this exception
     * @param localizedToStringID the localized message
     */
    public ModuleLoadingException(String message, Throwable cause, String localizedToStringID) {
        // The localized ID is passed through unchanged beside the plain message, so callers can
        // show either a default text or a localized one for the same failure.
        super(message, cause, localizedToStringID);
    }
}
