/*
 * Drives the Guts2 update client end to end against a local Guts2Server that serves a temporary
 * folder. The before-all setup writes each served version as a header.json plus content files,
 * builds BSDIFF40 diff archives, adds two broken versions, and then starts the server. Each test
 * gets a new Spring context over its own data folder, with a Guts2UpdatesSource pointing at that
 * server. The downloader fetches headers, archives and diffs. The storage then builds content from
 * a full archive, or from diffs applied to an earlier version, and refuses content whose files
 * disagree with the header. Cleanup and isolated mode are also checked.
 */
package com.telteno.common.guts2;

import com.sun.net.httpserver.HttpServer;
import com.telteno.common.guts2.download.Guts2Downloader;
import com.telteno.common.guts2.download.Guts2UpdatesSource;
import com.telteno.common.guts2.exception.ResourceNotReadyException;
import com.telteno.common.guts2.exception.UpdateVersionExpiredException;
import com.telteno.common.guts2.updates.DefaultCleanupStrategy;
import com.telteno.common.guts2.updates.Guts2Archive;
import com.telteno.common.guts2.updates.Guts2Diffs;
import com.telteno.common.guts2.updates.Guts2FullUpdate;
import com.telteno.common.guts2.updates.Guts2Update;
import com.telteno.common.guts2.updates.Guts2UpdatesStorage;
import com.telteno.common.guts2.updates.UpdateVersion;
import com.telteno.common.http.client.ApacheHttpClientFactory;
import com.telteno.common.json.util.JsonUtils;
import guts2server.Guts2Server;
import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.apache.commons.codec.digest.DigestUtils.sha256Hex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Guts2UpdatesTest {

    /**
     * Versions are grouped by the name demo or chain. The third argument is the cookie that header
     * writes into header.json.
     */
    private static final UpdateVersion V1 = UpdateVersion.version("demo", 1, "c1");
    private static final UpdateVersion V2 = UpdateVersion.version("demo", 2, "c2");
    private static final UpdateVersion V3 = UpdateVersion.version("demo", 3, "c3");
    private static final UpdateVersion CHAIN1 = UpdateVersion.version("chain", 1, "c1");
    private static final UpdateVersion CHAIN2 = UpdateVersion.version("chain", 2, "c2");

    /**
     * served is static, so every version is written once before the server starts and all tests
     * share it. dataPath is new for each test.
     */
    @TempDir
    static Path served;
    private static HttpServer server;

    @TempDir
    Path dataPath;
    private AnnotationConfigApplicationContext context;
    private Guts2Downloader downloader;
    private Guts2UpdatesStorage storage;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Across the demo versions only a.txt changes, while dir/b.txt stays "same". The 3-from-2
        // archive therefore holds a single entry, for a.txt.
        serve(V1, Map.of("a.txt", "hi", "dir/b.txt", "same"));
        serve(V2, Map.of("a.txt", "hello", "dir/b.txt", "same"));
        serve(V3, Map.of("a.txt", "hello world", "dir/b.txt", "same"));
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff("hello".getBytes(), "hello world".getBytes(), diff);
        // The entry key is the sha256 of the new text, then "_from_", then the sha256 of the old
        // text. Here it keys the patch from "hello" to "hello world".
        writeDiffArchive(served.resolve("demo/3/diffs/3_from_2_archive"),
                Map.of(sha256Hex("hello world") + "_from_" + sha256Hex("hello"), diff.toByteArray()));
        // each diff of this archive but the first patches the output of another one
        serve(CHAIN1, Map.of("a.txt", "hello"));
        serve(CHAIN2, Map.of("a.txt", "hello world!!!"));
        // The header of chain 2 expects "hello world!!!" from a base of "hello". The archive holds
        // four links, each patching the previous link's output. LinkedHashMap writes the links in
        // that order.
        Map<String, byte[]> chain = new LinkedHashMap<>();
        String[] texts = {"hello", "hello world", "hello world!", "hello world!!", "hello world!!!"};
        for (int i = 1; i < texts.length; i++) {
            ByteArrayOutputStream link = new ByteArrayOutputStream();
            Diff.diff(texts[i - 1].getBytes(), texts[i].getBytes(), link);
            chain.put(sha256Hex(texts[i]) + "_from_" + sha256Hex(texts[i - 1]), link.toByteArray());
        }
        writeDiffArchive(served.resolve("chain/2/diffs/2_from_1_archive"), chain);

        // header and content disagree
        Files.writeString(serve(UpdateVersion.version("corrupt", 1, "c1"), Map.of("a.txt", "hi")).resolve("content/a.txt"), "bye");
        // a header path that leaves the content folder
        Path source = Files.createDirectories(served.resolve("source"));
        Files.writeString(source.resolve("evil.txt"), "evil");
        // The header lists '../evil.txt'. No content folder is written for this version; its
        // archive is wrapped by Guts2Archive.wrap from a separate source folder holding evil.txt
        // with the matching hash.
        new Guts2Archive(header(UpdateVersion.version("escape", 1, "c1"), Map.of("../evil.txt", "evil")).resolve("archive"))
                .wrap(source, Map.of(Paths.get("evil.txt"), sha256Hex("evil")));

        // Port 0 lets the system choose a free port, which context later reads from
        // server.getAddress.
        server = Guts2Server.start(served, 0);
    }

    @AfterAll
    static void stopStandIn() {
        server.stop(0);
    }

    @BeforeEach
    void startContext() {
        // Each test builds its context on its own temporary dataPath, so nothing downloaded in an
        // earlier test is present.
        context = context(dataPath);
        downloader = context.getBean(Guts2Downloader.class);
        storage = context.getBean(Guts2UpdatesStorage.class);
    }

    @AfterEach
    void closeContext() {
        context.close();
    }

    @Test
    void downloadsLatestVersionAndBuildsItsContent() throws Exception {
        // refreshLatestVersions returns the latest version of each served name, and the demo entry
        // is expected to be 3.
        UpdateVersion latest = downloader.refreshLatestVersions().stream()
                .filter(v -> v.getName().equals("demo")).findFirst().orElseThrow();
        assertEquals(3, latest.getVersion());

        Path content = fullContent(latest).orElseThrow();

        // The built content lies in the content subfolder of the version's update folder.
        assertEquals(storage.getUpdateFolder(V3).resolve("content"), content);
        assertEquals("hello world", Files.readString(content.resolve("a.txt")));
        assertEquals("same", Files.readString(content.resolve("dir/b.txt")));
    }

    @Test
    void diffAppliedToPreviousVersionGivesNewContent() throws Exception {
        // V2 is fully built first so the diff has a base to patch. Only V3's header and the
        // 3-from-2 diff are fetched.
        fullContent(V2).orElseThrow();
        downloader.downloadUpdateHeader(V3);
        downloader.downloadDiff(V3, V2);

        // Guts2Diffs takes the folder of the target version and the version the diff starts from.
        Path content = storage.buildContent(new Guts2Diffs(storage.getUpdateFolder(V3), V2)).orElseThrow();

        assertEquals("hello world", Files.readString(content.resolve("a.txt")));
        assertEquals("same", Files.readString(content.resolve("dir/b.txt")));

        // In the chain case one changed file needs all four successive patches to reach "hello
        // world!!!".
        fullContent(CHAIN1).orElseThrow();
        downloader.downloadUpdateHeader(CHAIN2);
        downloader.downloadDiff(CHAIN2, CHAIN1);
        content = storage.buildContent(new Guts2Diffs(storage.getUpdateFolder(CHAIN2), CHAIN1)).orElseThrow();
        assertEquals("hello world!!!", Files.readString(content.resolve("a.txt")));
    }

    @Test
    void contentNotMatchingHeaderIsRefused() throws Exception {
        UpdateVersion corrupt = UpdateVersion.version("corrupt", 1, "c1");
        // A hash mismatch yields an empty Optional, and no content folder is left behind.
        assertEquals(Optional.empty(), fullContent(corrupt));
        assertFalse(Files.exists(Guts2Update.contentFolderPath(storage.getUpdateFolder(corrupt))));

        // a diff on a tampered previous content: the previous content goes too
        Path previous = fullContent(V2).orElseThrow();
        // "hellO" no longer matches the hash recorded in V2's header. Building V3 from it is then
        // expected to return empty, leave no V3 content, and also delete the altered V2 content.
        Files.writeString(previous.resolve("a.txt"), "hellO");
        downloader.downloadUpdateHeader(V3);
        downloader.downloadDiff(V3, V2);
        assertEquals(Optional.empty(), storage.buildContent(new Guts2Diffs(storage.getUpdateFolder(V3), V2)));
        assertFalse(Files.exists(Guts2Update.contentFolderPath(storage.getUpdateFolder(V3))));
        assertFalse(Files.exists(previous));
    }

    @Test
    void pathEscapingContentFolderIsRefused() throws Exception {
        UpdateVersion escape = UpdateVersion.version("escape", 1, "c1");
        assertEquals(Optional.empty(), fullContent(escape));
        assertFalse(Files.exists(Guts2Update.contentFolderPath(storage.getUpdateFolder(escape))));
    }

    @Test
    void missingDiffIsNotReadyAndSupersededVersionIsExpired() throws Exception {
        // Only the headers are fetched. The server holds no 3_from_1 archive, and that case is
        // expected to fail as not ready. A diff to V2 is expected to fail as expired, carrying V3
        // as the latest version.
        downloader.downloadUpdateHeader(V2);
        downloader.downloadUpdateHeader(V3);

        assertThrows(ResourceNotReadyException.class, () -> downloader.downloadDiff(V3, V1));
        UpdateVersionExpiredException expired = assertThrows(UpdateVersionExpiredException.class,
                () -> downloader.downloadDiff(V2, V1));
        assertEquals(V3, expired.getLatestVersion());
    }

    @Test
    void cleanupKeepsConfiguredNumberOfVersions() throws Exception {
        Path channel = storage.getRootUpdatesFolder().resolve("demo");
        for (int version = 1; version <= 4; version++) {
            // Creates four version folders, each holding an empty content folder.
            Files.createDirectories(Guts2Update.contentFolderPath(channel.resolve(String.valueOf(version))));
        }

        // Keeping 2 removes folders 1 and 2. Folder 3 survives but loses its content folder, and
        // folder 4, the highest, keeps its content.
        new DefaultCleanupStrategy(2).cleanup(channel);

        assertEquals(List.of("3", "4"), Files.list(channel).map(p -> p.getFileName().toString()).sorted().toList());
        assertFalse(Files.exists(Guts2Update.contentFolderPath(channel.resolve("3"))));
        assertTrue(Files.exists(Guts2Update.contentFolderPath(channel.resolve("4"))));
    }

    @Test
    void isolatedModeSwitchesDownloaderOff() {
        // The property is set before context builds the context. With isolatedMode true, storage
        // is still defined but no downloader is. The finally block clears the property so that
        // contexts built later in the same JVM get a downloader again.
        System.setProperty("isolatedMode", "true");
        try (AnnotationConfigApplicationContext isolated = context(dataPath)) {
            assertTrue(isolated.getBeansOfType(Guts2Downloader.class).isEmpty());
            assertEquals(1, isolated.getBeansOfType(Guts2UpdatesStorage.class).size());
        } finally {
            System.clearProperty("isolatedMode");
        }
    }

    private Optional<Path> fullContent(UpdateVersion version) throws Exception {
        // The header is fetched before the archive, and then the storage builds and checks the
        // content from that archive.
        downloader.downloadUpdateHeader(version);
        downloader.downloadUpdateArchive(version);
        return storage.buildContent(new Guts2FullUpdate(storage.getUpdateFolder(version)));
    }

    private static AnnotationConfigApplicationContext context(Path dataPath) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives the dataPath entry precedence over every other property source.
        context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("test", Map.of("dataPath", dataPath.toString())));
        context.register(Guts2Config.class);
        // The source bean is registered here so that it points at the port the local server was
        // given.
        context.registerBean(Guts2UpdatesSource.class, () -> Guts2UpdatesSource.updatesSource(
                URI.create("http://127.0.0.1:" + server.getAddress().getPort()),
                ApacheHttpClientFactory.createPoolingHttpClient()));
        context.refresh();
        return context;
    }

    /** A served version: header.json and content/ (the stand-in wraps it). */
    private static Path serve(UpdateVersion version, Map<String, String> files) throws Exception {
        // Writes the header first, then each file under the version's content folder, creating
        // parent folders for paths such as dir/b.txt.
        Path folder = header(version, files);
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = Guts2Update.contentFolderPath(folder).resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        return folder;
    }

    private static Path header(UpdateVersion version, Map<String, String> files) throws Exception {
        // Folders follow the layout served/name/version, for example served/demo/3.
        Path folder = Files.createDirectories(served.resolve(version.getName()).resolve(String.valueOf(version.getVersion())));
        List<Map<String, String>> entries = new ArrayList<>();
        // Header hashes come from the texts given here, so writing different text to a file
        // afterwards makes header and content disagree.
        files.forEach((path, text) -> entries.add(Map.of("path", path, "sha256", sha256Hex(text))));
        Files.writeString(Guts2Update.headerPath(folder), JsonUtils.toJson(Map.of("type", version.getName(),
                "version", version.getVersion(), "cookie", version.getCookie(), "files", entries)));
        return folder;
    }

    /** An archive of BSDIFF40 entries, named by their keys, in the layout Guts2Archive reads. */
    private static void writeDiffArchive(Path archive, Map<String, byte[]> diffs) throws Exception {
        Files.createDirectories(archive.getParent());
        try (OutputStream out = Files.newOutputStream(archive)) {
            // Each entry is written as GUTS2AR1, the diff length as a long, the BSDIFF40 tag, the
            // name length as an int, the ASCII name, and then the diff bytes.
            for (Map.Entry<String, byte[]> diff : diffs.entrySet()) {
                byte[] nameBytes = diff.getKey().getBytes(StandardCharsets.US_ASCII);
                out.write("GUTS2AR1".getBytes(StandardCharsets.US_ASCII));
                out.write(Guts2Archive.longToBytes(diff.getValue().length));
                out.write("BSDIFF40".getBytes(StandardCharsets.US_ASCII));
                out.write(Guts2Archive.intToBytes(nameBytes.length));
                out.write(nameBytes);
                out.write(diff.getValue());
            }
            // A final GUTS2AR1 with nothing after it follows the last entry.
            out.write("GUTS2AR1".getBytes(StandardCharsets.US_ASCII));
        }
    }
}
