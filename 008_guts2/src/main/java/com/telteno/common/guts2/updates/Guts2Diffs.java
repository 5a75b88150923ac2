package com.telteno.common.guts2.updates;

import com.telteno.common.guts2.exception.CorruptedContentException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.FileFormatException;

import io.sigpipe.jbsdiff.InvalidHeaderException;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.compressors.CompressorException;

/**
 * Class that represents diff update and provides access to diff data
 */
public final class Guts2Diffs extends Guts2Update {

    /**
     * The version the client already has; diffs in this archive transform it into this update's
     * version.
     */
    private final UpdateVersion localVersion;
    private Path diffFolder;

    /**
     * Creates an instance of Guts2Diff object that represents a guts2 diff update
     *
     * @param updateFolder  A folder containing diff update
     * @param localVersion  A version id for which the update is diff
     */
    public Guts2Diffs(Path updateFolder, UpdateVersion localVersion) {
        super(updateFolder);
        this.localVersion = localVersion;
        this.diffFolder = updateFolder.resolve("diffs");
    }

    @Override
    public Path createContent(Guts2ContentGenerator generator) throws IOException {
        // The base full update is taken from a sibling folder named by the local version number.
        Path baseUpdatePath = updateFolder.resolveSibling(
                String.valueOf(localVersion.getVersion())
        );
        Guts2FullUpdate baseUpdate = new Guts2FullUpdate(baseUpdatePath);

        try {
            // Reads the diff archive from the generator's working folder rather than from this
            // update's folder.
            Guts2Diffs tempDiff = new Guts2Diffs(generator.getWorkingFolder(), localVersion);
            generator.generateContent(baseUpdate, Collections.singletonList(tempDiff));
        } catch (NoSuchFileException e) {
            throw new CorruptedContentException(localVersion, e);
        } catch (InvalidHeaderException | CompressorException e) {
            throw new RuntimeException(e);
        }

        try {
            generator.verifyContentIntegrity();
        } catch (FileFormatException e) {
            throw new CorruptedContentException(localVersion, e);
        }
        return generator.getContentFolder();
    }

    @Override
    public Path getArchivePath() {
        // Example: updating to version 12 from 10 gives "diffs/12_from_10_archive".
        return diffFolder.resolve(
                String.format(
                        "%s_from_%s_%s",
                        getUpdateVersion().getVersion(),
                        localVersion.getVersion(),
                        Guts2ContentGenerator.DEFAULT_ARCHIVE_NAME
                )
        );
    }

    @Override
    public Path buildArchiveIfNotExists() {
        //diffs points to content to full update
        Guts2Update update = new Guts2FullUpdate(updateFolder);
        return update.buildArchiveIfNotExists();
    }

    @Override
    public String getHash() {
        UpdateVersion version = getUpdateVersion();
        // Both versions and cookies are part of the hashed string, so each from/to pair gets its
        // own distinct hash.
        return DigestUtils.sha256Hex(String.format("guts2ar1_archive_%s_%d_%s_from_%d_%s",
                version.getName(),
                version.getVersion(),
                version.getCookie(),
                localVersion.getVersion(),
                localVersion.getCookie()));
    }

    /**
     * Extracts guts2 archive and provides free access to diffs files
     *
     * @return a map of diffs contained in the archive where the key is a diff path and value the diff encoding
     *
     * Note: a diff path has the following format:
     *      <update_folder>/diffs/<update_version>_from_<local_version>_archive.extracted/diff_file
     */
    public Map<Path, Guts2Archive.Encoding> extractContent() throws IOException {
        Path diffFile = getArchivePath();
        Path extractedFolder = diffFile.resolveSibling(
                diffFile.getFileName() + ".extracted");
        // Resetting the folder stops files from an earlier extraction from being treated as diffs.
        IOUtils.resetFolder(extractedFolder);

        Guts2Archive archive = new Guts2Archive(diffFile);
        return archive.extract(extractedFolder);
    }

    public UpdateVersion getLocalVersion() {
        return localVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Guts2Diffs)) return false;
        final Guts2Diffs that = (Guts2Diffs) o;
        return Objects.equals(updateFolder, that.updateFolder) &&
            Objects.equals(localVersion, that.localVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(updateFolder, localVersion);
    }
}
