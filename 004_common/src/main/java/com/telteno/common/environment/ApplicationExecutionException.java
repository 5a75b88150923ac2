/*
 * Lets Application.run end with a chosen process exit code. AppLauncher catches it from run and
 * exits with the code's value, without showing a message to the user. The constructors follow the
 * message, localized-message and cause forms of FException, and each one adds the mandatory exit
 * code.
 */
package com.telteno.common.environment;

import com.telteno.common.lang.FException;

public class ApplicationExecutionException extends FException
{
    public ApplicationExecutionException(ExitCode exitCode)
    {
        this.exitCode = exitCode;
    }

    public ApplicationExecutionException(String message,
                                         ExitCode exitCode)
    {
        super(message);
        this.exitCode = exitCode;
    }

    public ApplicationExecutionException(String message,
                                         String localizedMessage,
                                         ExitCode exitCode)
    {
        super(message, localizedMessage);
        this.exitCode = exitCode;
    }

    public ApplicationExecutionException(String message,
                                         Throwable cause,
                                         String localizedMessage,
                                         ExitCode exitCode)
    {
        super(message, cause, localizedMessage);
        this.exitCode = exitCode;
    }


    public ExitCode getExitCode()
    {
        return exitCode;
    }

    /**
     * Read by AppLauncher only after run has thrown, to pick the value passed to System.exit.
     */
    private final ExitCode exitCode;
}
