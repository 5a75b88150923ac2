/*
 * Contract for jar signers: for each entry, call startSigningEntry, pass its bytes to
 * processEntryBytes, and finish with endSigningEntry; then write the signature files to a zip
 * stream or a directory.
 */
package com.telteno.common.util.jar;

import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;

/**
 * The interface used to produce a signed jar file.
 */
public interface JarSignature {
	String MANIFEST_FILE = "META-INF/MANIFEST.MF";

	public void startSigningEntry();
	public void processEntryBytes(byte[] entryBytes, int offset, int length);
	public void endSigningEntry(String entryName);
	public void write(FZipOutputStream out) throws IOException;
	public void write(File path) throws IOException;
}
