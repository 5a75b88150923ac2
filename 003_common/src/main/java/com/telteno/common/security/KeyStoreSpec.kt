/*
 * Holds a JKS key store's file path and password, and updates that file in a load, change, write,
 * swap sequence. doInTransaction loads the store and lets the action change it in memory. It then
 * writes the store to a .new sibling file and moves that over the original, keeping a .bak copy
 * until the swap succeeds.
 */
package com.telteno.common.security

import com.telteno.common.io.IOUtils
import com.telteno.common.lang.ThrowableConsumer

import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.GeneralSecurityException
import java.security.KeyStore

class KeyStoreSpec(
        val path: Path,
        private val password: CharArray
) {

    /**
     * When the file is missing, returns an empty store instead of failing, so the first
     * transaction can create the file.
     */
    fun loadKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance("JKS")
        try {
            return keyStore.apply { load(Files.readAllBytes(path).inputStream(), password) }
        } catch (e: NoSuchFileException) {
            return keyStore.apply { load(null, password) }
        } catch (e: FileNotFoundException) {
            return keyStore.apply { load(null, password) }
        }
    }

    fun doInTransaction(action: ThrowableConsumer<KeyStore, GeneralSecurityException>): KeyStore {
        val newKeyStorePath = path.resolveSibling("${path.fileName}.new")
        val backupKeyStorePath = path.resolveSibling("${path.fileName}.bak")

        val keyStore = loadKeyStore()
        // If the action throws, nothing has been written yet, so the file on disk stays unchanged.
        action.accept(keyStore)

        IOUtils.createDirectoriesIfNeeded(newKeyStorePath.parent)
        BufferedOutputStream(Files.newOutputStream(newKeyStorePath)).use { out ->
            keyStore.store(out, password)
        }

        if (Files.exists(path)) {
            replaceExistingKeyStore(path, newKeyStorePath, backupKeyStorePath)
        } else {
            Files.move(newKeyStorePath, path, StandardCopyOption.ATOMIC_MOVE)
        }

        return keyStore
    }

    private fun replaceExistingKeyStore(keyStorePath: Path, newKeyStorePath: Path, backupKeyStorePath: Path) {
        // Moves the current file aside first. If installing the new file fails, the backup is
        // moved back, and the first error is rethrown with any restore error attached as
        // suppressed.
        Files.deleteIfExists(backupKeyStorePath)
        Files.move(keyStorePath, backupKeyStorePath, StandardCopyOption.ATOMIC_MOVE)
        try {
            Files.move(newKeyStorePath, keyStorePath, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Throwable) {
            try {
                Files.move(backupKeyStorePath, keyStorePath, StandardCopyOption.ATOMIC_MOVE)
            } catch (ee: Throwable) {
                e.addSuppressed(ee)
            }
            throw e
        }
        try {
            // A leftover backup does no harm, since the next replacement deletes it first.
            Files.delete(backupKeyStorePath)
        } catch (ignored: IOException) {
        }
    }
}
