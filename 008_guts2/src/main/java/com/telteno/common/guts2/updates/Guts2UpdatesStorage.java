/*
 * Keeps update versions on disk as root/channelName/versionNumber folders, each holding a header,
 * archives and possibly a generated content folder. Downloads, content builds and package imports
 * first work in temp folders under the root, named with the _guts2_ prefix plus a counter, then
 * reach their final place through atomic moves. Callers ask for a download path, write the file
 * there and pass that same path to storeUpdateHeader or storeArchive. buildContent copies header
 * and archive into a fresh temp folder, generates content there and moves the result into the
 * version folder. After a build or a package import, the channel's strategy from
 * CleanupStrategyFactory prunes the channel folder, and temp folders left by an earlier run are
 * deleted at startup.
 */
package com.telteno.common.guts2.updates;

import com.telteno.common.guts2.exception.BrokenHeaderException;
import com.telteno.common.guts2.exception.CorruptedContentException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.LongUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.util.Comparator.comparingLong;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

/**
 * Created as a Spring bean; folderId is an atomic counter, so concurrent callers still get
 * distinct temp folder names.
 */
@Component
public class Guts2UpdatesStorage {

    /**
     * Marks temp folders in the root: getLatestLocalVersions skips names starting with it and
     * startup deletes every such root entry, so a channel name must not begin with it.
     */
    private static final String TEMP_FOLDER_PREFIX = "_guts2_";
    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());
    /**
     * Seeded with the start time in milliseconds and incremented once per temp folder, so names
     * within one run never repeat; a seed of 1000 gives _guts2_x_1001, then _guts2_x_1002.
     */
    private final AtomicLong folderId = new AtomicLong(System.currentTimeMillis());

    private final Path rootUpdatesFolder;
    private final CleanupStrategyFactory cleanupStrategyFactory;

    /**
     * The root is only turned into a Path here; it is created later, on demand, through
     * ensureExists.
     */
    public Guts2UpdatesStorage(@Value("${dataPath}/guts2/updates") String rootUpdatesFolder,
                               CleanupStrategyFactory cleanupStrategyFactory) {
        this.rootUpdatesFolder = Paths.get(rootUpdatesFolder);
        this.cleanupStrategyFactory = cleanupStrategyFactory;
    }

    /**
     * Runs once after construction to remove leftover temp folders; a failure is only logged so
     * startup goes on.
     */
    @PostConstruct
    private void cleanTempFolders() {
        try {
            deleteTempFoldersIfExist();
        } catch (IOException e) {
            logger.error("Cannot clean GUTS2 temp folders", e);
        }
    }

    /**
     * Empty means the header is already stored and nothing has to be downloaded; otherwise a new
     * temp folder is created and the header path inside it is returned.
     */
    public Optional<Path> getDownloadHeaderPath(UpdateVersion version) throws IOException {
        Objects.requireNonNull(version);

        Path versionFolder = getUpdateFolder(version);

        if (Files.exists(Guts2Update.headerPath(versionFolder))) {
            return Optional.empty();
        }

        Path tempFolder = ensureExists(getTempFolder(version.getName()));
        return Optional.of(Guts2Update.headerPath(tempFolder));
    }

    public Optional<Path> storeUpdateHeader(UpdateVersion version, Path headerPath) throws IOException {
        Objects.requireNonNull(version);

        Path versionFolder = getUpdateFolder(version);
        // Only the channel folder is created, because the move below renames the whole temp folder
        // into the version folder.
        ensureExists(versionFolder.getParent());

        try {
            // Moves the header's parent, the temp folder from getDownloadHeaderPath, so the header
            // path passed in must come from that method.
            Files.move(headerPath.getParent(), versionFolder, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // On a failed move the version folder path is deleted and empty is returned instead of
            // an exception.
            IOUtils.deleteDir(versionFolder.toFile());
            return Optional.empty();
        } finally {
            // Runs after a successful move too; the temp folder is gone by then, so the existence
            // check in cleanDownloadFolder makes this a no-op.
            cleanDownloadFolder(headerPath);
        }

        return Optional.of(Guts2Update.headerPath(versionFolder));
    }

    /**
     * A null previous selects the full archive, otherwise a diff against previous; empty means
     * that archive is already stored.
     */
    public Optional<Path> getDownloadArchivePath(UpdateVersion version, UpdateVersion previous) throws IOException {
        Objects.requireNonNull(version);

        Path versionFolder = getUpdateFolder(version);
        Guts2Update update = previous == null ?
                new Guts2FullUpdate(versionFolder) :
                new Guts2Diffs(versionFolder, previous);
        if (Files.exists(update.getArchivePath())) {
            return Optional.empty();
        }

        // The archive belongs to a version folder that must already hold its header, so a missing
        // header is a caller error rather than an empty result.
        if (Files.notExists(update.getHeaderPath())) {
            throw new IllegalStateException("Header is not found at \"" + update.getHeaderPath() + "\"");
        }

        // The archive keeps its place relative to the version folder, so for an archive at
        // versionFolder/x/a the download path is root/_guts2_<name>_<n>/x/a.
        Path relativeArchivePath = versionFolder.relativize(update.getArchivePath());
        Path downloadArchivePath = getTempFolder(version.getName()).resolve(relativeArchivePath);
        ensureExists(downloadArchivePath.getParent());

        return Optional.of(downloadArchivePath);
    }

    /**
     * Deletes the whole top-level root entry that contains the path, not only the file:
     * root/_guts2_ch_7/x/a resolves to root/_guts2_ch_7. The path must lie under
     * rootUpdatesFolder; a delete failure is only logged.
     */
    public void cleanDownloadFolder(Path tempDownloadPath) {
        Objects.requireNonNull(tempDownloadPath);
        Path relativeDownloadPath = rootUpdatesFolder.relativize(tempDownloadPath);
        Path tempDownloadFolder = rootUpdatesFolder.resolve(relativeDownloadPath.getName(0));
        if (Files.exists(tempDownloadFolder)) {
            try {
                IOUtils.deleteDir(tempDownloadFolder.toFile());
            } catch (IOException e) {
                logger.error("Cannot delete temporary download folder \"{}\"", tempDownloadFolder);
            }
        }
    }

    /**
     * A failed move throws its IOException, but the temp folder is cleared either way, so the
     * archive has to be fetched again.
     */
    public Path storeArchive(UpdateVersion version, UpdateVersion previous, Path archivePath) throws IOException {
        Path destArchivePath = getStoredArchivePath(version, previous);
        ensureExists(destArchivePath.getParent());
        try {
            Files.move(archivePath, destArchivePath, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            cleanDownloadFolder(archivePath);
        }
        return destArchivePath;
    }

    /**
     * Uses the same full-or-diff choice as getDownloadArchivePath, so download and storage agree
     * on the archive location.
     */
    private Path getStoredArchivePath(UpdateVersion version, UpdateVersion previous) {
        Path versionFolder = getUpdateFolder(version);
        Guts2Update update = previous == null ?
                new Guts2FullUpdate(versionFolder) :
                new Guts2Diffs(versionFolder, previous);
        return update.getArchivePath();
    }

    /**
     * An existing content folder is returned at once; otherwise the target version is read from
     * the header, and an unreadable header gives empty (a broken one also deletes the version
     * folder in getUpdateVersion).
     */
    public Optional<Path> buildContent(Guts2Update update) {
        Path contentFolderPath = update.getContentPath();
        if (Files.exists(contentFolderPath)) {
            return Optional.of(contentFolderPath);
        }

        Optional<UpdateVersion> targetVersionIfReadable = getUpdateVersion(update);
        if (!targetVersionIfReadable.isPresent()) {
            return Optional.empty();
        }
        UpdateVersion targetVersion = targetVersionIfReadable.get();

        logger.info("Generating content for \"{}\" version \"{}\" ...",
                targetVersion.getName(), targetVersion.getVersion());

        Path versionFolder = update.getUpdateFolder();

        Path relativePath = versionFolder.relativize(update.getArchivePath());
        Path tempArchivePath = null;
        try {
            Path tempFolder = ensureExists(getTempFolder(targetVersion.getName()));
            tempArchivePath = tempFolder.resolve(relativePath);
            ensureExists(tempArchivePath.getParent());

            // Header and archive are copied, not moved, so the stored files stay in place if
            // generation fails; the generator only sees the temp folder.
            Files.copy(Guts2Update.headerPath(versionFolder), Guts2Update.headerPath(tempFolder));
            Files.copy(update.getArchivePath(), tempArchivePath);

            Guts2ContentGenerator generator = new Guts2ContentGenerator(tempFolder);
            // createContent picks how the content is built; the returned path is moved atomically
            // onto the content folder, which therefore appears in one step.
            Path tempContentPath = update.createContent(generator);

            Files.move(tempContentPath, contentFolderPath, ATOMIC_MOVE);
        } catch (CorruptedContentException e) {
            logger.error("Cannot build new content for\u00A0\"{}\"\u00A0version\u00A0\"{}\"",
                    targetVersion.getName(),
                    targetVersion.getVersion(),
                    e);
            dropContentFolder(e.brokenVersion());
            return Optional.empty();
        } catch (Exception e) {
            logger.error(buildContentErrorMessage(update), e);
            dropDownloadedArchive(update.getArchivePath());
            return Optional.empty();
        } finally {
            // Null only if setting up the temp folder failed before assignment; anything left
            // there is removed at the next startup.
            if (tempArchivePath != null) {
                cleanDownloadFolder(tempArchivePath);
            }
        }

        logger.info("Content for \"{}\" version \"{}\" is successfully generated",
                targetVersion.getName(), targetVersion.getVersion());
        // Pruning runs only after a successful build and works on the channel folder, the version
        // folder's parent.
        cleanupStrategyFactory.getInstance(targetVersion.getName()).cleanup(versionFolder.getParent());
        return Optional.of(contentFolderPath);
    }

    /**
     * Delete errors are ignored, since the build failure was already logged.
     */
    private void dropDownloadedArchive(Path archivePath) {
        try {
            Files.deleteIfExists(archivePath);
            logger.info("Dropped broken archive \"{}\"", archivePath.toString());
        } catch (IOException e) {
        }
    }

    /**
     * Delete errors are ignored here as well; only a successful drop is logged.
     */
    private void dropContentFolder(UpdateVersion brokenVersion) {
        Path brokenContentPath = Guts2Update.contentFolderPath(getUpdateFolder(brokenVersion));
        try {
            IOUtils.deleteDir(brokenContentPath.toFile());
            logger.info("Dropped broken content for \"{}\" version \"{}\"",
                    brokenVersion.getName(), brokenVersion.getVersion());
        } catch (IOException e) {
        }
    }

    /**
     * Diffs updates are reported as a diff archive, every other update as an archive.
     */
    private String buildContentErrorMessage(Guts2Update update) {
        UpdateVersion targetVersion = update.getUpdateVersion();
        UpdateVersion localVersion = update instanceof Guts2Diffs ? ((Guts2Diffs) update).getLocalVersion() : null;
        String archiveName = localVersion == null ? "archive \"%s\"" : "diff archive \"%s\"";
        return String.format("Cannot build content for \"%s\" version \"%d\" from " + archiveName,
                targetVersion.getName(), targetVersion.getVersion(), update.getArchivePath());
    }

    /**
     * Imports versions from a fixed zip file in the folder named by the dataPath system property,
     * which must be set. Returns false when there is no package or it cannot be unpacked (the
     * package is then deleted), and true otherwise, even when nothing new was imported.
     */
    public boolean updateFromPackage() {
        String dataPath = System.getProperty("dataPath");
        Path packagePath = Paths.get(dataPath, "f-secure-updates.zip");
        if (Files.notExists(packagePath)) {
            return false;
        }

        Optional<Path> tempStoragePath = unpackUpdates(packagePath);
        if (!tempStoragePath.isPresent()) {
            dropPackage(packagePath);
            return false;
        }

        // A one-element array, so the lambdas below can count imported versions.
        final int[] hasChanges = {0};
        Map<String, List<UpdateVersion>> packageVersions = getPackageVersionsByChannels(tempStoragePath.get());
        packageVersions.forEach((channelName, channelVersions) -> {
            Path channelPath = rootUpdatesFolder.resolve(channelName);
            // Only versions above the highest local version with a header are imported: local 5
            // and package 7, 6, 4 imports 7 and 6; a missing channel counts as 0.
            long latestLocal = Files.exists(channelPath) ?
                    getLatestVersionOnUpdatePath(channelPath, Guts2UpdatesStorage::containsHeader).orElse(0L) : 0;

            channelVersions.stream()
                    .filter(v -> v.getVersion() > latestLocal)
                    .forEach(v -> {
                        Path tempVersionPath = tempStoragePath.get().resolve(v.getName())
                                .resolve(String.valueOf(v.getVersion()));
                        // The path is rebuilt from the header's name and number, so a version
                        // whose header does not match its folder names is skipped.
                        if (Files.exists(tempVersionPath)) {
                            try {
                                Path versionPath = getUpdateFolder(v);
                                ensureExists(versionPath.getParent());
                                // Temp and version folders are both under the root, so the atomic
                                // move stays on one file system; a failure is logged and the other
                                // versions go on.
                                Files.move(tempVersionPath, versionPath, ATOMIC_MOVE);
                                hasChanges[0]++;
                                logger.info("\"{}\" version \"{}\" is added", v.getName(), v.getVersion());
                            } catch (IOException e) {
                                logger.error("Failed to copy \"{}\" version \"{}\" from \"{}\"",
                                        v.getName(), v.getVersion(), tempVersionPath, e);
                            }
                        }
                    });
            // Cleanup runs for every channel in the package, even when none of its versions was
            // imported.
            cleanupStrategyFactory.getInstance(channelName).cleanup(channelPath);
        });

        // Versions that were not moved, older ones or failed ones, are deleted together with the
        // temp folder.
        tempStoragePath.ifPresent(this::deleteDirSilently);
        dropPackage(packagePath);

        if (hasChanges[0] > 0) {
            logger.info("Storage is successfully updated");
        } else {
            logger.info("Package does not contain new changes to import");
        }
        return true;
    }

    private void dropPackage(Path packagePath) {
        try {
            Files.deleteIfExists(packagePath);
            logger.info("\"{}\" is removed", packagePath);
        } catch (IOException e) {
            logger.warn("Failed to remove \"{}\"", packagePath);
        }
    }

    /**
     * Maps each top-level folder name of the unpacked package to its versions, newest first; a
     * listing failure gives an empty map, so nothing is imported.
     */
    private Map<String, List<UpdateVersion>> getPackageVersionsByChannels(Path storagePath) {
        try (Stream<Path> folders = filesOf(storagePath)) {
            return folders.collect(toMap(
                    path -> path.getFileName().toString(),
                    this::getReverseOrderedLocalVersions));
        } catch (UncheckedIOException e) {
            logger.error("Failed to fetch package versions in \"{}\"", storagePath, e.getCause());
            return Collections.emptyMap();
        }
    }

    /**
     * A channel that cannot be listed yields an empty list instead of failing the whole package.
     */
    private List<UpdateVersion> getReverseOrderedLocalVersions(Path channelPath) {
        try {
            return getOrderedLocalVersions(channelPath,
                    Comparator.comparingLong(UpdateVersion::getVersion).reversed());
        } catch (UncheckedIOException e) {
            logger.error("Failed to fetch versions in \"{}\"", channelPath, e.getCause());
            return Collections.emptyList();
        }
    }

    /**
     * Extracts every file entry into a new temp folder named with "unpack"; directory entries need
     * no action, because parents are created per file. Any IOException deletes the partial folder
     * and returns empty.
     */
    private Optional<Path> unpackUpdates(Path packagePath) {
        logger.info("Unpacking updates from \"{}\"...", packagePath);

        Optional<Path> tempRoot = Optional.empty();
        try (ZipFile zipFile = new ZipFile(packagePath.toFile())) {
            tempRoot = Optional.of(getTempFolder("unpack"));
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String relativePath = entry.getName();
                // On systems that use / as the separator, backslashes in entry names become /, so
                // entries written with Windows separators still nest into folders.
                if (File.separator.equals("/") && relativePath.contains("\\")) {
                    relativePath = relativePath.replace("\\", "/");
                }
                Path entryPath = tempRoot.get().resolve(relativePath).normalize();
                // skip entries that would be extracted outside the unpack folder
                if (!entryPath.startsWith(tempRoot.get().normalize())) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    ensureExists(entryPath.getParent());

                    try (
                            InputStream zipInput = zipFile.getInputStream(entry);
                            OutputStream file = new FileOutputStream(entryPath.toFile())
                    ) {
                        // Streams each entry to disk through a 32 KiB buffer.
                        org.apache.commons.io.IOUtils.copy(zipInput, file, 32 * 1024);
                    }
                }
            }
            logger.info("Updates are unpacked to \"{}\"", tempRoot.get());
            return tempRoot;
        } catch (IOException e) {
            logger.error("Failed to unpack updates");
            tempRoot.ifPresent(this::deleteDirSilently);
            return Optional.empty();
        }
    }

    /**
     * Delete errors are ignored; the callers have no use for them.
     */
    private void deleteDirSilently(Path path) {
        try {
            IOUtils.deleteDir(path.toFile());
        } catch (IOException e) {
        }
    }

    /**
     * Creates the folder and any missing parents, then returns the same path so calls can be
     * chained.
     */
    private Path ensureExists(Path folder) throws IOException {
        IOUtils.createDirectoriesIfNeeded(folder);
        return folder;
    }

    /**
     * Ascending by version number; resolving a malformed channel name can throw
     * InvalidPathException, and a listing error is rethrown as its original IOException.
     */
    public List<UpdateVersion> getOrderedLocalVersions(String channelName) throws IOException, InvalidPathException {
        Path channelPath = ensureExists(rootUpdatesFolder).resolve(channelName);
        try {
            return getOrderedLocalVersions(channelPath,
                    Comparator.comparingLong(UpdateVersion::getVersion));
        } catch (UncheckedIOException e) {
            throw (IOException) e.getCause();
        }
    }

    /**
     * A missing channel gives an empty list. Versions come from headers, so folders without a
     * header or with an unreadable one are left out, and broken ones are deleted while listing.
     */
    private List<UpdateVersion> getOrderedLocalVersions(Path channelPath, Comparator<UpdateVersion> comparator) {
        if (!Files.exists(channelPath)) {
            return Collections.emptyList();
        }

        try (Stream<Path> versions = filesOf(channelPath)) {
            return versions
                    .filter(Guts2UpdatesStorage::containsHeader)
                    .map(Guts2FullUpdate::new)
                    .map(this::getUpdateVersion)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .sorted(comparator)
                    .collect(toList());
        }
    }

    /**
     * Returns one latest version per channel folder, skipping temp folders; a channel that yields
     * null is dropped, while failing to list the root throws IOException.
     */
    public Collection<UpdateVersion> getLatestLocalVersions() throws IOException {
        try (Stream<Path> files = filesOf(ensureExists(rootUpdatesFolder))) {
            return files
                    .filter(path -> !path.getFileName().toString().startsWith(TEMP_FOLDER_PREFIX))
                    .map(updatePath -> updatePath.getFileName().toString())
                    .map(channelName -> {
                        try {
                            return getLatestLocalUpdateVersion(channelName, Guts2UpdatesStorage::containsHeader);
                        } catch (UncheckedIOException e) {
                            logger.error("Cannot fetch latest local version for " + channelName, e);
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(toList());
        } catch (UncheckedIOException e) {
            throw (IOException) e.getCause();
        }
    }

    /**
     * Reads the header of the highest numbered folder that passes the predicate and returns null
     * if the channel is missing, nothing qualifies or that header cannot be read; it never falls
     * back to a lower version.
     */
    public UpdateVersion getLatestLocalUpdateVersion(String name, Predicate<Path> versionPathPredicate) {
        Path updateFolder = this.rootUpdatesFolder.resolve(name);
        if (Files.notExists(updateFolder)) {
            return null;
        }

        return getLatestVersionOnUpdatePath(updateFolder, versionPathPredicate)
                .map(version -> updateFolder.resolve(version.toString()))
                .map(Guts2FullUpdate::new)
                .map(this::getUpdateVersion)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .orElse(null);
    }

    /**
     * Names that parseUpdateVersion cannot read take -1 and are dropped along with 0 by the
     * positive filter, so names 3, 12 and tmp give 12; a listing error gives empty.
     */
    private Optional<Long> getLatestVersionOnUpdatePath(
            Path updatePath,
            Predicate<Path> versionPathPredicate) {
        try (Stream<Path> files = filesOf(updatePath)) {
            return files
                    .filter(versionPathPredicate)
                    .map(Path::getFileName)
                    .map(this::parseUpdateVersion)
                    .filter(version -> version > 0L)
                    .max(comparingLong(l -> l));
        } catch (UncheckedIOException e) {
            logger.error("Cannot list update versions in '" + updatePath + "'", e);
            return Optional.empty();
        }
    }

    /**
     * Builds the same channel/number path as getUpdateFolder.
     */
    public void removeUpdateVersion(UpdateVersion version) {
        Path channelPath = rootUpdatesFolder.resolve(version.getName());
        Path versionPath = channelPath.resolve(String.valueOf(version.getVersion()));
        removeUpdateVersion(versionPath);
    }

    /**
     * A missing path is a no-op; delete errors are logged, not thrown.
     */
    public void removeUpdateVersion(Path versionPath) {
        if (Files.exists(versionPath)) {
            try {
                IOUtils.deleteDir(versionPath.toFile());
            } catch (IOException e) {
                logger.error("Failed to remove version at\u00A0\"{}\"\u00A0",
                        versionPath.toString(), e);
            }
        }
    }

    /**
     * A BrokenHeaderException also deletes the whole version folder, so listing callers drop
     * broken versions as they go; any other Throwable, Errors included, is only logged.
     */
    public Optional<UpdateVersion> getUpdateVersion(Guts2Update update) {
        try {
            return Optional.of(update.getUpdateVersion());
        } catch (BrokenHeaderException e) {
            logger.error(e.getMessage());
            removeUpdateVersion(update.getUpdateFolder());
            return Optional.empty();
        } catch (Throwable e) {
            logger.error(e.getMessage());
            return Optional.empty();
        }
    }

    private static boolean containsHeader(Path versionPath) {
        return Files.exists(Guts2Update.headerPath(versionPath));
    }

    public static boolean containsContent(Path versionPath) {
        return Files.exists(Guts2Update.contentFolderPath(versionPath));
    }

    public boolean tryCleanup(String updateName) {
        Path updateFolder = rootUpdatesFolder.resolve(updateName);
        return cleanupStrategyFactory.getInstance(updateName).tryCleanup(updateFolder);
    }

    /**
     * Falls back to -1 for names that are not valid numbers.
     */
    private long parseUpdateVersion(Path path) {
        return LongUtils.parseLongIfValid(path.getFileName().toString(), -1L);
    }

    public Path getUpdateFolder(UpdateVersion version) {
        return rootUpdatesFolder.resolve(version.getName() + "/" + Long.toString(version.getVersion()));
    }

    /**
     * Only builds a fresh path under the root; callers create the folder with ensureExists when
     * they need it.
     */
    private Path getTempFolder(String name) {
        String tempFolderName = TEMP_FOLDER_PREFIX + name + "_" + folderId.incrementAndGet();
        return rootUpdatesFolder.resolve(tempFolderName);
    }

    /**
     * Stops at the first folder that cannot be deleted and throws its IOException.
     */
    private void deleteTempFoldersIfExist() throws IOException {
        for (Path tempFolderPath : getTempFoldersByPrefix()) {
            if (Files.exists(tempFolderPath)) {
                IOUtils.deleteDir(tempFolderPath.toFile());
            }
        }
    }

    /**
     * Wraps the checked exception so the listing fits into stream pipelines; the stream holds an
     * open directory handle, which is why callers close it with try-with-resources.
     */
    @VisibleForTesting
    static Stream<Path> filesOf(Path updatePath) {
        try {
            return Files.list(updatePath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A missing or unreadable root gives an empty list, so startup cleanup then does nothing.
     */
    private List<Path> getTempFoldersByPrefix() {
        try (Stream<Path> folders = filesOf(rootUpdatesFolder)) {
            return folders
                    .filter(path -> path.getFileName().toString().startsWith(TEMP_FOLDER_PREFIX))
                    .collect(toList());
        } catch (UncheckedIOException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Sums the sizes of all files under the root recursively, temp folders included, and gives 0
     * when the root is not a directory.
     */
    public long getUsedDiskSpace() {
        if (Files.isDirectory(rootUpdatesFolder)) {
            return FileUtils.listFiles(rootUpdatesFolder.toFile(), null, true).stream()
                    .mapToLong(File::length).sum();
        }
        return 0L;
    }

    /**
     * File.getUsableSpace returns 0 when the root does not exist yet.
     */
    public long getFreeDiskSpace() {
        return getRootUpdatesFolder().toFile().getUsableSpace();
    }

    public Path getRootUpdatesFolder() {
        return rootUpdatesFolder;
    }
}
