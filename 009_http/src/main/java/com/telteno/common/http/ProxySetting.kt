/*
 * Holds a proxy URI with optional credentials and renders it for logging without revealing the
 * password.
 */
package com.telteno.common.http

import com.telteno.common.util.quotedForLog

data class ProxySetting(val uri: String, val username: String?, val password: String?){
    companion object{
        const val DEFAULT_HTTP_PROXY_PORT = 80
    }

    fun toSecureString(): String {
        // The username segment is appended only when username is non-null, and the password is
        // never included.
        return "HTTP proxy (proxyUri=${uri.quotedForLog}" + (username?.run { ", proxyUsername=${username.quotedForLog}" }.orEmpty()) + ")"
    }
}
