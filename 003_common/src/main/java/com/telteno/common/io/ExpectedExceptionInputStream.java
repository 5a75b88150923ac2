package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose every read throws the same IOException instance.
 */
public class ExpectedExceptionInputStream extends InputStream {
	/**
	 * One instance per stream, so callers can check by identity that the exception they caught is
	 * this one.
	 */
	private final IOException expectedException = new IOException();

	public IOException getExpectedException() {
		return expectedException;
	}

	@Override
	public int read() throws IOException {
		throw expectedException;
	}
}
