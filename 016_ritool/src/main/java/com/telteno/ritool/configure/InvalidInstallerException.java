/*
 * Exception for installer files that lack expected content or whose configurator cannot be loaded;
 * it carries both a plain and a localized message.
 */
package com.telteno.ritool.configure;

import com.telteno.common.lang.FException;

public final class InvalidInstallerException extends FException {

	public InvalidInstallerException(String message, String localizedMessage) {
		super(message, localizedMessage);
	}

	public InvalidInstallerException(String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
	}
}
