/*
 * Reads a zip stream while checking a signature chain: entry bytes against the manifest, manifest
 * sections against the signature file, and the signature file against a DSA signature made with
 * the signer's key. Callers step through getNextEntry, read each entry from
 * getCurrentEntryInputStream, and then call verifySignature once. Each entry is read through a
 * SHA-1 DigestInputStream, and closeEntry records its result in entryDigests. The manifest and the
 * signer's .sf and .dfs files are buffered in memory as they are met and parsed into manifest,
 * manifestEntryDigests, signatureFile and signature. verifySignature drains the remaining entries
 * and then compares all of these.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.DigestAlgorithm;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Provides services for JAR verification in F-Secure format.
 */
public class FscSignedJarVerifier extends ZipInputStream implements JarVerifier {

	private final String signer;

	/**
	 * Per-entry state, set by getNextEntry and cleared by closeEntry.
	 */
	private ZipEntry currentEntry = null;
	private DigestInputStream currentEntryInputStream = null;

	/**
	 * Cached because MessageDigest.digest() resets the digest; a second call would return the hash
	 * of no bytes.
	 */
	private String currentEntryDigest = null;
	private final Map<String, String> entryDigests = new HashMap<>();
	/**
	 * SHA-1 of each manifest section as it appears in the manifest text, keyed by section name;
	 * these are compared with the signature file.
	 */
	private final Map<String, String> manifestEntryDigests = new HashMap<>();

	/**
	 * Fed the signature file's bytes during reading. checkSignature sets it to null, which marks
	 * the verifier as used.
	 */
	private Signature signatureVerifier;

	private Manifest manifest = null;
	private Manifest signatureFile = null;
	private ByteArray signature = null;

	private final boolean allowUnsigned;

	/**
	 * Initializes the class using the given input stream, signed jar
	 * <code>signer</code> identifier and the signers public <code>publicKey</code> to verify the
	 * signature of the jarfile stream.
	 * 
	 * @param in
	 *            Zip input stream of the jar file
	 * @param signer
	 *            Signed jar signer identifier
	 * @param publicKey
	 *            Public key of the signer
	 * @param allowUnsigned
	 *            Allow jar files that do not contain any signatures
	 */
	public FscSignedJarVerifier(InputStream in, String signer, PublicKey publicKey, boolean allowUnsigned) {
		super(in);

		this.signer = Objects.requireNonNull(signer);
		// The DSA verifier is set up front so that the signature file can be fed to it as soon as
		// that entry is read.
		signatureVerifier = createSignatureVerifier(Objects.requireNonNull(publicKey));

		this.allowUnsigned = allowUnsigned;
	}

