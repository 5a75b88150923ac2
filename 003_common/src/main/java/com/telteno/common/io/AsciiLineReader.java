/*
 * Reads lines from a byte stream one byte at a time, ending a line at \n, \r, \r\n or end of
 * stream. The byte read after a lone \r is held in unreadByte and returned by the next read, so
 * "ab\rc" gives "ab" and then "c".
 */
package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

public final class AsciiLineReader {
	private final InputStream in;

	private int unreadByte = -1;

	public AsciiLineReader(InputStream in) {
		this.in = in;
	}

	public String readAsciiLine() throws IOException {
		ByteArray bytes = new ByteArray(128);
		while (true) {
			final int b;
			switch (b = read()) {
				case -1:
				case '\n':
					break;
				case '\r':
					int nextByte = read();
					if (nextByte != '\n' && nextByte != -1) {
						unreadByte = nextByte;
					}
					break;
				default:
					bytes.addByte(b);
					continue;
			}
			// Null only at end of stream with no bytes read; an empty line gives "".
			if (b == -1 && bytes.getSize() == 0) {
				return null;
			}
			return bytes.toAsciiString();
		}
	}

	private int read() throws IOException {
		if (unreadByte != -1) {
			int result = unreadByte;
			unreadByte = -1;
			return result;
		}
		return in.read();
	}
}
