/*
 * Loads the native verification library once, on first access to this object, and keeps the JNA
 * proxy in library for the rest of the package. The directory comes from the daas2LibsPath system
 * property. If that property is unset the initializer throws, so first access fails with an
 * ExceptionInInitializerError wrapping that message.
 */
package com.telteno.common.security.daas2

import com.telteno.common.util.Platform
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.WString
import java.io.File
import java.nio.file.Path

internal object Daas2LibraryInstance {

    val library : Daas2Library

    init {
        val libraryPath = getLibraryPath()
        if (Platform.currentPlatform().isUnix()) {
            // These are loaded by absolute path before daas2ns, so they are already in the process
            // when it loads.
            System.load(libraryPath.resolve("libfsclm.so").toString())
            System.load(libraryPath.resolve("libfssysutil.so").toString())
            System.load(libraryPath.resolve("libdaasutil.so").toString())

            NativeLibrary.addSearchPath("daas2ns", libraryPath.toString())
            library = Native.load("daas2ns", Daas2Library::class.java)
        } else {
            NativeLibrary.addSearchPath("daas2ns64", libraryPath.toString())
            library = Native.load("daas2ns64", Daas2Library::class.java)
            library.daas2_dll_init(WString(libraryPath.toString()), WString(NAMESPACE), 0L)
        }
    }

    const val NAMESPACE = "Daas2Verifier"

    private fun getLibraryPath() : Path {
        val daas2LibsPath = "daas2LibsPath"
        return File(System.getProperty(daas2LibsPath) ?:
                throw Daas2InternalVerificationException("${daas2LibsPath} system property is undefined"))
                .toPath()
    }
}
