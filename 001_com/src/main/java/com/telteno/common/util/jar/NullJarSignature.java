/*
 * Signer for unsigned jars: every method does nothing, so jar code can run the JarSignature call
 * sequence unconditionally and no signature files are produced; the private constructor leaves
 * INSTANCE as its only instance.
 */
package com.telteno.common.util.jar;

import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;

/**
 * A no-op signature for non-signed jar files.
 */
public final class NullJarSignature implements JarSignature {
	public static final JarSignature INSTANCE = new NullJarSignature();

	private NullJarSignature() {
	}

	@Override
	public void startSigningEntry() {
	}

	@Override
	public void processEntryBytes(byte[] entryBytes, int offset, int length) {
	}

	@Override
	public void endSigningEntry(String entryName) {
	}

	@Override
	public void write(File path) {
	}

	@Override
	public void write(FZipOutputStream out) {
	}
}
