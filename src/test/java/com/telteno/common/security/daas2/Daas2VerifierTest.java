/*
 * Tests Daas2Verifier against a temporary content directory that holds two files and a content.mf
 * manifest. The manifest's first line is the authority, and each later line is a SHA-256 hex
 * digest, a space and a relative path. A BeforeEach rebuilds the tree for each test, so tests can
 * change it freely. One test runs the command-line tool in a child process through ToolProcess and
 * checks exit codes 0, 2 and 4. The others use the class directly to see the tampering report and
 * an authority mismatch.
 */
package com.telteno.common.security.daas2;

import com.telteno.common.ToolProcess;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Daas2VerifierTest {
    private static final String TOOL = "com.telteno.common.security.daas2.Daas2VerifierToolKt";
    private static final String AUTHORITY = "Test Authority";

    @TempDir
    Path dir;
    /**
     * Both paths are set in the BeforeEach, under the temporary directory.
     */
    Path acls;
    Path content;

    private Path write(String name, String text) throws Exception {
        Path file = content.resolve(name);
        // Parents are created so that nested names such as sub/b.txt work. The written path is
        // returned.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    private static String sha256(String text) throws Exception {
        // HexFormat.of() formats lower-case hex, here of the UTF-8 bytes, matching the digests
        // written into the manifest.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    @BeforeEach
    void content() throws Exception {
        acls = Files.createDirectories(dir.resolve("acls"));
        content = Files.createDirectories(dir.resolve("content"));
        write("a.txt", "alpha");
        write("sub/b.txt", "beta");
        write("content.mf", AUTHORITY + "\n" + sha256("alpha") + " a.txt\n" + sha256("beta") + " sub/b.txt\n");
    }

    private ToolProcess tool(List<String> jvmArgs, Path contentDir) throws Exception {
        // The tool receives the ACL directory, the content directory and the expected authority,
        // and it runs with dir as its base.
        return ToolProcess.run(dir, jvmArgs, TOOL, acls.toString(), contentDir.toString(), AUTHORITY);
    }

    @Test
    void toolExitCodes() throws Exception {
        // The library path comes from the test JVM's own system property. The third run leaves it
        // out to provoke exit code 4.
        List<String> libs = List.of("-Ddaas2LibsPath=" + System.getProperty("daas2LibsPath"));
        ToolProcess good = tool(libs, content);
        assertEquals(0, good.exitCode(), good.output());
        assertTrue(good.output().contains("Content verification succeeded"));

        // A directory with no *.mf file yields exit code 2.
        ToolProcess noManifest = tool(libs, Files.createDirectories(dir.resolve("empty")));
        assertEquals(2, noManifest.exitCode(), noManifest.output());
        assertTrue(noManifest.output().contains("Could not find any *.mf"));

        ToolProcess noLibs = tool(List.of(), content);
        assertEquals(4, noLibs.exitCode(), noLibs.output());
        assertTrue(noLibs.output().contains("daas2LibsPath system property is undefined"));
    }

    @Test
    void tamperedContentIsListed() throws Exception {
        // One file is changed, one deleted and one added, and each lands in its own group of the
        // failure report. Only the start of the timestamp is matched because the rest varies. A
        // missing entry has a null timestamp.
        write("a.txt", "changed");
        Files.delete(content.resolve("sub/b.txt"));
        write("c.txt", "added");
        // The verifier is closeable, so try-with-resources releases it after each check.
        try (Daas2Verifier verifier = new Daas2Verifier(acls)) {
            assertThrows(Daas2SignatureVerificationException.class, () -> verifier.checkSignature(content, AUTHORITY));
            String failed = verifier.getFailedEntries();
            assertTrue(failed.contains("Invalid entries: {Daas2Entry(name=a.txt, timestamp=2"), failed);
            assertTrue(failed.contains("Missing entries: {Daas2Entry(name=sub/b.txt, timestamp=null)}"), failed);
            assertTrue(failed.contains("Extra entries: {Daas2Entry(name=c.txt, timestamp=2"), failed);
        }
    }

    @Test
    void wrongAuthorityFailsSignatureCheck() throws Exception {
        try (Daas2Verifier verifier = new Daas2Verifier(acls)) {
            Daas2SignatureVerificationException e = assertThrows(Daas2SignatureVerificationException.class,
                    () -> verifier.checkSignature(content, "Other Authority"));
            assertTrue(e.getMessage().contains("not signed by the given authority"), e.getMessage());
            // When the failure is the authority, no failed entries are reported.
            assertEquals("", verifier.getFailedEntries());
        }
    }
}
