/*
 * Ends an application with exit code INVALID_ARGUMENTS, whose value is 103. Each constructor
 * chains down to the three-argument form and fills absent message, cause or localized message with
 * null. No constructor lets callers choose a different exit code.
 */
package com.telteno.common.environment;

public final class InvalidApplicationArgumentsException
        extends ApplicationExecutionException
{
    public InvalidApplicationArgumentsException()
    {
        this(null);
    }

    public InvalidApplicationArgumentsException(String message)
    {
        this(message, (String) null);
    }

    public InvalidApplicationArgumentsException(String message,
                                         String localizedMessage)
    {
        this(message, null, localizedMessage);
    }

    public InvalidApplicationArgumentsException(String message,
                                         Throwable cause,
                                         String localizedMessage)
    {
        super(message, cause, localizedMessage, ExitCode.CommonCode.INVALID_ARGUMENTS);
    }
}
