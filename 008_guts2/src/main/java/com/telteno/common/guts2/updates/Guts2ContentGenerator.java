/*
 * Rebuilds an update's content folder so that it matches the file list in the working folder's
 * header.json, then checks the result against that header. The constructor reads the header and
 * groups the file paths by SHA-256. A full update extracts an archive whose entries are named by
 * content hash and places each one at every path that shares that hash. A diff update instead
 * patches files of a base update, or earlier patch results, with bsdiff entries named
 * "<toHash>_from_<fromHash>". It then copies unchanged files from the base update. In both cases
 * `verifyContentIntegrity` should run last, because it compares every file on disk with the
 * header.
 */
package com.telteno.common.guts2.updates;

import com.telteno.common.io.IOUtils;
import com.telteno.common.util.FileFormatException;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.compressors.CompressorException;

public class Guts2ContentGenerator {
    static final String DEFAULT_ARCHIVE_NAME = "archive";
    private static final Pattern DIFF_FILENAME_PATTERN = Pattern.compile("(\\w+)_from_(\\w+)");

    private final Path contentFolder;
    private final Guts2Header updateHeader;
    private final Path workingFolder;
    private final Map<String, Set<Path>> contentHashToPaths = new HashMap<>();
    /**
     * Stores and returns the new count for a hash, so the first call gives 1. With three paths
     * sharing a hash, the calls give 1, 2 and 3. The first two copy the source and the third moves
     * it, so the source is consumed only after its last use.
     */
    private final FileCopiesCounter copiesCounter = (counters, hash) ->
            counters.compute(hash, (h,count) -> count == null ? 1: ++count);

    /**
     * Creates the folder on demand, because diff output is written here before anything else has
     * created it.
     */
    public Path getContentFolder() throws IOException {
        IOUtils.createDirectoriesIfNeeded(contentFolder);
        return contentFolder;
    }

    public Guts2ContentGenerator(Path workingFolder) {
        this.workingFolder = workingFolder;
        this.contentFolder = workingFolder.resolve(Guts2Update.CONTENT_FOLDER);
        this.updateHeader = Guts2Header.readGuts2Header(workingFolder.resolve(Guts2Update.DEFAULT_HEADER_NAME));
        // Paths with identical content share one set, so one extracted or generated file can fill
        // several header entries.
        updateHeader
                .getFiles()
                .forEach(file ->
                        this.contentHashToPaths.computeIfAbsent(file.getSha256(), hash -> new HashSet<>()).add(file.getPath())
                );
    }

    public Path getWorkingFolder() {
        return workingFolder;
    }

    public void extractContent() throws IOException {
        // Clears leftovers from an earlier run before extracting, so that stray files don't fail
        // the count check in `verifyContentIntegrity`.
        IOUtils.resetFolder(contentFolder);
        Guts2Archive archive = new Guts2Archive(workingFolder.resolve(DEFAULT_ARCHIVE_NAME));
        Map<Path, Guts2Archive.Encoding> extractedFiles = archive.extract(contentFolder);
        for (Path contentFile : extractedFiles.keySet()) {
            moveFilesMatchedByHash(contentFile);
        }
    }

