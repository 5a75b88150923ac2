@file:JvmName("StringExtensionsKt")

package com.telteno.common.util

import com.telteno.common.lang.toBase64
import java.util.Base64
import kotlin.text.Charsets

/**
 * Encode [String] to [ByteArray] as UTF-8 bytes and use Base64 for those bytes.
 */
fun String.toBase64(): String {
    // Encodes as UTF-8 first, so fromBase64ToString restores the same text.
    return toByteArray(Charsets.UTF_8).toBase64()
}

fun String.fromBase64(): ByteArray {
    // Throws IllegalArgumentException when the input is not valid Base64.
    return Base64.getDecoder().decode(this)
}

fun String.fromBase64ToString(): String {
    return String(this.fromBase64(), Charsets.UTF_8)
}
