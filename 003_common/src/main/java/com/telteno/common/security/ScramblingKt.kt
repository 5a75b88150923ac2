/*
 * Turns a char array into URL-safe, unpadded Base64 of its UTF-8 bytes, prefixed with a NUL
 * marker. unscrambleIfNeeded decodes only strings that start with that marker. Both functions
 * zero-fill their buffers, and scramble also clears the caller's array.
 */
package com.telteno.common.security

import com.telteno.common.lang.StringUtils

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.StandardCharsets
import java.util.Base64

fun CharArray.scramble(): String {
    // Four bytes per char is always enough room for the UTF-8 output.
    val utf8BytesMax = ByteBuffer.allocate(size * 4)
    var utf8Bytes: ByteArray? = null
    var base64Bytes: ByteArray? = null
    try {
        StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(this), utf8BytesMax, true)
        val utf8Length = utf8BytesMax.position()
        utf8Bytes = utf8BytesMax.array().copyOfRange(0, utf8Length)
        val base64Encoder = Base64.getUrlEncoder().withoutPadding()
        // Encoding a zero-filled array of the same length gives the Base64 output size.
        val base64Length = base64Encoder.encode(ByteArray(utf8Length)).size
        base64Bytes = ByteArray(base64Length)
        base64Encoder.encode(utf8Bytes, base64Bytes)
        return '\u0000' + StringUtils.getAsciiString(base64Bytes)
    } finally {
        fill('\u0000')
        utf8BytesMax.array().fill(0)
        utf8Bytes?.fill(0)
        base64Bytes?.fill(0)
    }
}

fun String.unscrambleIfNeeded(): String {
    if (startsWith('\u0000')) {
        val utf8Bytes = Base64.getUrlDecoder().decode(substring(1))
        try {
            return String(utf8Bytes, StandardCharsets.UTF_8)
        } finally {
            utf8Bytes.fill(0)
        }
    } else {
        return this
    }
}