    /**
     * Runs in two phases: all diffs are applied first, then every header entry is filled.
     * Generated content is moved or copied to its paths, and anything else is copied from the base
     * update. There the hash must exist, or `Optional.get` throws. Entries are removed from
     * `allGeneratedContent` once moved, so only unused results are left for deletion at the end.
     */
    public void generateContent(Guts2FullUpdate baseUpdate, List<Guts2Diffs> diffs) throws IOException, InvalidHeaderException, CompressorException {
        Map<String, Path> allGeneratedContent = new HashMap<>();

        for (Guts2Diffs diff : diffs) {
            applyDiffs(baseUpdate, diff, allGeneratedContent);
        }

        Map<String, Integer> copyFileCounters = new HashMap<>();
        for (Guts2Header.File file : updateHeader.getFiles()) {
            String hash = file.getSha256();

            if (allGeneratedContent.containsKey(hash)) {
                // generated content
                if (copiesCounter.increment(copyFileCounters, hash) <  contentHashToPaths.get(hash).size()) {
                    copyFile(allGeneratedContent.get(hash), file.getPath());
                } else {
                    moveFile(allGeneratedContent.get(hash), file.getPath());
                    allGeneratedContent.remove(hash);
                }
            } else {
                // unchanged file, copy from base update
                Path sourceFilePath = baseUpdate.anyFilePath(hash).get();
                copyFile(sourceFilePath, file.getPath());
            }
        }
        cleanIntermediatelyGeneratedContent(allGeneratedContent);
    }

    /**
     * Non-diff entries are registered under their file name, which is taken to be the content
     * hash. BSDIFF40 entries are queued only if their name matches `DIFF_FILENAME_PATTERN`, and
     * any other BSDIFF40 entry is skipped.
     */
    private void applyDiffs(Guts2FullUpdate baseUpdate, Guts2Diffs diff, Map<String, Path> allGeneratedContent) throws CompressorException, InvalidHeaderException, IOException {
        Map<Path, Guts2Archive.Encoding> diffFiles = diff.extractContent();
        Map<Path, Matcher> pendingDiffs = new HashMap<>();
        for (Map.Entry<Path, Guts2Archive.Encoding> diffEntry : diffFiles.entrySet()) {
            Path diffFile = diffEntry.getKey();
            Guts2Archive.Encoding diffEncoding = diffEntry.getValue();
            if(diffEncoding == Guts2Archive.Encoding.BSDIFF40) {

                Matcher matcher = DIFF_FILENAME_PATTERN.matcher(diffFile.getFileName().toString());
                if(matcher.matches()) {
                    pendingDiffs.put(diffFile, matcher);
                }
            }
            else {
                // not a diff: the file itself is the content, named by its hash
                allGeneratedContent.put(diffFile.getFileName().toString(), diffFile);
            }
        }

        // A diff is applied once its base exists, so one chained on another diff of this archive
        // waits for it whatever the map order.
        while (!pendingDiffs.isEmpty()) {
            Path diffFile = pendingDiffs.keySet().iterator().next();
            Path base = null;
            // Picks the first pending diff whose base hash, group 2, resolves to a file, so a
            // chain such as c_from_b after b_from_a is applied in dependency order.
            for (Map.Entry<Path, Matcher> candidate : pendingDiffs.entrySet()) {
                base = baseContent(baseUpdate, allGeneratedContent, candidate.getValue().group(2));
                if (base != null) {
                    diffFile = candidate.getKey();
                    break;
                }
            }
            Matcher matcher = pendingDiffs.remove(diffFile);
            String toHash = matcher.group(1);

            Path generatedContent = getContentFolder().resolve(toHash);
            applyDiff(base, diffFile, generatedContent);

            // Registered right away, so the remaining diffs can patch against it.
            allGeneratedContent.put(toHash, generatedContent);
        }
    }

