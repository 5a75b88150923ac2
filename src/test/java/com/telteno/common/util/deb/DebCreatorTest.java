/*
 * Runs the deb creator tool as a separate process on small tar archives built here, then checks
 * the resulting package with the system's dpkg-deb, which must be installed. A second test checks
 * the exit codes for a wrong argument count (1) and for a failed write (2), and that no partial
 * package file remains.
 */
package com.telteno.common.util.deb;

import com.telteno.common.ToolProcess;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DebCreatorTest {
    private static final String TOOL = "com.telteno.common.util.deb.DebCreatorKt";

    @TempDir
    Path dir;

    /**
     * Writes a tar into the temp directory holding one entry with the given UTF-8 content. The
     * entry size must be set before putArchiveEntry, because the tar header carries it.
     */
    private Path tar(String name, String entry, String content) throws IOException {
        Path tar = dir.resolve(name);
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = Files.newOutputStream(tar); TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
            TarArchiveEntry tarEntry = new TarArchiveEntry(entry);
            tarEntry.setSize(bytes.length);
            tarOut.putArchiveEntry(tarEntry);
            tarOut.write(bytes);
            tarOut.closeArchiveEntry();
        }
        return tar;
    }

    private static String dpkgDeb(String option, Path deb) throws IOException, InterruptedException {
        // Stderr is merged into stdout so that a failed assertion shows everything dpkg-deb
        // printed.
        Process process = new ProcessBuilder("dpkg-deb", option, deb.toString()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void createsDebThatDpkgReads() throws Exception {
        Path control = tar("control.tar", "./control",
                "Package: demo\nVersion: 1.0\nArchitecture: all\nMaintainer: Test <test@example.com>\nDescription: demo\n");
        Path data = tar("data.tar", "./opt/demo/README", "readme\n");

        // The arguments are the control tar, the data tar and the relative output name; the
        // assertions below expect demo.deb to appear in dir.
        ToolProcess run = ToolProcess.run(dir, List.of(), TOOL, control.toString(), data.toString(), "demo.deb");

        assertEquals(0, run.exitCode(), run.output());
        assertTrue(dpkgDeb("--info", dir.resolve("demo.deb")).contains("Package: demo"));
        assertTrue(dpkgDeb("--contents", dir.resolve("demo.deb")).contains("./opt/demo/README"));
    }

    @Test
    void wrongArgumentsAndFailedRun() throws Exception {
        // Two arguments instead of three is a usage error.
        ToolProcess usage = ToolProcess.run(dir, List.of(), TOOL, "control.tar", "data.tar");
        assertEquals(1, usage.exitCode());
        assertTrue(usage.output().contains("Usage:"), usage.output());

        // The data tar is missing, so writing stops after the control entry and the partial package is removed.
        Path control = tar("control.tar", "./control", "Package: demo\n");
        ToolProcess failed = ToolProcess.run(dir, List.of(), TOOL, control.toString(), "missing.tar", "demo.deb");
        assertEquals(2, failed.exitCode(), failed.output());
        assertFalse(Files.exists(dir.resolve("demo.deb")));
    }
}
