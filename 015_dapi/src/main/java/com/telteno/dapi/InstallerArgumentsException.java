package com.telteno.dapi;

import com.telteno.common.lang.FException;

/**
 * Carries both a detail message and a localized message through FException, so a failure in
 * composing arguments can be shown to the user in the supported locale.
 */
public class InstallerArgumentsException extends FException
{

  /**
   * Creates an instance of <code>InstallerArgumentsException</code> with the specified detail message and localized
   * message.
   *
   * @param message
   *            the detail message.
   * @param localizedMessage
   *            the localized message
   */
  public InstallerArgumentsException(String message, String localizedMessage)
  {
    // The localized message is passed on unchanged; the base class decides how it is shown.
    super(message, localizedMessage);
  }

  /**
   * Creates an instance of <code>InstallerArgumentsException</code> with the specified cause.
   *
   * @param message
   *            the detail message.
   * @param cause
   *            the throwable that caused this exception
   * @param localizedMessage
   *            the localized message
   */
  public InstallerArgumentsException(String message, Throwable cause, String localizedMessage)
  {
    // Keeps the cause together with both messages, so the underlying failure stays in the chain
    // while the user still sees localized text.
    super(message, cause, localizedMessage);
  }

  /**
   * Creates an instance of <code>InstallerArgumentsException</code>
   */
  public InstallerArgumentsException()
  {
    // Creates the exception with no message and no cause.
    super();
  }

  /**
   * Creates an instance of <code>InstallerArgumentsException</code> with the specified detail message.
   * 
   * @param message
   *            the detail message.
   */
  public InstallerArgumentsException(String message)
  {
    super(message);
  }

  /**
   * Creates an instance of <code>InstallerArgumentsException</code> with the specified cause.
   * 
   * @param message
   *            the detail message.
   * @param cause
   *            the throwable that caused this exception
   */
  public InstallerArgumentsException(String message, Throwable cause)
  {
    // Wraps a failure behind a plain detail message; no localized text is set here.
    super(message, cause);
  }

  /**
   * Creates an instance of <code>InstallerArgumentsException</code> with the specified cause.
   * 
   * @param cause
   *            the throwable that caused this exception
   */
  public InstallerArgumentsException(Throwable cause)
  {
    // Passes only the cause on, so any message comes from FException and the cause.
    super(cause);
  }

}
