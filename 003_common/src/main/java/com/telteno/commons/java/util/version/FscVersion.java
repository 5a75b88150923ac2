package com.telteno.commons.java.util.version;

import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

/**
 * A product version of dot-separated numbers, such as 1.2.3 or 1.2.3.4567.
 */
public final class FscVersion {

	/** The version of classes that were not loaded from a jar with a version in its manifest. */
	public static final FscVersion UNKNOWN = new FscVersion(new int[0]);

	/**
	 * Two to four numbers, or none for UNKNOWN.
	 */
	private final int[] numbers;

	private FscVersion(int[] numbers) {
		this.numbers = numbers;
	}

	/**
	 * Parses two to four non-negative numbers separated by dots.
	 * @throws IllegalArgumentException for any other text
	 */
	public static FscVersion parseFscVersion(String version) {
		if (version == null || !version.matches("\\d+(\\.\\d+){1,3}")) {
			throw new IllegalArgumentException("Invalid version=\"" + version + "\""); // NOI18N
		}
		// The regex allows digits only, so only a number beyond int range reaches the catch.
		try {
			return new FscVersion(Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid version=\"" + version + "\"", e); // NOI18N
		}
	}

	/**
	 * The Implementation-Version in the manifest of the jar the class came from, or UNKNOWN.
	 */
	public static FscVersion versionOf(Class<?> clazz) {
		String version = manifestAttribute(clazz, Attributes.Name.IMPLEMENTATION_VERSION.toString());
		// Drops everything from the first hyphen, e.g. 1.2.3-SNAPSHOT becomes 1.2.3; a malformed
		// rest still throws.
		return version != null ? parseFscVersion(version.replaceFirst("-.*$", "")) : UNKNOWN;
	}

	static String manifestAttribute(Class<?> clazz, String name) {
		String classFile = clazz.getSimpleName() + ".class";
		// String.valueOf turns a missing resource into "null", which the jar: check then rejects.
		String classUrl = String.valueOf(clazz.getResource(classFile));
		if (!classUrl.startsWith("jar:")) {
			return null;
		}
		// Keeps the URL up to the last '!', e.g. jar:file:/a.jar!/x/Y.class gives
		// jar:file:/a.jar!/META-INF/MANIFEST.MF.
		String manifestUrl = classUrl.substring(0, classUrl.lastIndexOf('!') + 1) + "/META-INF/MANIFEST.MF";
		try (java.io.InputStream in = new java.net.URL(manifestUrl).openStream()) {
			return new Manifest(in).getMainAttributes().getValue(name);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return numbers.length == 0 ? "(unknown version)"
				: Arrays.stream(numbers).mapToObj(Integer::toString).collect(Collectors.joining("."));
	}
}
