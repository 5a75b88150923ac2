/*
 * Computes a SHA-1 digest for each jar entry and writes a manifest, an .sf file and a DSA-signed
 * .dfs file. Callers pass each entry through startSigningEntry, any number of processEntryBytes
 * calls and endSigningEntry, which stores a manifest section and an .sf section under the entry
 * name. One digest object is shared by all entries, so entries must be processed one at a time.
 * Either write method then emits the manifest, the .sf text built from the stored sections, and a
 * signature over those exact .sf bytes.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * <p>Hold Jar signature information and writes the signature files.
 */
public final class FscJarSignature implements JarSignature {

	private static final byte[] MANIFEST_VERSION = StringUtils.getAsciiBytes("Manifest-Version: 1.0");
	private static final byte[] SIGNATURE_FILE_VERSION = StringUtils.getAsciiBytes("Signature-Version: 1.0");
	private static final byte[] FILE_NAME = StringUtils.getAsciiBytes("Name: ");
	private static final byte[] SHA_DIGEST = StringUtils.getAsciiBytes("SHA1-Digest: ");
	private static final byte[] NEW_LINE = StringUtils.getAsciiBytes("\r\n");

	private final String sfFileEntryName;
	private final String dfsFileEntryName;
	private final PrivateKey privateKey;

	/**
	 * Both maps are keyed by entry name, so ending the same name twice keeps only the later
	 * section; HashMap keeps no insertion order, so sections are written in map iteration order.
	 */
	private final Map<String, ByteArray> manifestEntries = new HashMap<>();
	private final Map<String, ByteArray> signatureEntries = new HashMap<>();

	/**
	 * Reused for the second digest in endSigningEntry, so an entry's digest must be taken before
	 * that reuse.
	 */
	private final MessageDigest currentEntryDigest
			= SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);

	/**
	 * A constructor.
	 *
	 * @param privateKey The private key to use for producing the signature
	 * @param signerName The base name of the signature files, which get the
	 * extensions .sf and .dfs
	 */
	public FscJarSignature(PrivateKey privateKey, String signerName) {
		this.privateKey = privateKey;
		sfFileEntryName = "META-INF/" + signerName + ".sf";
		dfsFileEntryName = "META-INF/" + signerName + ".dfs";
	}

	/**
	 * @return Relative path inside the jar to the SF file.
	 */
	public String getSfFileEntryName() {
		return sfFileEntryName;
	}

	/**
	 * @return Relative path inside the jar to the DFS file.
	 */
	public String getDfsFileEntryName() {
		return dfsFileEntryName;
	}

	@Override
	public void startSigningEntry() {
		currentEntryDigest.reset();
	}

	@Override
	public void processEntryBytes(byte[] entryBytes, int offset, int length) {
		currentEntryDigest.update(entryBytes, offset, length);
	}

	@Override
	public void endSigningEntry(String entryName) {
		// The manifest section holds the Base64 SHA-1 of all bytes fed since the last reset.
		ByteArray manifestEntry = createEntry(entryName,
				Base64Encoder.encode(currentEntryDigest.digest()));
		manifestEntries.put(entryName, manifestEntry);
		currentEntryDigest.reset();

		// The .sf section for the same entry holds the Base64 SHA-1 of the whole manifest section
		// text, including its trailing blank line.
		ByteArray signatureEntry = createEntry(entryName,
				Base64Encoder.encode(currentEntryDigest.digest(manifestEntry.getBytesCopy())));
		signatureEntries.put(entryName, signatureEntry);
	}

	/**
	 * Produces "Name: path", CRLF, "SHA1-Digest: value", CRLF, then one more CRLF whose blank line
	 * ends the section; both strings go through getAsciiBytes.
	 */
	private ByteArray createEntry(String filePath, String digest) {
		ByteArray bytes = new ByteArray();
		
		bytes.addBytes(FILE_NAME);
		bytes.addBytes(StringUtils.getAsciiBytes(filePath));
		bytes.addBytes(NEW_LINE);

		bytes.addBytes(SHA_DIGEST);
		bytes.addBytes(StringUtils.getAsciiBytes(digest));
		bytes.addBytes(NEW_LINE);
		
		bytes.addBytes(NEW_LINE);
		
		return bytes;
	}

	@Override
	public void write(File path) throws IOException {
		// The .dfs file signs the same ByteArray that is written as the .sf file, so the signature
		// covers exactly the written .sf bytes.
		writeEntryToFile(path, JarSignature.MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));
		
		ByteArray entriesSignature = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
		writeEntryToFile(path, sfFileEntryName, entriesSignature);
		writeEntryToFile(path, dfsFileEntryName, generateSignature(entriesSignature));
	}

	private void writeEntryToFile(File path, String entryName, ByteArray bytes) throws IOException {
		IOUtils.writeToFile(bytes, new File(path.getAbsolutePath() + "/" + entryName));
	}

	@Override
	public void write(FZipOutputStream out) throws IOException {
		writeEntryToZip(out, JarSignature.MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));
		
		ByteArray entriesSignature = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
		writeEntryToZip(out, sfFileEntryName, entriesSignature);
		writeEntryToZip(out, dfsFileEntryName, generateSignature(entriesSignature));
	}

	/**
	 * Writes the header line followed by a blank line, then appends each stored section unchanged.
	 */
	private ByteArray generateEntries(byte[] header, Map<String, ByteArray> entries) throws IOException {
		ByteArray out = new ByteArray();
		out.write(header);
		out.write(NEW_LINE);
		out.write(NEW_LINE);
		for (ByteArray entry : entries.values()) {
			out.write(entry.getBytes(), 0, entry.getSize());
		}
		return out;
	}

	private void writeEntryToZip(FZipOutputStream out, String entryName, ByteArray bytes) throws IOException {
		out.putNextEntry(new ZipEntry(entryName));
		out.write(bytes.getBytes(), 0, bytes.getSize());
	}

	private ByteArray generateSignature(ByteArray data) {
		try {
			// A new DSA Signature is built on each call with the constructor's key; checked
			// signing and key errors are rethrown as RuntimeException.
			Signature signature = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
			signature.initSign(privateKey);
			signature.update(data.getBytes(), 0, data.getSize());

			return new ByteArray(signature.sign());
		} catch (SignatureException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException ex) {
			throw new RuntimeException(ex);
		}
	}
}
