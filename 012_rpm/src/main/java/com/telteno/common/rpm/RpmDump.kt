/*
 * Prints a readable dump of an RPM file to the given PrintStream, using the Eclipse Packager
 * parser. The public methods run the section printers inside rpm.doWithRpm, which supplies an
 * RpmInputStream as receiver. The printers go in stream order: lead, signature, header, then
 * payload. Tags and flags are shown by enum name when a lookup matches, always with the raw number
 * beside them.
 */
package com.telteno.common.rpm

import java.io.BufferedInputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional

import org.eclipse.packager.rpm.Architecture
import org.eclipse.packager.rpm.OperatingSystem
import org.eclipse.packager.rpm.RpmSignatureTag
import org.eclipse.packager.rpm.RpmTag
import org.eclipse.packager.rpm.parse.HeaderValue
import org.eclipse.packager.rpm.parse.RpmInputStream

class RpmDump(
    private val rpm: Path,
    private val out: PrintStream = System.out
) {
    fun dump() {
        rpm.doWithRpm {
            dumpLead()
            dumpSignature()
            dumpHeader()
            dumpPayload()
        }
    }

    /**
     * Leaves out the signature section and the PAYLOAD_CODING header line, but the header tag
     * count still counts that tag.
     */
    fun dumpEssential() {
        rpm.doWithRpm {
            dumpLead()
            dumpHeader(RpmTag.PAYLOAD_CODING)
            dumpPayload()
        }
    }

    private fun RpmInputStream.dumpLead() {
        lead.let {
            out.println("Lead")
            out.println("====")
            out.println("    Version:        ${it.major}.${it.minor}")
            out.println("    Name:           ${it.name}")
            // Each flag prints as "NAME (raw)", or as "raw (raw)" when the lookup finds no
            // constant.
            out.println("    Type:           ${it.type.dumpFlag { value -> org.eclipse.packager.rpm.Type.fromValue(value) }}")
            out.println("    Architecture:   ${it.architecture.dumpFlag { value -> Architecture.fromValue(value) }}")
            out.println("    OS:             ${it.operatingSystem.dumpFlag { value -> OperatingSystem.fromValue(value) }}")
            out.println("    Signature type: ${it.signatureVersion}")
        }
    }

    private fun RpmInputStream.dumpSignature() {
        signatureHeader.let {
            out.println("Signature")
            out.println("=========")

            // Inside the lambda, it is the lambda's own Int parameter, the tag number, not the
            // outer signature header.
            it.rawTags.forEach { _, tag ->
                out.println("    ${tag.dumpTag { RpmSignatureTag.find(it) }}: ${tag.dumpTagValue()}")
            }

            out.println("  Tag count = ${it.rawTags.size}")
        }
    }

    private fun RpmInputStream.dumpHeader(vararg skipTags: RpmTag) {
        // Compared by numeric value, because rawTags is keyed by the tag number, not by RpmTag.
        val skipTagValues = skipTags.map { it.value }.toSet()
        payloadHeader.let {
            out.println("Header")
            out.println("======")

            it.rawTags.forEach { key, tag ->
                if (key !in skipTagValues) {
                    out.println("    ${tag.dumpTag { RpmTag.find(it) }}: ${tag.dumpTagValue()}")
                }
            }

            // Counts every tag, including skipped ones, so it can exceed the number of lines
            // printed.
            out.println("  Tag count = ${it.rawTags.size}")
        }
    }

    private fun RpmInputStream.dumpPayload() {
        cpioStream.let {
            out.println("Payload")
            out.println("=======")

            var entry = it.nextCPIOEntry
            var entryCount = 0

            // nextCPIOEntry returns null after the last entry, which ends the loop.
            while (entry != null) {
                entryCount++

                out.println("  ${entry.name}")
                out.println("  ${"-".repeat(entry.name.length)}")
                out.println("    Size:    ${entry.size}")
                // Octal shows the file type and permission bits, so mode 33188 prints as 100644.
                out.println("    Mode:    ${entry.mode.toString(8)}")
                out.println("    UID:     ${entry.uid}")
                out.println("    GID:     ${entry.gid}")
                out.println("    Time:    ${entry.time}")
                out.println("    isDir:   ${entry.isDirectory}")
                out.println("    isFile:  ${entry.isRegularFile}")
                if (entry.isSymbolicLink) {
                    // A symbolic link's entry data holds the link target, read to the end of the
                    // current entry and decoded with the platform charset.
                    out.println("    Link to: ${String(it.readBytes())}")
                }

                entry = it.nextCPIOEntry
            }

            out.println("  Entry count = $entryCount")
        }
    }

    fun dumpEntries() {
        // Opens the file itself rather than using doWithRpm, and use closes the stream when done.
        RpmInputStream(BufferedInputStream(Files.newInputStream(rpm))).use { rpmInput ->
            // forces the headers to be parsed before the payload is read
            rpmInput.payloadHeader
            rpmInput.cpioStream.let { cs ->
                var entry = cs.nextCPIOEntry

                while (entry != null) {
                    out.println(entry.name)
                    entry = cs.nextCPIOEntry
                }
            }
        }
    }

    private fun Short.dumpFlag(asEnum: (Int) -> Optional<out Enum<*>>): String {
        // The raw short is the fallback, so an unknown value 99 prints "99 (99)".
        val value = this.toInt().let(asEnum).takeIf { it.isPresent }?.get() ?: this
        return "$value ($this)"
    }

    private fun HeaderValue.dumpTag(asEnum: (Int) -> Enum<*>?): String {
        val tagType = tag.let(asEnum) ?: tag
        // A type code missing from typeCodeToType is printed as its raw number.
        val typeType = type.let { typeCodeToType[it] ?: it }

        return "$tagType ($tag, $typeType ($type))"
    }

    /**
     * Lists and arrays become an indented block headed by their size, so IntArray [1, 2] prints "{
     * count = 2" and then "1," and "2" on their own lines. Any other value is returned unchanged
     * for string templating.
     */
    private fun HeaderValue.dumpTagValue() : Any? {
        return value.let {
            when (it) {
                is List<*> -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                is Array<*> -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                is ByteArray -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                is ShortArray -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                is IntArray -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                is LongArray -> it.joinToString(prefix = "{ count = ${it.size}\n        ", postfix = "\n    }", separator = ",\n        ")
                else -> it
            }
        }
    }

    private fun println(message: String) = out.println(message)
}
