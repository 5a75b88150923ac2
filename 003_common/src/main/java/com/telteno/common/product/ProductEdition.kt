/*
 * Lists the product editions, each with a fixed id and platform, server and premium flags. For
 * example, resolveEnum(1003, ProductEdition::class.java) returns SERVER_SECURITY_PREMIUM. Each
 * edition also carries a set of cosmos names that it excludes. Later editions reuse an earlier
 * edition's set by reference instead of repeating the names.
 */
package com.telteno.common.product

import com.telteno.common.lang.Entity

/**
 * Product editions, identified by their product id.
 * @param isWindows whether this is a Windows edition.
 * @param isServer whether this is a server edition.
 * @param isPremium whether this is a premium edition instead of a standard one.
 * @param cosmosExcludes cosmos names excluded for this edition.
 */
enum class ProductEdition(
        private val productId: Int,
        val isWindows: Boolean,
        val isServer: Boolean,
        val isPremium: Boolean,
        val cosmosExcludes: Set<String>,
        val productName: String
) : Entity<Int> {
    /**
     * Excludes the other platform names and also the exchange and sharepoint names. The email
     * editions below allow those two names.
     */
    CLIENT_SECURITY_STANDARD(
            1000,
            isWindows = true,
            isServer = false,
            isPremium = false,
            cosmosExcludes = setOf("android", "ios", "linux", "macos", "pmp", "web", "windows.microsoft.exchange", "windows.microsoft.sharepoint"),
            productName = "F-Secure Client Security"
    ),

    /**
     * Reuses CLIENT_SECURITY_STANDARD's set. That entry must stay declared above this one so that
     * it is initialized before it is read here.
     */
    CLIENT_SECURITY_PREMIUM(
            1001,
            isWindows = true,
            isServer = false,
            isPremium = true,
            cosmosExcludes = CLIENT_SECURITY_STANDARD.cosmosExcludes,
            productName = "F-Secure Client Security Premium"
    ),

    SERVER_SECURITY_STANDARD(
            1002,
            isWindows = true,
            isServer = true,
            isPremium = false,
            cosmosExcludes = CLIENT_SECURITY_STANDARD.cosmosExcludes,
            productName = "F-Secure Server Security"
    ),

    SERVER_SECURITY_PREMIUM(
            1003,
            isWindows = true,
            isServer = true,
            isPremium = true,
            cosmosExcludes = CLIENT_SECURITY_STANDARD.cosmosExcludes,
            productName = "F-Secure Server Security Premium"
    ),

    /**
     * The same names as the client set, minus exchange and sharepoint, so those two stay allowed
     * for the email editions.
     */
    EMAIL_SERVER_SECURITY_STANDARD(
            1004,
            isWindows = true,
            isServer = true,
            isPremium = false,
            cosmosExcludes = setOf("android", "ios", "linux", "macos", "pmp", "web"),
            productName = "F-Secure Email and Server Security"
    ),

    EMAIL_SERVER_SECURITY_PREMIUM(
            1005,
            isWindows = true,
            isServer = true,
            isPremium = true,
            cosmosExcludes = EMAIL_SERVER_SECURITY_STANDARD.cosmosExcludes,
            productName = "F-Secure Email and Server Security Premium"
    ),

    /**
     * Excludes the same names as the Windows client set, except that linux is kept allowed.
     */
    CLIENT_SECURITY_FOR_LINUX(
            1006,
            isWindows = false,
            isServer = false,
            isPremium = false,
            cosmosExcludes = setOf("android", "ios", "macos", "pmp", "web", "windows.microsoft.exchange", "windows.microsoft.sharepoint"),
            productName = "F-Secure Linux Security 64 Client Edition"
    ),

    SERVER_SECURITY_FOR_LINUX(
            1007,
            isWindows = false,
            isServer = true,
            isPremium = false,
            cosmosExcludes = CLIENT_SECURITY_FOR_LINUX.cosmosExcludes,
            productName = "F-Secure Linux Security 64 Server Edition"
    ),

    /**
     * Mirrors the Linux set but allows macos and excludes linux instead.
     */
    CLIENT_SECURITY_FOR_MAC(
            1008,
            isWindows = false,
            isServer = false,
            isPremium = false,
            cosmosExcludes = setOf("android", "ios", "linux", "pmp", "web", "windows.microsoft.exchange", "windows.microsoft.sharepoint"),
            productName = "F-Secure Client Security for Mac"
    ),

    /**
     * The Atlant entries reuse the Linux set, so they exclude exactly the same names as the Linux
     * editions.
     */
    ATLANT_FOR_VIRTUAL_ENVIRONMENTS(
            1009,
            isWindows = false,
            isServer = true,
            isPremium = false,
            cosmosExcludes = CLIENT_SECURITY_FOR_LINUX.cosmosExcludes,
            productName = "F-Secure Atlant for Virtual Environments"
    ),

    ATLANT(
            1010,
            isWindows = false,
            isServer = true,
            isPremium = false,
            cosmosExcludes = CLIENT_SECURITY_FOR_LINUX.cosmosExcludes,
            productName = "F-Secure Atlant"
    ),

    ATLANT_PREMIUM(
            1011,
            isWindows = false,
            isServer = true,
            isPremium = true,
            cosmosExcludes = CLIENT_SECURITY_FOR_LINUX.cosmosExcludes,
            productName = "F-Secure Atlant Premium"
    ),

    /**
     * The only set that leaves out pmp. Like the Linux and Mac sets, it still excludes the
     * exchange and sharepoint names.
     */
    POLICY_MANAGER_PROXY(
            1012,
            isWindows = false,
            isServer = true,
            isPremium = true,
            cosmosExcludes = setOf("android", "ios", "linux", "macos", "web", "windows.microsoft.exchange", "windows.microsoft.sharepoint"),
            productName = "F-Secure Policy Manager Proxy"
    );

    /**
     * Exposes the private productId as the Entity id. Ids must stay unique, because resolveEnum
     * returns the first constant with a matching id.
     */
    override val id: Int get() = productId
}
