package com.telteno.common.io;

import java.io.Reader;

/**
 * A reader at its end from the start.
 */
public final class EmptyReader extends Reader {
	/**
	 * The reader is stateless and close does nothing, so one shared instance serves every caller.
	 */
	private static final EmptyReader INSTANCE = new EmptyReader();

	/**
	 * Always the same shared instance; no second reader is ever made.
	 */
	public static Reader emptyReader() {
		return INSTANCE;
	}

	private EmptyReader() {
	}

	@Override
	public int read(char[] cbuf, int off, int len) {
		// Every read reports end of stream.
		return -1;
	}

	@Override
	public void close() {
	}
}
