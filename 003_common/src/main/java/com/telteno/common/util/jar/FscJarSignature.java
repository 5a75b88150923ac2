/*
 * Builds the manifest, signature file and signature for a signed archive. For each entry in turn,
 * callers run startSigningEntry, then processEntryBytes as often as needed, then endSigningEntry,
 * because all three share one SHA-1 digest. endSigningEntry stores a manifest section holding the
 * entry's digest and a signature-file section holding the digest of that manifest section. A write
 * method then emits the manifest, the signature file and a DSA signature over the signature-file
 * bytes, with the last two named after signer.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.DigestAlgorithm;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;
import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public final class FscJarSignature implements JarSignature {

	/**
	 * Every generated section uses this line ending. FscSignedJarVerifier rebuilds manifest
	 * sections with it, so the digests match only while both sides keep it.
	 */
	public static final String NEW_LINE = "\r\n";

	private static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";

	private static final byte[] MANIFEST_VERSION = StringUtils.getAsciiBytes("Manifest-Version: 1.0");
	private static final byte[] SIGNATURE_FILE_VERSION = StringUtils.getAsciiBytes("Signature-Version: 1.0");

	private static final byte[] FILE_NAME = StringUtils.getAsciiBytes("Name: ");
	private static final byte[] SHA_DIGEST = StringUtils.getAsciiBytes("SHA1-Digest: ");
	private static final byte[] NEW_LINE_BYTES = StringUtils.getAsciiBytes(NEW_LINE);

	private final String signer;
	private final PrivateKey privateKey;

	private final Map<String, ByteArray> manifestEntries = new HashMap<>();
	/**
	 * Both maps are keyed by entry name, so ending an entry under a name already used replaces its
	 * earlier sections.
	 */
	private final Map<String, ByteArray> signatureEntries = new HashMap<>();

	private final MessageDigest digest = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA1);

	public FscJarSignature(PrivateKey privateKey, String signer) {
		this.privateKey = privateKey;
		this.signer = signer;
	}

	/**
	 * Starts binding a digest to a new entry.
	 * 
	 */
	@Override
	public void startSigningEntry() {
		digest.reset();
	}

	/**
	 * Processes the given file data and updates the digest.
	 * 
	 * @param entryBytes
	 *            Byte buffer containing the data.
	 * @param offset
	 *            Start offset of data.
	 * @param length
	 *            Length of data.
	 */
	@Override
	public void processEntryBytes(byte[] entryBytes, int offset, int length) {
		digest.update(entryBytes, offset, length);
	}

	/**
	 * Ends binding the digest to the entry.
	 * 
	 * @param entryName
	 */
	@Override
	public void endSigningEntry(String entryName) {
		Base64.Encoder encoder = Base64.getEncoder();

		// digest() returns the SHA-1 of the entry bytes and resets the digest, so the next call
		// hashes only the manifest section.
		ByteArray manifestEntry = createEntry(entryName, encoder.encodeToString(digest.digest()));
		manifestEntries.put(entryName, manifestEntry);

		// The signature-file digest covers the whole manifest section, from the Name line through
		// the blank line after it.
		ByteArray signatureEntry = createEntry(entryName, encoder.encodeToString(digest.digest(manifestEntry.getBytesCopy())));
		signatureEntries.put(entryName, signatureEntry);
	}

	/**
	 * Produces a section such as: Name: a/B.class, CRLF, SHA1-Digest: followed by the Base64
	 * digest, CRLF, then a blank CRLF line that ends the section.
	 */
	private ByteArray createEntry(String filePath, String digest) {
		ByteArray bytes = new ByteArray();

		bytes.addBytes(FILE_NAME);
		bytes.addBytes(StringUtils.getAsciiBytes(filePath));
		bytes.addBytes(NEW_LINE_BYTES);

		bytes.addBytes(SHA_DIGEST);
		bytes.addBytes(StringUtils.getAsciiBytes(digest));
		bytes.addBytes(NEW_LINE_BYTES);
		bytes.addBytes(NEW_LINE_BYTES);

		return bytes;
	}

	/**
	 * Writes the manifest and signature files to the given path.
	 * 
	 * @param path
	 * @throws IOException
	 */
	@Override
	public void write(File path) throws IOException {
		writeEntryToFile(path, MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));

		ByteArray signatureFileContent = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
		writeEntryToFile(path, getSignatureFileEntryName(), signatureFileContent);
		// The signature is computed over the exact bytes just written as the signature file.
		writeEntryToFile(path, getSignatureEntryName(), sign(signatureFileContent));
	}

	private void writeEntryToFile(File path, String entryName, ByteArray bytes) throws IOException {
		IOUtils.writeToFile(bytes, new File(path.getAbsolutePath() + "/" + entryName));
	}

	/**
	 * Writes the manifest and signature files to the given output stream.
	 * 
	 * @param out
	 * @throws IOException
	 */
	@Override
	public void write(FZipOutputStream out) throws IOException {
		writeEntryToZip(out, MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));

		ByteArray signatureFileContent = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
		writeEntryToZip(out, getSignatureFileEntryName(), signatureFileContent);
		writeEntryToZip(out, getSignatureEntryName(), sign(signatureFileContent));
	}

	private ByteArray generateEntries(byte[] header, Map<String, ByteArray> entries) throws IOException {
		ByteArray out = new ByteArray();

		out.write(header);
		out.write(NEW_LINE_BYTES);
		out.write(NEW_LINE_BYTES);
		// Sections follow HashMap iteration order, not the order in which entries were signed.
		for (ByteArray entry : entries.values()) {
			out.write(entry.getBytes(), 0, entry.getSize());
		}

		return out;
	}

	private void writeEntryToZip(FZipOutputStream out, String entryName, ByteArray bytes) throws IOException {
		out.putNextEntry(new ZipEntry(entryName));
		out.write(bytes.getBytes(), 0, bytes.getSize());
	}

	private ByteArray sign(ByteArray data) {
		try {
			Signature signature = SecurityUtils.getStandardSignature(SignatureAlgorithm.DSA);
			signature.initSign(privateKey);
			signature.update(data.getBytes(), 0, data.getSize());
			return new ByteArray(signature.sign());
		} catch (SignatureException | InvalidKeyException e) {
			// Signing failures, such as a key that cannot be used for DSA, surface as unchecked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	private String getSignatureFileEntryName() {
		return "META-INF/" + signer + ".sf";
	}

	private String getSignatureEntryName() {
		return "META-INF/" + signer + ".dfs";
	}
}
