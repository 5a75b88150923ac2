package com.telteno.common.util;

import com.telteno.common.lang.FException;

/**
 * Exception thrown when the ini file parsing is canceled by either callback or
 * parser implementation.
 *
 */
public final class IniFileParsingCanceledException extends FException
{
    /**
     * Thrown by an IniFileBuilder callback to stop parsing; the parser lets it propagate to its
     * caller.
     */
    private static final long serialVersionUID = 2026784298244713268L;

    /** {@inheritDoc} */
    public IniFileParsingCanceledException(Throwable cause)
    {
        super(cause);
    }

    /** {@inheritDoc} */
    public IniFileParsingCanceledException(String message)
    {
        super(message);
    }

    /** {@inheritDoc} */
    public IniFileParsingCanceledException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** {@inheritDoc} */
    public IniFileParsingCanceledException(String message, String localizedMessage)
    {
        // Carries a separate localized message alongside the plain one.
        super(message, localizedMessage);
    }

    /** {@inheritDoc} */
    public IniFileParsingCanceledException(String message, Throwable cause, String localizedMessage)
    {
        super(message, cause, localizedMessage);
    }

}
