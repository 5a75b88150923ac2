/*
 * Supplies the Spring bean listing the channels whose update archives are kept. It reads a JSON
 * list from a file next to the configured channels path and falls back to the built-in list when
 * that path or file is absent or reading fails.
 */
package com.telteno.common.guts2

import com.telteno.common.json.util.fromJsonToListOfStrings
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import java.io.FileInputStream
import java.io.IOException
import java.nio.file.Paths

private val DEFAULT_KEEP_ARCHIVE_CHANNELS = listOf(
        "baseguard-100-linux-x86_64",
        "fsbg-100-linux-x86_64",
        "linuxsecurity-1200-linux-x86_64",
        "atlant-100-linux-x86_64")

private const val KEEP_ARCHIVE_CHANNELS_CONFIG = "keep-archive-channels.json"

@Configuration
@ComponentScan
open class Guts2Config {

    private val logger = LoggerFactory.getLogger(Guts2Config::class.java)

    @Bean
    open fun keepArchiveChannels(@Value("\${guts2ChannelsPath:#{null}}") channelsPath: String?): List<String> {
        // A missing or blank guts2ChannelsPath property gives null here, so the built-in list is
        // returned.
        val defaultChannelsPath = channelsPath?.takeIf(String::isNotEmpty)?.let(Paths::get)
        if (defaultChannelsPath != null && defaultChannelsPath.toFile().exists()) {
            // The override list lives next to the channels file
            val keepArchiveChannelsConfigPath = defaultChannelsPath.resolveSibling(KEEP_ARCHIVE_CHANNELS_CONFIG)
            if (keepArchiveChannelsConfigPath.toFile().exists()) {
                try {
                    // The use block closes the stream, and its return exits the whole bean method
                    // with the parsed list.
                    FileInputStream(keepArchiveChannelsConfigPath.toFile()).use { return fromJsonToListOfStrings(it) }
                } catch (e: IOException) {
                    logger.info("Failed to get keep archive channels from config file. Use default list of channels", e)
                }
            }
        }
        return DEFAULT_KEEP_ARCHIVE_CHANNELS
    }
}
