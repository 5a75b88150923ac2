package com.telteno.common.io;

import java.io.IOException;

/**
 * Thrown when a stream is used after it was closed.
 */
public class StreamClosedException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is fixed; callers pass no details.
	 */
	public StreamClosedException() {
		super("Stream closed"); // NOI18N
	}
}
