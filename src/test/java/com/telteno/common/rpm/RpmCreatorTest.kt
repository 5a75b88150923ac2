/*
 * Tests the RPM tool's commands against a small noarch package that rpmbuild builds in a temporary
 * directory. The remove-payload, insert-payload and dump commands run in-process: the command is
 * looked up by reflection in the `commands` map of RpmCreatorKt, and System.out is swapped to
 * capture what it prints. Payloads are read back with RpmInputStream as (name, text) pairs. The
 * wrong-arguments case launches a separate JVM instead, because it checks the process exit code.
 * rpmbuild, tar and rpm must be on the PATH.
 */
package com.telteno.common.rpm

import org.eclipse.packager.rpm.parse.RpmInputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class RpmCreatorTest {
    @TempDir
    lateinit var dir: Path

    private val entries = listOf(
        "./etc/demo/demo.conf", "./opt/demo", "./opt/demo/README", "./opt/demo/bin", "./opt/demo/bin/run.sh", "./opt/demo/start"
    )

    // Runs one command from main's command table in-process and returns what it printed.
    private fun run(vararg args: String): String {
        // The map is a static field that needs to be made accessible, so get(null) reads it
        // without an instance.
        val field = Class.forName("com.telteno.common.rpm.RpmCreatorKt").getDeclaredField("commands")
        field.isAccessible = true
        // The first argument picks the command, and the whole array, the command name included, is
        // handed to it.
        val command = (field.get(null) as Map<*, *>)[args[0]] as Command
        val buffer = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush is on so nothing stays buffered. Restoring System.out in finally keeps a
        // throwing command from leaving later tests redirected.
        System.setOut(PrintStream(buffer, true))
        try {
            command.run(arrayOf(*args))
        } finally {
            System.setOut(stdout)
        }
        return buffer.toString()
    }

    private fun exec(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // The tool's output serves as the failure message, so a nonzero exit shows what the tool
        // printed.
        assertEquals(0, process.waitFor(), output)
        return output
    }

    /**
     * The spec yields six payload paths, listed in `entries`. demo.conf is marked %config, and
     * start is a relative symlink to bin/run.sh.
     */
    private fun buildRpm(): Path {
        val spec = Files.writeString(dir.resolve("demo.spec"), """
            Name: demo
            Version: 1.0
            Release: 1
            Summary: demo
            License: MIT
            BuildArch: noarch
            %description
            demo
            %install
            mkdir -p %{buildroot}/opt/demo/bin %{buildroot}/etc/demo
            echo 'echo old' > %{buildroot}/opt/demo/bin/run.sh
            echo 'key=original' > %{buildroot}/etc/demo/demo.conf
            echo 'readme old' > %{buildroot}/opt/demo/README
            ln -s bin/run.sh %{buildroot}/opt/demo/start
            %files
            /opt/demo
            %config /etc/demo/demo.conf
            """.trimIndent())
        // Setting _topdir under the temporary directory keeps rpmbuild's tree there. The returned
        // path follows its Name-Version-Release.Arch layout.
        exec("rpmbuild", "-bb", "--define", "_topdir $dir/build", "$spec")
        return dir.resolve("build/RPMS/noarch/demo-1.0-1.noarch.rpm")
    }

    private fun payload(rpm: Path): List<Pair<String, String>> = RpmInputStream(Files.newInputStream(rpm)).use { input ->
        input.payloadHeader
        // The sequence ends at the first null entry. Directories read as empty text, and the
        // symlink reads as its target path.
        generateSequence { input.cpioStream.nextCPIOEntry }.map { it.name to String(input.cpioStream.readBytes()) }.toList()
    }

    @Test
    fun removePayloadKeepsOnlyOverriddenFiles() {
        val template = dir.resolve("template.rpm")
        // Only the path named in the arguments stays in the template's payload, and it keeps its
        // original content.
        run("remove-payload", "${buildRpm()}", "$template", "/etc/demo/demo.conf")
        assertEquals(listOf("./etc/demo/demo.conf" to "key=original\n"), payload(template))
    }

    @Test
    fun insertPayloadBringsBackTarInHeaderOrderWithTemplateEntriesWinning() {
        val template = dir.resolve("template.rpm")
        val output = dir.resolve("out.rpm")
        run("remove-payload", "${buildRpm()}", "$template", "/etc/demo/demo.conf")
        // createDirectories returns tree/opt/demo/bin, so three parents up is the tree root.
        val tree = Files.createDirectories(dir.resolve("tree/opt/demo/bin")).parent.parent.parent
        Files.writeString(tree.resolve("opt/demo/bin/run.sh"), "echo new\n")
        Files.writeString(tree.resolve("opt/demo/README"), "readme new\n")
        // This file is in the tar but not in the header's file list, and the expected result
        // leaves it out.
        Files.writeString(tree.resolve("opt/demo/unlisted"), "not in the header\n")
        Files.createSymbolicLink(tree.resolve("opt/demo/start"), Path.of("bin/run.sh"))
        // The tar's demo.conf differs from the template's, yet the expected content is
        // "key=original", so the template entry wins.
        Files.writeString(Files.createDirectories(tree.resolve("etc/demo")).resolve("demo.conf"), "key=from tar\n")
        // Entries are added with a leading "./" so their names match the cpio entry names. ./opt
        // comes before ./etc in the tar.
        exec("tar", "cf", "$dir/payload.tar", "-C", "$tree", "./opt", "./etc")

        run("insert-payload", "$template", "$output", "$dir/payload.tar")
        // The result follows the header order in `entries`, where ./etc comes first, not the tar
        // order.
        assertEquals(
            entries.zip(listOf("key=original\n", "", "readme new\n", "", "echo new\n", "bin/run.sh")),
            payload(output)
        )
        // rpm lists the header's paths without the leading dot, so the header and the rewritten
        // payload agree.
        assertEquals(entries.map { it.substring(1) }, exec("rpm", "-qpl", "$output").lines().filter { it.isNotEmpty() })
    }

    @Test
    fun failedInsertPayloadDeletesOutput() {
        // The output file already exists. After the missing tar fails the command, neither it nor
        // the ".payload" side file remains.
        val output = Files.writeString(dir.resolve("out.rpm"), "old")
        assertThrows(FileNotFoundException::class.java) {
            run("insert-payload", "${buildRpm()}", "$output", "$dir/missing.tar")
        }
        assertFalse(Files.exists(output))
        assertFalse(Files.exists(dir.resolve("out.rpm.payload")))
    }

    @Test
    fun dumpPrintsLeadSignatureHeaderAndPayload() {
        val text = run("dump", "${buildRpm()}")
        // "Entry count = 6" matches the six payload paths of the built package.
        listOf("Lead\n", "Name:           demo-1.0-1", "Signature\n", "Header\n", "PAYLOAD_CODING", "Payload\n",
            "Link to: bin/run.sh", "Entry count = 6").forEach { assertTrue(it in text, it) }
    }

    @Test
    fun dumpEssentialLeavesOutSignatureAndPayloadCoding() {
        val text = run("dump-essential", "${buildRpm()}")
        // The essential dump keeps the lead, the header and PAYLOAD_FORMAT, but drops the
        // signature section and the PAYLOAD_CODING tag.
        listOf("Lead\n", "Header\n", "PAYLOAD_FORMAT", "Entry count = 6").forEach { assertTrue(it in text, it) }
        listOf("Signature\n", "PAYLOAD_CODING").forEach { assertFalse(it in text, it) }
    }

    @Test
    fun dumpEntriesPrintsPayloadNames() {
        assertEquals(entries, run("dump-entries", "${buildRpm()}").lines().filter { it.isNotEmpty() })
    }

    @Test
    fun wrongArgumentsExitWith1() {
        // A child JVM with the same java.home and class path runs main, so the exit code can be
        // read without ending the test JVM.
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        // The cases are: no arguments, a missing file argument, too few, too many, and an unknown
        // command name.
        listOf(listOf(), listOf("dump"), listOf("insert-payload", "a", "b"), listOf("remove-payload", "a", "b", "c", "d"), listOf("nope", "a"))
            .forEach { args ->
                val process = ProcessBuilder(listOf(java, "-cp", System.getProperty("java.class.path"), "com.telteno.common.rpm.RpmCreatorKt") + args)
                    .redirectErrorStream(true).start()
                val output = process.inputStream.bufferedReader().readText()
                assertEquals(INVALID_ARGS, process.waitFor(), "$args")
                assertTrue("Usage:" in output, output)
            }
    }
}
