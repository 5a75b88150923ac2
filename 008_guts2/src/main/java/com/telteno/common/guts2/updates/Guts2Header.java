/*
 * Reads an update header from JSON with Jackson: the required type, version and cookie fields
 * become one UpdateVersion, and the files array becomes File entries, each pairing a path with a
 * lower-cased SHA-256. readGuts2Header is the entry point, and anyFilePath then looks up a content
 * file by its hash. Unknown JSON properties are ignored at both levels.
 */
package com.telteno.common.guts2.updates;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telteno.common.json.util.JsonUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The header.json of an update: its version and every content file with its SHA-256.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Guts2Header {

    private final UpdateVersion updateVersion;
    private final List<File> files;

    /**
     * Jackson failures come out wrapped in UncheckedIOException, like any other read failure.
     */
    public static Guts2Header readGuts2Header(Path headerPath) {
        try {
            // A required property that is missing makes Jackson fail, so a header without type,
            // version, cookie or files throws here.
            return JsonUtils.objectMapper().readValue(headerPath.toFile(), Guts2Header.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @JsonCreator
    private Guts2Header(@JsonProperty(value = "type", required = true) String name,
                        @JsonProperty(value = "version", required = true) long version,
                        @JsonProperty(value = "cookie", required = true) String cookie,
                        @JsonProperty(value = "files", required = true) List<File> files) {
        this.updateVersion = UpdateVersion.version(name, version, cookie);
        this.files = files;
    }

    public UpdateVersion getUpdateVersion() {
        return updateVersion;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Path, relative to the content folder, of the first file with this hash.
     */
    public Optional<Path> anyFilePath(String sha256) {
        // Compares exactly against the stored lower-case hash, so a caller passing upper-case hex
        // finds nothing; when no file matches, the result is empty.
        return files.stream().filter(file -> file.getSha256().equals(sha256)).map(File::getPath).findFirst();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class File {

        private final Path path;
        private final String sha256;

        @JsonCreator
        private File(@JsonProperty(value = "path", required = true) String path,
                     @JsonProperty(value = "sha256", required = true) String sha256) {
            this.path = Paths.get(path);
            // Lower-cases with Locale.ROOT so hex digits compare the same under any default
            // locale, e.g. "AB12" becomes "ab12".
            this.sha256 = sha256.toLowerCase(Locale.ROOT);
        }

        public Path getPath() {
            return path;
        }

        public String getSha256() {
            return sha256;
        }
    }
}
