package com.telteno.ritool.winapi;

import com.telteno.common.lang.FException;

/**
 * Thrown when an operation on a remote Windows host fails.
 */
public final class WindowsHostException extends FException {
    public WindowsHostException(String message) {
        super(message);
    }

    /**
     * The cause form keeps the lower-level failure chained.
     */
    public WindowsHostException(String message, Throwable cause) {
        super(message, cause);
    }
}
