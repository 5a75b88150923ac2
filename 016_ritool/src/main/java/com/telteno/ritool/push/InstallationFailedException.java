/*
 * Checked failure of an installation step, carrying a wrapped cause, or a plain message with a
 * localized one for display, or all three.
 */
package com.telteno.ritool.push;

import com.telteno.common.lang.FException;

/**
 * Thrown to indicate that some step failed during the installation.
 */
public final class InstallationFailedException extends FException {
    public InstallationFailedException(Throwable cause) {
        super(cause);
    }

    public InstallationFailedException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    public InstallationFailedException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
