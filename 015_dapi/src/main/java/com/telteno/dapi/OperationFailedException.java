package com.telteno.dapi;

import com.telteno.common.lang.FException;

/**
 * Thrown when a deployment package operation cannot be carried out.
 */
public class OperationFailedException extends FException
{

  /**
   * Takes a plain and a localized message separately, and no cause.
   */
  public OperationFailedException(String message, String localizedMessage)
  {
    super(message, localizedMessage);
  }
}
