/*
 * Checked error for malformed Base64 input, carrying a default and a localized message.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FException;

public final class Base64FormatException extends FException
{
    Base64FormatException(String message, String localizedMessage)
    {
        super(message, localizedMessage);
    }
}
