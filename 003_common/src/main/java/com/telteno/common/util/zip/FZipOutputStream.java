package com.telteno.common.util.zip;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip output stream the common library writes archives with.
 */
public class FZipOutputStream extends ZipOutputStream {

	/**
	 * Adds nothing to ZipOutputStream; closing it closes out as well.
	 */
	public FZipOutputStream(OutputStream out) {
		super(out);
	}
}
