/*
 * Represents a full update whose content is extracted from a single archive, and which can also
 * rebuild that archive from its own content folder. `createContent` has the generator extract the
 * archive and verify the result. The `anyFilePath` method maps a content hash to a file in this
 * update's content folder, which diff updates use as patch bases and as sources for unchanged
 * files.
 */
package com.telteno.common.guts2.updates;

import com.telteno.common.lang.ClassExtensionsKt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Guts2FullUpdate extends Guts2Update {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());


    public static Path archivePath(Path updateFolder) {
        return updateFolder.resolve("archive");
    }

    public Guts2FullUpdate(Path updateFolder) {
        super(updateFolder);
    }

    @Override
    public Path createContent(Guts2ContentGenerator generator) throws IOException {
        // Integrity is checked right after extraction, so a corrupt archive fails here.
        generator.extractContent();
        generator.verifyContentIntegrity();
        return generator.getContentFolder();
    }

    @Override
    public Path getArchivePath() {
        return archivePath(updateFolder);
    }

    @Override
    public Path buildArchiveIfNotExists() {
        // An archive that already exists is returned as it is, even if the content has changed
        // since it was built.
        if (Files.exists(getArchivePath())) {
            return getArchivePath();
        }

        UpdateVersion version = getUpdateVersion();
        logger.info("Building archive for \"{}\" version \"{}\"...", version.getName(), version.getVersion());
        Guts2Archive archive = new Guts2Archive(getArchivePath());

        // file path -> SHA-256 of its content, taken from the update header
        Map<Path, String> hashesOfFiles = getUpdateHeader().getFiles().stream().collect(Collectors.toMap(
                Guts2Header.File::getPath,
                Guts2Header.File::getSha256
        ));

        Path archivePath;
        try {
            archivePath = archive.wrap(contentFolder, hashesOfFiles);
        } catch (IOException e) {
            logger.error("Failed to build archive for \"{}\" version \"{}\"", version.getName(), version.getVersion());
            // The failure is logged and then rethrown unchecked, because this method declares no
            // checked exceptions.
            throw new UncheckedIOException(e);
        }
        logger.info("Archive for \"{}\" version \"{}\" is ready", version.getName(), version.getVersion());

        return archivePath;
    }

    @Override
    public String getHash() {
        UpdateVersion version = getUpdateVersion();
        // The hash is a SHA-256 hex of the name, version and cookie. A change to any of them
        // yields a different hash, and so a different name from `getArchiveName`.
        return DigestUtils.sha256Hex(String.format("guts2ar1_archive_%s_%d_%s",
                version.getName(),
                version.getVersion(),
                version.getCookie()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Guts2FullUpdate)) return false;
        final Guts2FullUpdate update = (Guts2FullUpdate) o;
        return Objects.equals(updateFolder, update.updateFolder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(updateFolder);
    }

    /**
     * Returns empty if the header has no file with this hash. Otherwise it returns one path with
     * that hash, resolved inside the content folder.
     */
    public Optional<Path> anyFilePath(String fileHash) {
        return getUpdateHeader().anyFilePath(fileHash).map(contentFolder::resolve);
    }
}
