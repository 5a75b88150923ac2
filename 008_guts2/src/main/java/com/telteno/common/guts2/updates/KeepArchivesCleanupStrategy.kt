/*
 * Cleanup strategy for archive-keeping channels. It keeps the newest keepUpdateCount numeric
 * version folders (default 10) and deletes the rest.
 */
package com.telteno.common.guts2.updates

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component
import java.nio.file.Files
import java.nio.file.Path

@Component
internal class KeepArchivesCleanupStrategy(@Value("\${keepGuts2UpdatesCount:10}") val keepUpdateCount: Int) : CleanupStrategy() {
    private val logger = LoggerFactory.getLogger(KeepArchivesCleanupStrategy::class.java)

    override fun cleanupLogger(): Logger = logger
    override fun keepsArchive() = true

    override fun cleanup(updateFolder: Path) {
        // A missing folder yields an empty list. With versions 1 to 12 and a count of 10, folders
        // 2 and 1 are deleted.
        listOf(updateFolder)
                .filter { Files.exists(it) }
                .flatMap(::listVersionsInDescOrder)
                .drop(keepUpdateCount)
                .forEach(::deleteUpdate)
    }

    /**
     * Always reports true without touching the folder.
     */
    override fun tryCleanup(updateFolder: Path) = true
}
