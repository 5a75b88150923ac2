/*
 * Adds ByteArray helpers that give standard Base64 text and a SHA-256 digest that is computed
 * again on every read.
 */
package com.telteno.common.lang

import com.telteno.common.security.DigestAlgorithm
import com.telteno.common.security.SecurityUtils

fun ByteArray.toBase64(): String {
    return java.util.Base64.getEncoder().encodeToString(this)
}

val ByteArray.sha256: ByteArray
    get() = SecurityUtils.getStandardMessageDigest(DigestAlgorithm.SHA256).digest(this)
