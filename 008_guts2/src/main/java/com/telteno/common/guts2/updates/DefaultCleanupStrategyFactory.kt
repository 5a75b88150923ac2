/*
 * Chooses a cleanup strategy per channel name. Channels in the keepArchiveChannels bean get a
 * strategy whose keepsArchive() is true, and all other channels get one returning false. The
 * choice is cached per name.
 */
package com.telteno.common.guts2.updates

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

@Component
internal class DefaultCleanupStrategyFactory : CleanupStrategyFactory {

    /**
     * Holds one entry per channel name seen, so later calls reuse the first choice.
     */
    private val cleanupStrategyForChannels = ConcurrentHashMap<String, CleanupStrategy>()

    @Inject
    lateinit var cleanupStrategies: List<CleanupStrategy>

    @Inject
    @field:Qualifier("keepArchiveChannels")
    lateinit var keepArchiveChannels: List<String>

    override fun getInstance(channelName: String): CleanupStrategy {
        return this.cleanupStrategyForChannels.computeIfAbsent(channelName) {
            val keepArchives = keepArchiveChannels.contains(it)
            // The first matching strategy in injection order wins; if none matches, first throws
            // NoSuchElementException and nothing is cached.
            cleanupStrategies.first { s -> s.keepsArchive() == keepArchives }
        }
    }
}
