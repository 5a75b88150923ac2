package com.telteno.ritool.winapi;

import com.telteno.common.lang.FException;

/**
 * Thrown when the Windows network, its domains or hosts cannot be listed.
 */
public final class WindowsNetworkException extends FException {
    /**
     * Has no cause form, so only the message is carried.
     */
    public WindowsNetworkException(String message) {
        super(message);
    }
}
