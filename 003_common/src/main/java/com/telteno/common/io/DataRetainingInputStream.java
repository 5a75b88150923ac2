package com.telteno.common.io;

import java.io.InputStream;

/**
 * Keeps a copy of the bytes read through this stream in an internal buffer, which can be fetched later.
 */
public final class DataRetainingInputStream extends CopyingInputStream {
	private final ByteArray readBytes;

	public DataRetainingInputStream(InputStream in) {
		super(in, new ByteArray());
		// The ByteArray made above is fetched back so its bytes can be read later.
		readBytes = (ByteArray) getOutputStream();
	}

	public byte[] getReadBytesBuffer() {
		// The buffer may be longer than the data; only getReadBytesCount() bytes are valid.
		return readBytes.getBytes();
	}
	public int getReadBytesCount() {
		return readBytes.getSize();
	}
}
