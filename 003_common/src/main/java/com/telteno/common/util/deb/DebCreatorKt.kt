/*
 * Command-line entry point that builds a .deb from three paths: the control tarball, the data
 * tarball and the output file. It exits with 0 on success, 1 on a wrong argument count and 2 on
 * any error during creation.
 */
@file:JvmName("DebCreatorKt")

package com.telteno.common.util.deb

import com.telteno.commons.java.util.version.FscVersion
import java.io.File
import kotlin.system.exitProcess

const val SUCCESS = 0

const val INVALID_ARGS = 1

const val PROCESSING_ERROR = 2

const val DEB_VERSION_ENTRY = "debian-binary"

const val DEB_CONTROL_ENTRY = "control.tar"

const val DEB_DATA_ENTRY = "data.tar"

const val DEB_VERSION = "2.0\n"

fun main(args: Array<String>) {
    println("DEB package creator ${FscVersion.versionOf(DebCreator::class.java)}")

    if (args.size != 3) {
        printUsage()
        exitProcess(INVALID_ARGS)
    }

    val controlTar = File(args[0])
    val dataTar = File(args[1])
    val deb = File(args[2])

    try {
        DebCreator(controlTar, dataTar, deb).create()
    } catch (error: Throwable) {
        println("Could not create deb package:")
        error.printStackTrace()
        // Removes the partly written package so that a failed run leaves no output file behind.
        deb.delete()
        exitProcess(PROCESSING_ERROR)
    }

    exitProcess(SUCCESS)
}

fun printUsage() {
    // Matches this file's JvmName, which is the class that holds main.
    val klass = DebCreator::class.java.`package`.name + ".DebCreatorKt"
    println("Usage:")
    println("  java -cp lib/* $klass <control-tar> <data-tar> <deb-package>")
}