	private Signature createSignatureVerifier(PublicKey publicKey) {
		try {
			Signature signatureVerifier = SecurityUtils.getStandardSignature(SignatureAlgorithm.DSA);
			signatureVerifier.initVerify(publicKey);
			return signatureVerifier;
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e); // Should not happen
		}
	}

	/**
	 * Opens the next jar file entry.
	 * 
	 * @return The next jar file entry.
	 */
	@Override
	public ZipEntry getNextEntry() throws IOException {
		closeEntry(); // Close previous entry; ensure that it is read to the end

		// Directories are skipped, so they get no digest and need no manifest section.
		currentEntry = getNextFileEntry();
		if (currentEntry != null) {
			String entryName = currentEntry.getName();
			// The three signature files are read fully here and replayed from memory, while other
			// entries are read straight from this zip stream.
			InputStream contentStream = getContentStream(entryName);
			// Because of this wrapping, the entry's digest grows with whatever the caller reads;
			// closeEntry reads the rest.
			currentEntryInputStream = new DigestInputStream(contentStream, SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA1));
		}
		return currentEntry;
	}

	private ZipEntry getNextFileEntry() throws IOException {
		ZipEntry entry = super.getNextEntry();
		while (entry != null && entry.isDirectory()) {
			entry = super.getNextEntry();
		}
		return entry;
	}

	private InputStream getContentStream(String entryName) throws IOException {
		InputStream contentStream;

		// Add known entries already in initial processing
		if (entryName.equalsIgnoreCase("META-INF/MANIFEST.MF")) {
			contentStream = processManifest();
		} else if (entryName.equalsIgnoreCase("META-INF/" + signer + ".sf")) {
			contentStream = processSignatureFile();
		} else if (entryName.equalsIgnoreCase("META-INF/" + signer + ".dfs")) {
			contentStream = processDfs();
		} else {
			contentStream = this;
		}

		return contentStream;
	}

	private InputStream processManifest() throws IOException {
		// Buffered once so it can be parsed by Manifest, hashed section by section, and still
		// returned to the caller.
		ByteArray content = new ByteArray(this);

		manifest = new Manifest(content.getInputStream());

		readManifestEntryDigests(content.getInputStream());

		return content.getInputStream();
	}

	/**
	 * Recomputes each section's digest the way FscJarSignature builds it. Lines are rejoined with
	 * CRLF whatever their original ending, and a section runs from a Name line to the next blank
	 * line, which is hashed too. Example: Name: a.txt, then SHA1-Digest: x, then a blank line
	 * hashes those two lines plus three CRLFs.
	 */
	private void readManifestEntryDigests(InputStream in) throws IOException {
		MessageDigest digest = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA1);

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"))) {
			String line;

			StringBuilder currentEntryBuilder = null;
			String entryName = null;
			boolean inSection = false;
			boolean inName = false;

			while ((line = reader.readLine()) != null) {
				if (!StringUtils.isBlank(line)) {
					// Lines outside a section that do not start a Name header, such as the main
					// attributes, are ignored.
					if (!inSection) {
						// look for the beginning of a new section
						if (StringUtils.toLowerCase(line.trim()).startsWith("name:")) {
							currentEntryBuilder = new StringBuilder(line).append(FscJarSignature.NEW_LINE);
							entryName = line.substring(5).trim();
							inSection = true;
							inName = true;
						}
					} else {
						// A leading space continues the name header, so a wrapped name is rebuilt
						// without that space.
						if (inName && line.startsWith(" ")) {
							entryName += line.substring(1);
						} else {
							inName = false;
						}
						currentEntryBuilder.append(line).append(FscJarSignature.NEW_LINE);
					}
				} else if (inSection) { // ignore blank line unless are in a
										// section
					currentEntryBuilder.append(FscJarSignature.NEW_LINE);
					// A section still open at end of input is never stored.
					manifestEntryDigests.put(entryName,
							Base64.getEncoder().encodeToString(digest.digest(StringUtils.getAsciiBytes(currentEntryBuilder.toString()))));
					inSection = false;
				}
			}
		}
	}

	private InputStream processSignatureFile() throws IOException {
		ByteArray content = new ByteArray(this);

		try {
			// Signature file is part of the signature
			signatureVerifier.update(content.getBytes(), 0, content.getSize());
		} catch (SignatureException e) {
			throw new RuntimeException(e); // Should not happen
		}

		signatureFile = new Manifest(content.getInputStream());

		return content.getInputStream();
	}

	private InputStream processDfs() throws IOException {
		// Kept as raw bytes; checkSignature passes them to the verifier.
		signature = new ByteArray(this);

		return signature.getInputStream();
	}

	/**
	 * Returns the input stream for the current entry
	 * 
	 */
	@Override
	public InputStream getCurrentEntryInputStream() {
		return currentEntryInputStream;
	}

	/**
	 * Secures jar signature validation by assuring that all file streams have
	 * been read.
	 * 
	 */
	@Override
	public void closeEntry() throws IOException {
		// Draining first makes the digest cover the whole entry even if the caller stopped reading
		// early.
		if (currentEntryInputStream != null) {
			IOUtils.consumeStreamContent(currentEntryInputStream);
		}
		super.closeEntry();

		if (currentEntry != null) {
			String entryDigest = getCurrentEntryDigest();
			// The same name seen twice is accepted only when both copies have the same digest;
			// otherwise reading fails.
			String previousDigest = entryDigests.putIfAbsent(currentEntry.getName(), entryDigest);
			if (previousDigest != null && !previousDigest.equals(entryDigest)) {
				throw new IOException("conflicting duplicate jar entry '" + currentEntry.getName() + "'");
			}
		}
		currentEntry = null;
		currentEntryInputStream = null;
		currentEntryDigest = null;
	}

	/**
	 * Returns the digest of the current entry.
	 * 
	 * @throws IllegalStateException
	 */
	@Override
	public String getCurrentEntryDigest() throws IllegalStateException {
		if (currentEntryInputStream == null) {
			throw new IllegalStateException("No entry is opened");
		}

		try {
			// For entries read from the zip stream, ZipInputStream.available() stays at 1 until
			// the entry's end has been reached, so this rejects a partly read entry.
			if (currentEntryInputStream.available() > 0) {
				throw new IllegalStateException("Entry has not been read to the end yet");
			}
		} catch (IOException e) {
			throw new RuntimeException(e); // Should not happen
		}

		if (currentEntryDigest == null) {
			currentEntryDigest = Base64.getEncoder().encodeToString(currentEntryInputStream.getMessageDigest().digest());
		}
		return currentEntryDigest;
	}

	/**
	 * Returns entry digests computed so far.
	 * 
	 * @return map of filenames to file digests
	 */
	@Override
	public Map<String, String> getEntryDigests() {
		return entryDigests;
	}

	/**
	 * Verifies signature of the jarfile.
	 * 
	 */
	@Override
	public boolean verifySignature() throws JarVerificationException, IOException, IllegalStateException {
		assertVerifyingFirstTime();

		IOUtils.consumeZipStreamContent(this); // read all remaining entries; this triggers initial processing

		if (!allowUnsigned) {
			checkIfJarIsSigned();
		}

		// checkIfJarIsSigned throws exactly when isSigned would be false, so false is returned
		// only when unsigned archives are allowed.
		if (isSigned()) {
			checkManifest();
			checkSignatureFile();
			checkSignature();

			return true;
		}

		return false;
	}

	private void assertVerifyingFirstTime() {
		// checkSignature sets the verifier to null, so reaching this point after a completed
		// signature check throws.
		if (signatureVerifier == null) {
			throw new IllegalStateException("Cannot verify signature twice");
		}
	}

	private void checkIfJarIsSigned() throws UnsignedJarException {
		if (signature == null) {
			throw new UnsignedJarException("no META-INF/" + signer + ".dfs file");
		} else if (signatureFile == null) {
			throw new UnsignedJarException("no META-INF/" + signer + ".sf file");
		} else if (manifest == null) {
			throw new UnsignedJarException("no META-INF/MANIFEST.MF file");
		}
	}

	private boolean isSigned() {
		return signature != null && signatureFile != null && manifest != null;
	}

	private void checkManifest() throws JarVerificationException {
		// Names are removed below as entries are seen; whatever remains names a manifest section
		// without a matching entry.
		Set<String> missingEntries = new HashSet<>(manifest.getEntries().keySet());

		for (Map.Entry<String, String> entry : entryDigests.entrySet()) {
			String entryName = entry.getKey();
			if (!isPartOfSignature(entryName)) { // Do not consider signature entries
				String entryDigest = entry.getValue();

				// Every other entry, including other files under META-INF, must have a manifest
				// section with the same name.
				Attributes attributes = manifest.getAttributes(entryName);
				if (attributes == null) {
					throw new JarVerificationException("no manifest entry for jar entry '" + entryName + "'");
				}

				final String manifestDigest = getManifestDigest(attributes);
				if (manifestDigest == null) {
					throw new JarVerificationException("no SHA-1 digest in manifest for jar entry '" + entryName + "'");
				} else if (!entryDigest.equals(manifestDigest)) {
					throw new JarVerificationException("digest in manifest does not match actual digest of jar entry '" + entryName + "'");
				}
			}

			missingEntries.remove(entryName);
		}

		if (!missingEntries.isEmpty()) {
			throw new JarVerificationException("jar does not contain the following files referred to in manifest: " + missingEntries);
		}
	}

	private boolean isPartOfSignature(String entryName) {
		return entryName.equalsIgnoreCase("META-INF/MANIFEST.MF")
				|| entryName.equalsIgnoreCase("META-INF/" + signer + ".sf")
				|| entryName.equalsIgnoreCase("META-INF/" + signer + ".dfs");
	}

	private void checkSignatureFile() throws JarVerificationException {
		// The digests here come from re-hashing the manifest text rather than from the parsed
		// Manifest, so the signature file vouches for the exact section bytes.
		Set<String> missingEntries = new HashSet<>(signatureFile.getEntries().keySet());

		for (Map.Entry<String, String> entry : manifestEntryDigests.entrySet()) {
			String entryName = entry.getKey();
			String entryDigest = entry.getValue();

			Attributes attributes = signatureFile.getAttributes(entryName);
			if (attributes == null) {
				throw new JarVerificationException("no signature file entry for manifest entry '" + entryName + "'");
			}

			final String manifestDigest = getManifestDigest(attributes);
			if (manifestDigest == null) {
				throw new JarVerificationException("no SHA-1 digest in signature file for manifest entry '" + entryName + "'");
			} else if (!entryDigest.equals(manifestDigest)) {
				throw new JarVerificationException("digest in signature file does not match manifest entry digest for '" + entryName + "'");
			}

			missingEntries.remove(entryName);
		}

		if (!missingEntries.isEmpty()) {
			throw new JarVerificationException("manifest does not contain the following files referred to in signature file: " + missingEntries);
		}
	}

	private String getManifestDigest(Attributes attributes) {
		// SHA-Digest is preferred; FscJarSignature writes SHA1-Digest, which is the fallback.
		String manifestDigest = attributes.getValue("SHA-Digest");
		if (manifestDigest == null) {
			manifestDigest = attributes.getValue("SHA1-Digest");
		}
		return manifestDigest;
	}

	private void checkSignature() throws JarVerificationException {
		try {
			// The verifier already holds the signature file bytes from processSignatureFile; this
			// checks them against the .dfs bytes.
			if (!signatureVerifier.verify(signature.getBytes(), 0, signature.getSize())) {
				throw new JarVerificationException("signature verification failed");
			}
		} catch (SignatureException e) {
			throw new JarVerificationException(e);
		} finally {
			// This runs even on failure, so any later verifySignature call is refused.
			signatureVerifier = null;
		}
	}
}