    /**
     * Reads both the base and the patch fully into memory, so memory use grows with file size.
     */
    private void applyDiff(Path base, Path diff, Path result) throws CompressorException, InvalidHeaderException, IOException {
        try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(result))) {
            Patch.patch(Files.readAllBytes(base), Files.readAllBytes(diff), out);
        }
    }

    /**
     * A file from the base update takes precedence over a generated file with the same hash.
     */
    private Path baseContent(Guts2FullUpdate baseUpdate, Map<String, Path> allGeneratedContent, String hash) {
        return baseUpdate.anyFilePath(hash).orElseGet(() -> allGeneratedContent.get(hash));
    }

    /**
     * Deletes the generated files whose hash was never moved to a header path, such as
     * intermediate results of a diff chain.
     */
    private void cleanIntermediatelyGeneratedContent(Map<String, Path> allGeneratedContent) throws IOException {
        for (Path file: allGeneratedContent.values()) {
            Files.delete(file);
        }
    }

    /**
     * Two checks are made. Each regular file must pass `verifyFileContentIntegrity`, and the file
     * count must equal the total number of header paths. Because the per-file check already fails
     * on an unknown path, the count check catches files that are missing.
     */
    public void verifyContentIntegrity() throws IOException {
        AtomicInteger totalFiles = new AtomicInteger(0);
        try (Stream<Path> paths = Files.walk(contentFolder)) {
            paths.forEach(path -> {
                if (Files.isRegularFile(path)) {
                    verifyFileContentIntegrity(path);
                    totalFiles.incrementAndGet();
                }
            });
        }

        // Counts distinct paths per hash. A header that lists the same path twice for one hash
        // therefore expects one file.
        int filePathsCount = contentHashToPaths.values().stream().mapToInt(Set::size).sum();
        if (filePathsCount != totalFiles.get()) {
            throw new FileFormatException(
                    String.format(
                            "The amount of actual files differs from update header (%d vs %d)",
                            totalFiles.get(),
                            filePathsCount));
        }
    }

    /**
     * The file fails if its hash can't be computed or isn't in the header. It also fails if its
     * path relative to the content folder isn't among the paths for that hash, for example content
     * that is valid but sits in the wrong place.
     */
    private void verifyFileContentIntegrity(Path file) {
        String calculatedHash = calculateHash(file);
        if (calculatedHash ==  null || !contentHashToPaths.containsKey(calculatedHash)) {
            throw new FileFormatException(
                    String.format("Invalid integrity of the file: %s", contentFolder.relativize(file)));
        }

        Path relativePath = contentFolder.relativize(file);
        contentHashToPaths.get(calculatedHash).stream().filter(relativePath::equals).findFirst().orElseThrow(() ->
                new FileFormatException(String.format("Invalid name of the file: %s", relativePath)));
    }

    /**
     * Returns null on a read error, which the caller treats as an integrity failure.
     */
    private String calculateHash(Path file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file.toFile()))) {
            return DigestUtils.sha256Hex(in);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Uses a fresh counter for each extracted file, so the last of its N header paths receives a
     * move and the earlier ones receive copies.
     */
    private void moveFilesMatchedByHash(Path contentFilePath) throws IOException {
        String fileHash = contentFilePath.getFileName().toString();
        Set<Path> contentPaths = contentHashToPaths.get(fileHash);
        Map<String, Integer> copyFileCounters = new HashMap<>();
        for (Path filePath : contentPaths) {
            if (copiesCounter.increment(copyFileCounters, fileHash) < contentPaths.size()) {
                copyFile(contentFilePath, filePath);
            } else {
                moveFile(contentFilePath, filePath);
            }
        }
    }

    private void moveFile(Path sourcePath, Path relativePath) throws IOException {
        Path destPath = toDestPath(relativePath);
        IOUtils.createDirectoriesIfNeeded(destPath.getParent());
        Files.move(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
    }

    private void copyFile(Path sourcePath, Path relativePath) throws IOException {
        Path destPath = toDestPath(relativePath);
        IOUtils.createDirectoriesIfNeeded(destPath.getParent());
        Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The normalized target must stay inside the content folder. A relative path such as "../x"
     * resolves outside it and is rejected with FileFormatException before any file is written.
     */
    private Path toDestPath(Path relativePath) {
        Path base = contentFolder.toAbsolutePath().normalize();
        Path resolved = base.resolve(relativePath).normalize();
        if (!resolved.startsWith(base)) {
            throw new FileFormatException(
                    String.format("Invalid name of the file: %s", relativePath));
        }
        return contentFolder.resolve(relativePath);
    }

    private interface FileCopiesCounter {
        int increment(Map<String, Integer> counters, String hash);
    }
}
