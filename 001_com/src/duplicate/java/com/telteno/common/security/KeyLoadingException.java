/*
 * Error for failed key reading or parsing, carrying message, cause and localized text.
 */
package com.telteno.common.security;

import com.telteno.common.lang.FException;

public final class KeyLoadingException extends FException
{
    public KeyLoadingException(String message, Throwable ex, String localizedMessage)
    {
        super(message, ex, localizedMessage);
    }
}
