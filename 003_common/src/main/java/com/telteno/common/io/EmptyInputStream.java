/*
 * Single shared input stream with no content: read() always returns -1, and the private
 * constructor keeps INSTANCE the only instance.
 */
package com.telteno.common.io;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
	private static final EmptyInputStream INSTANCE = new EmptyInputStream();

	public static InputStream emptyInputStream() {
		return INSTANCE;
	}

	private EmptyInputStream() {
	}

	@Override
	public int read() {
		return -1;
	}
}
