package com.telteno.common.rpm

import com.telteno.commons.java.util.version.FscVersion
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.eclipse.packager.rpm.header.Type
import org.eclipse.packager.rpm.parse.RpmInputStream
import java.io.BufferedInputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess

const val SUCCESS = 0
const val INVALID_ARGS = 1
const val PROCESSING_ERROR = 2

private val commands = mapOf(
    "remove-payload" to Command(3, 4) { args ->
        val overrides = if (args.size == 4) args[3].split(File.pathSeparatorChar) else listOf()
        RpmCreator(Path.of(args[1]), Path.of(args[2])).removePayload(overrides)
    },
    "insert-payload" to Command(4) { args ->
        RpmCreator(Path.of(args[1]), Path.of(args[2])).insertPayload(Path.of(args[3]))
    },
    "dump" to Command(2) { args ->
        RpmDump(Path.of(args[1])).dump()
    },
    "dump-essential" to Command(2) { args ->
        RpmDump(Path.of(args[1])).dumpEssential()
    },
    "dump-entries" to Command(2) { args ->
        RpmDump(Path.of(args[1])).dumpEntries()
    }
)

// Maps numeric RPM header type codes to their Type values
internal val typeCodeToType: Map<Int, Type> = Type.values().associateBy { it.type() }

fun main(args: Array<String>) {
    println("RPM package creator " + FscVersion.versionOf(RpmCreator::class.java))
    if (args.isEmpty()) {
        // Returns Nothing, so args[0] below is never read on empty input.
        invalidArgs()
    }
    val command = commands.get(args[0])
    // Unknown commands and out-of-range counts fall through to the usage message.
    if (command != null && args.size >= command.mandatoryArgCount && args.size <= command.maxArgCount) {
        try {
            command.run(args)
            // Exiting inside try means invalidArgs below runs only when no command matched.
            exitProcess(SUCCESS)
        } catch (e: Throwable) {
            println("Could not create rpm package:")
            e.printStackTrace()
            exitProcess(PROCESSING_ERROR)
        }
    }
    invalidArgs()
}

internal fun invalidArgs(): Nothing {
    val klass = RpmCreator::class.java.packageName + ".RpmCreatorKt"
    println("Usage:")
    println(
        "  java -cp lib/* $klass remove-payload <rpm-package> <rpm-template>" +
                " [overridden-file1${File.pathSeparatorChar}overridden-file2...]"
    )
    println("  java -cp lib/* $klass insert-payload <rpm-template> <rpm-package> <payload-tar>")
    println("  java -cp lib/* $klass dump <rpm-package>")
    println("  java -cp lib/* $klass dump-essential <rpm-package>")
    println("  java -cp lib/* $klass dump-entries <rpm-package>")
    exitProcess(INVALID_ARGS)
}

internal fun Path.doWithRpm(action: (RpmInputStream) -> Unit) {
    // The stream is closed after the action, even when it throws.
    RpmInputStream(BufferedInputStream(Files.newInputStream(this))).use {
        action(it)
    }
}

private const val TAR_ENTRY_DIR_MARK = '/'

internal val TarArchiveEntry.nameWithoutTrailingSlash
    get() = when {
        // Strips only the last slash: "dir/" becomes "dir".
        name.endsWith(TAR_ENTRY_DIR_MARK) -> name.substringBeforeLast(TAR_ENTRY_DIR_MARK)
        else -> name
    }

internal val ArchiveEntry.nameWithTrailingSlash
    get() = when {
        isDirectory -> "$name/"
        else -> name
    }

internal val String.absolutePath
    get() = when {
        // Keeps the slash after the dot: "./usr/bin" becomes "/usr/bin"; other names pass through
        // unchanged.
        startsWith("./") -> substringAfter('.')
        else -> this
    }
