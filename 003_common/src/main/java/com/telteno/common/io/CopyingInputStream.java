/*
 * Tees a stream: every byte that the reads or skip take from the wrapped input is also written to
 * the given output, so the output holds exactly the bytes consumed so far.
 */
package com.telteno.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes every byte read through this stream to an output stream as well.
 */
public class CopyingInputStream extends FilterInputStream {
	private final OutputStream out;

	public CopyingInputStream(InputStream in, OutputStream out) {
		super(in);
		this.out = out;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			out.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = super.read(b, off, len);
		if (count > 0) {
			out.write(b, off, count);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes are read, so the copy stays complete.
		byte[] buffer = new byte[(int) Math.min(n, 8192)];
		long skipped = 0;
		while (skipped < n) {
			// Each pass asks for at most the buffer size; for n = 10000 the passes ask for 8192
			// and then 1808 bytes.
			int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (count < 0) {
				break;
			}
			skipped += count;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		// Mark and reset would read bytes again, and they would then be copied twice.
		return false;
	}
}
