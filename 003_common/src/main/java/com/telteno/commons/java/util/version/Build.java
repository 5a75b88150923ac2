package com.telteno.commons.java.util.version;

/**
 * The version and build time of the jar a class came from, as its manifest gives them.
 */
public final class Build {
	private final FscVersion version;
	private final String buildTime;

	private Build(FscVersion version, String buildTime) {
		this.version = version;
		this.buildTime = buildTime;
	}

	public static Build buildOf(Class<?> clazz) {
		// A class outside a jar gives UNKNOWN and a null build time.
		return new Build(FscVersion.versionOf(clazz), FscVersion.manifestAttribute(clazz, "Build-Time"));
	}

	@Override
	public String toString() {
		// Without a Build-Time attribute only the version shows, e.g. 1.2.3 rather than 1.2.3
		// (time).
		return buildTime != null ? version + " (" + buildTime + ")" : version.toString();
	}
}
