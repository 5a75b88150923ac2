/*
 * Wraps an input stream and makes close() do nothing, so closing the wrapper leaves the wrapped
 * stream open.
 */
package com.telteno.common.io;

import java.io.FilterInputStream;
import java.io.InputStream;

public class CloseSuppressingInputStream extends FilterInputStream {
	public CloseSuppressingInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public void close() {
	}
}
