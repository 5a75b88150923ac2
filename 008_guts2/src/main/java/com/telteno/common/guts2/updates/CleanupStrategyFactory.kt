/*
 * Contract for choosing the cleanup strategy to apply to a named channel.
 */
package com.telteno.common.guts2.updates

interface CleanupStrategyFactory {
    fun getInstance(channelName: String): CleanupStrategy
}
