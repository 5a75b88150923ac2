/*
 * Assembles a Debian package as an ar archive from prebuilt control and data tarballs, writing the
 * members in the order debian-binary, control.tar, data.tar.
 */
package com.telteno.common.util.deb

import org.apache.commons.compress.archivers.ar.ArArchiveEntry
import org.apache.commons.compress.archivers.ar.ArArchiveOutputStream
import java.io.File
import java.io.InputStream

class DebCreator(
    private val controlTar: File,
    private val dataTar: File,
    private val deb: File,
) {

    fun create() {
        ArArchiveOutputStream(deb.outputStream()).use { ar ->
            putEntry(DEB_VERSION_ENTRY, DEB_VERSION.length.toLong(), DEB_VERSION.toByteArray().inputStream(), ar)
            putEntry(DEB_CONTROL_ENTRY, controlTar, ar)
            putEntry(DEB_DATA_ENTRY, dataTar, ar)
        }
    }

    private fun putEntry(name: String, file: File, ar: ArArchiveOutputStream) {
        putEntry(name, file.length(), file.inputStream(), ar)
    }

    /**
     * The length goes into the ar header before the content is copied, so it must equal the number
     * of bytes the stream yields. The stream is closed afterwards, even on failure.
     */
    private fun putEntry(name: String, length: Long, inputStream: InputStream, ar: ArArchiveOutputStream) {
        inputStream.use { content ->
            ar.putArchiveEntry(ArArchiveEntry(name, length))
            content.copyTo(ar)
            ar.closeArchiveEntry()
        }
    }
}
