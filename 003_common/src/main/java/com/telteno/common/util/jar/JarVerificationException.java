/*
 * Signals a failed archive signature check and carries both a plain and a localized message.
 */
package com.telteno.common.util.jar;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;

/**
 * Occurs in jar signature verification procedure.
 */
public class JarVerificationException extends FException
{
	private static final long serialVersionUID = -3377686036186236943L;

	public JarVerificationException(String message)
    {
        // Wraps the given text in the jarVerificationFailed resource string twice, once through
        // getDefaultResourceString and once through getResourceString, and passes the two as
        // message and localized message.
        super(ResourceUtils.getDefaultResourceString("jarVerificationFailed", message),
        	  ResourceUtils.getResourceString("jarVerificationFailed", message));
    }
	
	public JarVerificationException(String message, String localizedMessage)
    {
        super(message, localizedMessage);
    }

    public JarVerificationException(String message, Throwable cause, String localizedMessage)
    {
        super(message, cause, localizedMessage);
    }

    public JarVerificationException(Throwable cause)
    {
        // Works like the text constructor, with the cause as the resource argument and also kept
        // as the cause.
        super(ResourceUtils.getDefaultResourceString("jarVerificationFailed", cause), cause,
        	  ResourceUtils.getResourceString("jarVerificationFailed", cause));
    }
}
