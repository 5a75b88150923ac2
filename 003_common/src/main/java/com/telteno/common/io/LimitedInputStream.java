package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes from a shared stream, which it never closes.
 */
public class LimitedInputStream extends InputStream {
	private final InputStream in;
	private long remaining;

	public LimitedInputStream(InputStream in, long limit) {
		this.in = in;
		this.remaining = limit;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b >= 0) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length read returns 0 even when the limit is used up, as the InputStream contract
		// requires.
		if (len == 0) {
			return 0;
		}
		if (remaining <= 0) {
			return -1;
		}
		// Math.min keeps the request within both len and the bytes left, so the cast to int cannot
		// overflow.
		int count = in.read(b, off, (int) Math.min(len, remaining));
		if (count > 0) {
			remaining -= count;
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Never skips past the limit; remaining drops only by what the underlying stream actually
		// skipped.
		long skipped = in.skip(Math.min(n, remaining));
		remaining -= skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		// Never reports more than the bytes left under the limit.
		return (int) Math.min(in.available(), remaining);
	}

	@Override
	public void close() {
		// The underlying stream is shared, so it stays open.
	}
}
