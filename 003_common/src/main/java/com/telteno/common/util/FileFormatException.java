package com.telteno.common.util;

/**
 * Unchecked exception reporting content that does not have the expected format.
 */
public class FileFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so parsing code can throw it without declaring it.
	 */
	public FileFormatException( String message ) {
		super( message );
	}
}
