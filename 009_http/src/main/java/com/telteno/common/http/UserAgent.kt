/*
 * Builds a User-Agent string from a product, a version, the JVM's operating-system properties and
 * optional details. The text is assembled once at construction and returned unchanged by toString.
 */
package com.telteno.common.http

import com.telteno.common.lang.StringUtils
import com.telteno.commons.java.util.version.FscVersion

class UserAgent(product: String, version: FscVersion, vararg details: String){
    /**
     * The format is product/version (osName/osVersion osArch; detail1; detail2), with the OS
     * values read from JVM system properties.
     */
    private val userAgent: String =
        product +
                '/' +
                version +
                " (" +
                osName() +
                '/' +
                osVersion() +
                ' ' +
                osArch() +
                (if (details.isNotEmpty()) details.joinToString(prefix = "; ", separator = "; ") else "") +
                ')'
    override fun toString(): String = userAgent

    companion object{
        private fun osName(): String = StringUtils.removeSpaces(System.getProperty("os.name"))
        private fun osVersion(): String = System.getProperty("os.version")
        private fun osArch(): String = System.getProperty("os.arch")

        @JvmStatic
        fun userAgent(product: String, version: FscVersion, vararg details: String): String = UserAgent(product, version, *details).toString()
    }
}
