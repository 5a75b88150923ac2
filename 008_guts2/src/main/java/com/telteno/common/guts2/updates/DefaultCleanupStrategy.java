/*
 * Spring component that prunes an update folder whose version subfolders are listed in descending
 * order: folders past the kept count are deleted, then extracted content folders and full archives
 * beyond their own limits. cleanup() prunes unconditionally, while tryCleanup() refuses, returning
 * false, when removing old versions would leave no kept version holding content. Folder listing,
 * deletion and version parsing are inherited from CleanupStrategy.
 */
package com.telteno.common.guts2.updates;

import com.telteno.common.lang.ClassExtensionsKt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DefaultCleanupStrategy extends CleanupStrategy {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    private final int keepUpdateCount;

    private final int keepFullContentCount;

    private final int keepFullArchivesCount;

    /**
     * The injected path keeps the configured number of versions (10 when the property is absent),
     * one content folder and two full archives.
     */
    @Inject
    public DefaultCleanupStrategy(@Value("${keepGuts2UpdatesCount:10}") int keepLocalUpdatesCount) {
        this(keepLocalUpdatesCount, 1, 2);
    }

    public DefaultCleanupStrategy(int keepUpdateCount, int keepFullContentCount, int keepFullArchiveCount) {
        this.keepUpdateCount = keepUpdateCount;
        this.keepFullContentCount = keepFullContentCount;
        this.keepFullArchivesCount = keepFullArchiveCount;
    }

    @Override
    public void cleanup(Path updateFolder) {
        if (!Files.exists(updateFolder)) return;

        List<Path> versionPathsDescOrdered = listVersionsInDescOrder(updateFolder);

        if (versionPathsDescOrdered.size() > keepUpdateCount) {
            versionPathsDescOrdered.stream().skip(keepUpdateCount).forEach(this::deleteUpdate);
        }
        // The content and archive limits apply across the whole descending list, not only to the
        // kept versions.
        deleteExpiredResources(versionPathsDescOrdered, Guts2Update::contentFolderPath, keepFullContentCount);
        deleteExpiredResources(versionPathsDescOrdered, Guts2FullUpdate::archivePath,
                keepFullArchivesCount, true);
    }

    @Override
    public boolean tryCleanup(Path updateFolder) {
        if (!Files.exists(updateFolder)) return true;
        logger.info("Checking if expired \"{}\" versions cleanup is possible...", updateFolder.getFileName());
        List<Path> versionsDescOrdered = listVersionsInDescOrder(updateFolder);
        if (keepUpdateCount >= versionsDescOrdered.size()) {
            logger.info("No expired \"{}\" versions found to clean", updateFolder.getFileName());
            return true;
        }

        // If any kept version holds content, the older versions can go without losing the last
        // content.
        boolean hasNewContent = versionsDescOrdered.stream().limit(keepUpdateCount)
                .anyMatch(Guts2UpdatesStorage::containsContent);

        if (hasNewContent) {
            versionsDescOrdered.stream().skip(keepUpdateCount).forEach(this::deleteUpdate);
            return true;
        } else {
            // No kept version has content; if an expired one does, deleting it would leave none,
            // so nothing is deleted and false is returned.
            Optional<Path> expiredContentUpdatePath = versionsDescOrdered.stream().skip(keepUpdateCount)
                    .filter(Guts2UpdatesStorage::containsContent).findFirst();
            if (expiredContentUpdatePath.isPresent()) {
                Path path = expiredContentUpdatePath.get();
                // The second-to-last path element is the folder holding the version, logged as the
                // channel name.
                String channelName = path.getName(path.getNameCount() - 2).toString();
                logger.info("Cannot remove expired\u00a0\"{}\"\u00a0version \"{}\": "
                                + "new \"{}\" content has to be generated first"
                        , channelName, parseUpdateVersion(path), channelName);
                return false;
            }
            versionsDescOrdered.stream().skip(keepUpdateCount).forEach(this::deleteUpdate);
            return true;
        }
    }

    private void deleteExpiredResources(List<Path> updates,
            Function<Path, Path> pathResolver, int resourceLimit) {
        deleteExpiredResources(updates, pathResolver, resourceLimit, false);
    }

    /**
     * Walks versions in list order, counting those that have the resource and deleting each
     * existing resource once the count passes resourceLimit. With followLatest, an existing
     * version folder without the resource also counts. Example, limit 2: v5 (no archive), v4 and
     * v3 (archives) deletes v3 when followLatest is set, but keeps both otherwise.
     */
    private void deleteExpiredResources(List<Path> versionPaths,
            Function<Path, Path> pathResolver, int resourceLimit, boolean followLatest) {
        int resourceCount = 0;
        for (Path versionPath : versionPaths) {
            Path resourcePath = pathResolver.apply(versionPath);
            if (Files.exists(resourcePath) || (Files.exists(versionPath) && followLatest)) {
                resourceCount++;
            }
            if (Files.exists(resourcePath) && resourceCount > resourceLimit)
                deleteResourcePath(resourcePath);
        }
    }

    @Override
    public boolean keepsArchive() {
        return false;
    }

    @NotNull
    @Override
    public Logger cleanupLogger() {
        return logger;
    }

}
