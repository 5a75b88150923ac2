/*
 * Moves between zip archives, in-memory maps and directories. unzip reads the entries into a
 * name-to-bytes map, and unzipInto extracts them under a target directory. zip builds an archive
 * from such a map through FZipOutputStream. zipDirectory writes a sibling .zip of a directory tree
 * and returns its bytes.
 */
package com.telteno.common.util.zip

import com.telteno.common.io.IOUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.BufferOverflowException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

fun ByteArray.unzip(): Map<String, ByteArray?> =
  ByteArrayInputStream(this).unzip()

// Directory entries are mapped to null
fun InputStream.unzip(): Map<String, ByteArray?> =
  ZipInputStream(this).use { zip ->
    val content = mutableMapOf<String, ByteArray?>()
    var entry : ZipEntry? = zip.nextEntry

    while (entry != null) {
      // readBytes reads only the current entry. If two entries share a name, the later one
      // replaces the earlier in the map.
      content[entry.name] = if(!entry.isDirectory) zip.readBytes() else null

      entry = zip.nextEntry
    }

    content
  }

fun InputStream.unzipInto(targetDirectory: Path) {
  val zip = ZipInputStream(this)
  // toRealPath requires the directory to exist and resolves symlinks, so the containment check
  // below compares against the canonical base.
  val realTargetDirectory = targetDirectory.toRealPath()

  var entry : ZipEntry? = zip.nextEntry

  while(entry != null) {
    val path        = entry.name.replace('/', File.separatorChar)
    // An entry named "../x" normalizes to the base's parent, fails startsWith, and raises
    // ZipException.
    val targetPath  = realTargetDirectory.resolve(Paths.get(path)).normalize()

    if (targetPath.startsWith(realTargetDirectory)) {
      if (entry.isDirectory) {
        IOUtils.createDirectoriesIfNeeded(targetPath)
      } else {
        IOUtils.createDirectoriesIfNeeded(targetPath.parent)
        // Copies just the current entry's bytes. Files.copy throws if the target file already
        // exists.
        Files.copy(zip, targetPath)
      }

    } else throw ZipException("The file ${entry.name} is trying to leave the target output directory")

    entry = zip.nextEntry
  }
}

fun Map<String, ByteArray?>.zip(): ByteArray {
  val outputStream = ByteArrayOutputStream()
  FZipOutputStream(outputStream).use { zip ->
    forEach { (path, content) ->
      zip.putNextEntry(ZipEntry(path))
      // A null value produces an empty entry.
      content?.let { zip.write(it) }
      zip.closeEntry()
    }
  }
  return outputStream.toByteArray()
}

fun Path.zipDirectory(): ByteArray {
  // For /a/b this is /a/b.zip.
  val zipFilePath = parent.toAbsolutePath().resolve(Paths.get("$fileName.zip"))

  // An existing zip file is not rewritten; its current bytes are returned.
  if (!Files.exists(zipFilePath)) {
    Files.createFile(zipFilePath)
    FZipOutputStream(Files.newOutputStream(zipFilePath)).use { stream ->
      Files.walk(this).use {
        it.forEach { file ->
          if(this != file) {
            val path = this.relativize(file)
            if(Files.isDirectory(file)) {
              // The trailing slash marks the entry as a directory, and backslashes become
              // zip-style slashes.
              val zipEntry = ZipEntry("$path/".replace('\\', '/'))
              stream.putNextEntry(zipEntry)
            } else {
              val zipEntry = ZipEntry(path.toString().replace('\\', '/'))
              stream.putNextEntry(zipEntry)
              Files.copy(file, stream)
            }
            stream.closeEntry()
          }
        }
      }
    }
  }

  return Files.readAllBytes(zipFilePath)
}

/**
 * Maps a size to an Int buffer length: -1 gives 8192, 5000 gives 5000, and anything above
 * Int.MAX_VALUE throws.
 */
private fun Long.toBufferSize(): Int = when {
  this < 0 -> 8 * 1024 // Unknown data size, use a default.
  this > Int.MAX_VALUE -> throw BufferOverflowException()
  else -> this.toInt()
}
