/*
 * Base class for per-channel cleanup of an update folder whose subfolders are named by numeric
 * versions. Subclasses supply the logger, the archive-keeping flag and the cleanup policy. The
 * shared helpers list versions newest first and delete folders, logging failures instead of
 * throwing them.
 */
package com.telteno.common.guts2.updates

import com.telteno.common.io.IOUtils
import com.telteno.common.lang.LongUtils
import org.slf4j.Logger
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Path
import java.util.Comparator
import kotlin.streams.toList

abstract class CleanupStrategy {

    abstract fun keepsArchive(): Boolean

    abstract fun cleanup(updateFolder: Path)

    abstract fun tryCleanup(updateFolder: Path): Boolean

    abstract fun cleanupLogger(): Logger

    /**
     * An IOException is logged and swallowed, so one failed folder does not stop the caller's
     * loop.
     */
    fun deleteUpdate(versionPath: Path) {
        try {
            IOUtils.deleteDir(versionPath.toFile())
            cleanupLogger().info("Expired \"{}\" is successfully cleaned", versionPath)
        } catch (ex: IOException) {
            cleanupLogger().error("Failed to clean expired \"{}\"", versionPath, ex)
        }
    }

    fun deleteResourcePath(path: Path) {
        try {
            IOUtils.deleteDir(path.toFile())
        } catch (ex: IOException) {
            cleanupLogger().error("Failed to clean update resource \"{}\"", path.toAbsolutePath(), ex)
        }
    }

    /**
     * Names that fail to parse (-1) and version 0 are dropped, and sorting is numeric, so folders
     * 3, 12 and 7 come back as 12, 7, 3.
     */
    fun listVersionsInDescOrder(updateFolder: Path): List<Path> {
        try {
            // The use block closes the directory stream even when filtering throws.
            return Guts2UpdatesStorage.filesOf(updateFolder).use { filesToDelete ->
                filesToDelete.filter { parseUpdateVersion(it) > 0 }
                        .sorted(Comparator.comparing<Path, Long>(this::parseUpdateVersion).reversed())
                        .toList()
            }
        } catch (e: UncheckedIOException) {
            cleanupLogger().error("Error on listing files to cleanup in \"{}\"", updateFolder, e)
            // A listing failure yields an empty list, so callers delete nothing.
            return emptyList()
        }
    }

    // Non-numeric folder names yield -1
    fun parseUpdateVersion(path: Path) = LongUtils.parseLongIfValid(path.fileName.toString(), -1L)
}
