/*
 * Rebuilds an RPM from an input RPM: it keeps the input's lead and header, forces an uncompressed
 * cpio payload, and fills that payload from a tar stream plus selected entries of the input's own
 * payload. Each entry is matched to the header's file list by dirname plus basename and staged on
 * disk as a file named after its header index. Entries are then sorted by that index, packed into
 * a cpio archive and written with RpmWriter. A failed copy deletes the output file, and the
 * staging directory is removed in every case. main dispatches command-line verbs through the
 * commands map and exits with SUCCESS, INVALID_ARGS or PROCESSING_ERROR.
 */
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
import java.io.FileInputStream
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.util.Optional
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.eclipse.packager.rpm.RpmLead
import org.eclipse.packager.rpm.RpmTag
import org.eclipse.packager.rpm.build.DigestAlgorithm
import org.eclipse.packager.rpm.build.PayloadProvider
import org.eclipse.packager.rpm.build.RpmWriter
import org.eclipse.packager.rpm.coding.PayloadCoding
import org.eclipse.packager.rpm.header.Header
import org.eclipse.packager.rpm.parse.InputHeader
import org.eclipse.packager.rpm.signature.SignatureProcessors

class RpmCreator(
    private val inputRpm: Path,
    private val outputRpm: Path
) {
    /**
     * The tar source is an empty stream, so the new payload holds only those input entries whose
     * absolute path is in overrides; an empty list gives an empty payload.
     */
    fun removePayload(overrides: List<String>) {
        // use copyRpm with empty payload stream
        deleteOutputIfFailed {
            copyRpm(overrides) { InputStream.nullInputStream() }
        }
    }

    /**
     * overrides stays null here, so every entry of the input RPM's payload is also copied and
     * replaces any tar entry with the same name.
     */
    fun insertPayload(payloadTar: Path) {
        // open existing rpm and copy over new payload
        deleteOutputIfFailed {
            copyRpm { FileInputStream(payloadTar.toFile()) }
        }
    }

    /**
     * Any Throwable, errors included, removes the partly written output before being rethrown
     * unchanged.
     */
    private fun deleteOutputIfFailed(action: () -> Unit) {
        try {
            action()
        } catch (e: Throwable) {
            outputRpm.toFile().delete()
            throw e
        }
    }

    private fun copyRpm(
        overrides: List<String>? = null,
        payloadTar: () -> InputStream
    ) {
        // The block runs with the open RpmInputStream as receiver, which supplies lead,
        // payloadHeader and cpioStream, and the stream is closed when the block ends.
        inputRpm.doWithRpm {
            val oldLead = lead
            // re-create lead from the input one
            val lead = RpmLead(
                oldLead.major,
                oldLead.minor,
                oldLead.name,
                oldLead.signatureVersion,
                oldLead.type,
                oldLead.architecture,
                oldLead.operatingSystem
            )

            val header = copyHeader(this)
            // For an output of /tmp/out.rpm this stages into /tmp/out.rpm.payload/, with the
            // archive at payload.cpio and entry data in files 0, 1, 2… beside it.
            val cpioDir = outputRpm.resolveSibling("${outputRpm.fileName}.payload")
            Files.createDirectories(cpioDir)
            val cpio = cpioDir.resolve("payload.cpio")

            try {
                val entryNameToIndex = mapEntryNameToIndex(payloadHeader)
                // Find files from the cpio that are also part of the modifications,
                // and also need to be part of the cpio, to include that in proper index
                val cpioEntries = extractPayloadTar(payloadTar, entryNameToIndex, cpio)
                // This runs after the tar is read, so an input entry of the same name removes the
                // staged tar entry and takes its place.
                extractOverridesFromCpio(this, cpioEntries, entryNameToIndex, cpio) {
                    overrides == null || it in overrides
                }
                // Sorting by header index makes the cpio order follow the header's file list.
                cpioEntries.sortBy { it.second }

                createCpioArchive(cpio, cpioEntries)
                writeRpm(lead, header, cpio)
            } finally {
                // The staging directory is deleted whether or not writing succeeded.
                cpioDir.toFile().deleteRecursively()
            }
        }
    }

    /**
     * Every tag of the input header is copied with its type code, except the region tag. The
     * payload tags are then set to match the uncompressed cpio that writeRpm produces.
     */
    internal fun copyHeader(rpm: RpmInputStream): Header<RpmTag> {
        val header = Header<RpmTag>()
        // drop the immutable header region tag
        rpm.payloadHeader.rawTags.filterKeys { it != 63 }
            .forEach { header.putTag(it.key, it.value.type, it.value.value) }
        header.putString(RpmTag.PAYLOAD_FORMAT, "cpio")
        header.putString(RpmTag.PAYLOAD_CODING, "none")
        // i18n table with the default locale
        header.putStringArray(100, "C")
        return header
    }

    @Suppress("UNCHECKED_CAST")
    private fun Header<RpmTag>.putTag(tag: Int, typeCode: Int, value: Any?) {
        val type = typeCodeToType[typeCode]
            ?: throw IllegalArgumentException("Unknown type $typeCode")
        when (type) {
            Type.NULL -> putNull(tag)
            Type.CHAR, Type.BYTE ->
                if (value is Byte) {
                    putByte(tag, value)
                } else {
                    putByte(tag, *(value as Array<Byte>).toByteArray())
                }
            Type.SHORT ->
                if (value is Short) {
                    putShort(tag, value)
                } else {
                    putShort(tag, *(value as Array<Short>).toShortArray())
                }
            Type.INT ->
                if (value is Int) {
                    putInt(tag, value)
                } else {
                    putInt(tag, *(value as Array<Int>).toIntArray())
                }
            Type.LONG ->
                if (value is Long) {
                    putLong(tag, value)
                } else {
                    putLong(tag, *(value as Array<Long>).toLongArray())
                }
            Type.STRING -> putString(tag, value as String)
            Type.BLOB -> putBlob(tag, value as ByteArray)
            Type.STRING_ARRAY -> {
                putStringArray(tag, *(value as Array<String>))
            }
            Type.I18N_STRING -> putI18nString(tag, *(value as Array<String>))
            else -> {
                // shouldn't happen
            }
        }
    }

    /**
     * The file path for index i is dirNames[dirIndexes[i]] + baseNames[i]. For example, dirNames
     * ["/usr/bin/"], baseNames ["tool"] and dirIndexes [0] map "/usr/bin/tool" to 0. If two
     * indices build the same path, the later one wins.
     */
    internal fun mapEntryNameToIndex(header: InputHeader<RpmTag>): Map<String, Int> {
        val baseNames = header.getRequiredStringArray<String>(RpmTag.BASENAMES)
        val dirNames = header.getRequiredStringArray<String>(RpmTag.DIRNAMES)
        val dirIndexes = header.getRequiredStringArray<Int>(RpmTag.DIR_INDEXES)

        val map = mutableMapOf<String, Int>()
        for (index in baseNames.indices) {
            val entryName = dirNames[dirIndexes[index]] + baseNames[index]
            map[entryName] = index
        }
        return map
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> InputHeader<RpmTag>.getRequiredStringArray(
        tag: RpmTag
    ) = getTag(tag) as Array<T>?
            ?: throw IllegalArgumentException("Missing required $tag tag")

    internal fun extractPayloadTar(
        payloadTar: () -> InputStream,
        entryNameToIndex: Map<String, Int>,
        cpioPath: Path
    ): MutableList<Pair<CpioArchiveEntry, Int>> {
        val cpioEntries = mutableListOf<Pair<CpioArchiveEntry, Int>>()

        // Tar entries whose absolute path is not in the header map are skipped. Inside run, this
        // is the matched header index.
        payloadTar().buffered().let(::TarArchiveInputStream).use { tar ->
            while (true) {
                val tarEntry = tar.nextTarEntry ?: break
                val name = tarEntry.nameWithoutTrailingSlash
                val absoluteName = name.absolutePath
                entryNameToIndex[absoluteName]?.run {
                    val cpioEntry = CpioArchiveEntry(name)
                    // The tar permission bits are ORed with the cpio file-type bits. Any entry
                    // that is not a symlink, file or directory aborts the copy.
                    cpioEntry.mode = (tarEntry.mode or when {
                        tarEntry.isSymbolicLink -> 0xA000 // 120000 octal
                        tarEntry.isFile -> 0x8000 // 100000 octal
                        tarEntry.isDirectory -> 0x4000 // 40000 octal
                        else -> throw IllegalArgumentException("Unsupported type of tar entry ${tarEntry.name}")
                    }).toLong()
                    // A symlink's cpio data is its target text, so its size is the target's length
                    // rather than the tar size.
                    cpioEntry.size = if (tarEntry.isSymbolicLink) tarEntry.linkName.length.toLong() else tarEntry.size
                    // Tar modification time is in milliseconds, and cpio takes seconds.
                    cpioEntry.time = tarEntry.modTime.time / 1000

                    // Track in memory list of entries and necessary info saved on the disk
                    cpioEntries.add(Pair(cpioEntry, this))

                    val entryPath = cpioPath.resolveSibling("$this")
                    entryPath.toFile().outputStream().use {
                        if (tarEntry.isSymbolicLink) {
                            it.write(tarEntry.linkName.toByteArray())
                        } else {
                            // This copies only the current tar entry's data.
                            tar.copyTo(it)
                        }
                    }
                }
            }
        }

        return cpioEntries
    }

    /**
     * Input entries rejected by isOverride are skipped unread. An accepted entry whose path is not
     * in the header map throws, which deletes the output.
     */
    internal fun extractOverridesFromCpio(
        rpm: RpmInputStream,
        cpioEntries: MutableList<Pair<CpioArchiveEntry, Int>>,
        entryNameToIndex: Map<String, Int>,
        cpioPath: Path,
        isOverride: (path: String) -> Boolean
    ) {
        while (true) {
            val rpmEntry = rpm.cpioStream.nextCPIOEntry ?: break
            val absolutePath = rpmEntry.name.absolutePath
            if (!isOverride(absolutePath)) {
                continue
            }
            val index = entryNameToIndex[absolutePath]
                ?: throw IllegalArgumentException("Unknown entry ${rpmEntry.name}")

            // Matching is on raw entry names, so a staged tar entry with the same name is dropped
            // before the input entry is added.
            cpioEntries.removeAll { it.first.name == rpmEntry.name }
            cpioEntries.add(Pair(rpmEntry, index))

            val entryPath = cpioPath.resolveSibling("$index")
            entryPath.toFile().outputStream().use {
                rpm.cpioStream.copyTo(it)
            }
        }
    }

    /**
     * Each entry is written with its header followed by the bytes of the staged file for its
     * index. The entry's size field must agree with that file's length.
     */
    internal fun createCpioArchive(
        cpioPath: Path,
        cpioEntries: List<Pair<CpioArchiveEntry, Int>>
    ) {
        CpioArchiveOutputStream(cpioPath.toFile().outputStream().buffered()).use { cpio ->
            cpioEntries.forEach { (cpioEntry, index) ->
                cpio.putArchiveEntry(cpioEntry)
                cpioPath.resolveSibling("$index").toFile().inputStream().use {
                    it.copyTo(cpio)
                }
                cpio.closeArchiveEntry()
            }
        }
    }

    internal fun writeRpm(
        lead: RpmLead,
        header: Header<RpmTag>,
        cpioPath: Path
    ) {
        // The lead is given as a supplier of the lead rebuilt in copyRpm. Signature processors are
        // registered before the payload is set, and use closes the writer when the block ends.
        RpmWriter(
            outputRpm,
            { lead },
            header,
            Charsets.UTF_8
        ).use { writer ->
            writer.addSignatureProcessor(SignatureProcessors.size())
            writer.addSignatureProcessor(SignatureProcessors.sha256Header())
            writer.addSignatureProcessor(SignatureProcessors.sha1Header())
            writer.addSignatureProcessor(SignatureProcessors.md5())
            writer.addSignatureProcessor(SignatureProcessors.payloadSize())
            writer.setPayload(Payload(cpioPath))
        }
    }

    /**
     * The payload is uncompressed, so the payload size and the archive size are both the cpio
     * file's length.
     */
    private class Payload(private val cpioPath: Path) : PayloadProvider {
        override fun openChannel(): ReadableByteChannel {
            return Files.newByteChannel(cpioPath)
        }

        override fun getPayloadSize(): Long {
            return archiveSize
        }

        override fun getArchiveSize(): Long {
            return Files.size(cpioPath)
        }

        override fun getFileDigestAlgorithm(): DigestAlgorithm {
            return throw NotImplementedError("An operation is not implemented: never used")
        }

        override fun getPayloadCoding(): PayloadCoding {
            return throw NotImplementedError("An operation is not implemented: unused by RpmWriter")
        }

        override fun getPayloadFlags(): Optional<String> {
            return throw NotImplementedError("An operation is not implemented: unused by RpmWriter")
        }
    }
}

/**
 * These are the process exit codes used by main and invalidArgs.
 */
const val SUCCESS = 0
const val INVALID_ARGS = 1
const val PROCESSING_ERROR = 2

/**
 * Argument counts include the verb at args[0]. For remove-payload, an optional fourth argument is
 * split on the platform path separator, so "/etc/a.conf:/etc/b.conf" on Unix gives two override
 * paths.
 */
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

/**
 * An empty argument list, an unknown verb or an out-of-range argument count all fall through to
 * invalidArgs. Any Throwable from a command prints its stack trace and exits with
 * PROCESSING_ERROR.
 */
fun main(args: Array<String>) {
    println("RPM package creator " + FscVersion.versionOf(RpmCreator::class.java))
    if (args.isEmpty()) {
        invalidArgs()
    }
    val command = commands.get(args[0])
    if (command != null && args.size >= command.mandatoryArgCount && args.size <= command.maxArgCount) {
        try {
            command.run(args)
            exitProcess(SUCCESS)
        } catch (e: Throwable) {
            println("Could not create rpm package:")
            e.printStackTrace()
            exitProcess(PROCESSING_ERROR)
        }
    }
    invalidArgs()
}

/**
 * It returns Nothing because it always ends the process. klass is the class name Kotlin gives this
 * file's top-level functions, which hold main.
 */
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

internal fun Path.doWithRpm(action: RpmInputStream.() -> Unit) {
    RpmInputStream(BufferedInputStream(Files.newInputStream(this))).use {
        action(it)
    }
}

private const val TAR_ENTRY_DIR_MARK = '/'

/**
 * For example, "usr/share/" becomes "usr/share"; only the part after the last '/' is cut.
 */
internal val TarArchiveEntry.nameWithoutTrailingSlash
    get() = when {
        name.endsWith(TAR_ENTRY_DIR_MARK) -> name.substringBeforeLast(TAR_ENTRY_DIR_MARK)
        else -> name
    }

/**
 * A "/" is appended to the name only for directory entries.
 */
internal val ArchiveEntry.nameWithTrailingSlash
    get() = when {
        isDirectory -> "$name/"
        else -> name
    }

/**
 * A leading "./" is cut down to "/", so "./usr/bin/tool" becomes "/usr/bin/tool"; any other string
 * is returned unchanged.
 */
internal val String.absolutePath
    get() = when {
        startsWith("./") -> substringAfter('.')
        else -> this
    }
