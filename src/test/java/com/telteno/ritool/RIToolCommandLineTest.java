/*
 * Drives the runCommand and installPackage command-line jobs end to end. Properties go into a
 * store, CommandLineArguments parses them, and InstallerImpl executes them against a temporary
 * directory tree that a system property makes the winapi network. An observer records each host's
 * outcome, sums the maximum and actual progress, and counts down a latch when the whole job ends;
 * run waits on that latch. Scripts sent to hosts write files or registry result values under each
 * host's directory, and the tests then read those.
 */
package com.telteno.ritool;

import com.telteno.common.environment.ExitCode;
import com.telteno.common.environment.InvalidApplicationArgumentsException;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.push.InstallPackageAction;
import com.telteno.ritool.push.InstallationFailedException;
import com.telteno.ritool.push.InstallerImpl;
import com.telteno.ritool.push.NullInstallationObserver;
import com.telteno.ritool.winapi.RegistryValueId;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.*;

/**
 * RITool's command-line jobs as RITool.run joins them (CommandLineArguments + InstallerImpl), on a
 * temporary stand-in network with hosts hostA, hostB and hostC in domain WORKGROUP.
 */
public class RIToolCommandLineTest {
    /** The installer's registry key, as InstallPackageAction reads it, in the stand-in's layout. */
    private static final String KEY_PATH = installerKeyPath();
    /**
     * Quoted shell path to that key under $RITOOL_REGISTRY, where package scripts write their
     * result. The test expects it to resolve inside the host's registry folder.
     */
    private static final String RESULT_PATH = "\"$RITOOL_REGISTRY/HKEY_LOCAL_MACHINE/" + KEY_PATH + "\"";

    /**
     * Public so the wizard test can reuse it. It calls InstallPackageAction's private
     * getInstallerResultRegValue32 through reflection, on an instance built with a null first
     * argument and a host function that returns null. It then turns the key path's backslashes
     * into slashes so the path works as a file path.
     */
    public static String installerKeyPath() {
        try {
            Method method = InstallPackageAction.class.getDeclaredMethod("getInstallerResultRegValue32");
            method.setAccessible(true);
            RegistryValueId id = (RegistryValueId) method.invoke(new InstallPackageAction(null, (host, observer) -> null));
            return id.getKeyPath().replace('\\', '/');
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @TempDir
    Path dir;
    private File network;

    /** Per host: "OK" or the failure message. */
    private final Map<String, String> outcomes = new ConcurrentHashMap<>();
    /**
     * Totals of every reported maximum progress and of all progress deltas; atomic so concurrent
     * observer calls can't lose updates.
     */
    private final AtomicLong maxProgress = new AtomicLong();
    private final AtomicLong progress = new AtomicLong();

    @BeforeEach
    void createNetwork() {
        network = dir.resolve("network").toFile();
        for (String host : new String[]{"hostA", "hostB", "hostC"})
            new File(network, "WORKGROUP/" + host).mkdirs();
        // Points the winapi layer at this test's network directory; each test's new temp dir
        // replaces the previous value of the JVM-wide property.
        System.setProperty("com.telteno.ritool.winapi.network", network.getPath());
    }

    @Test
    void runCommandUploadsFilesToEachHostAndStartsTheCommand() throws Exception {
        File upload = dir.resolve("upload").toFile();
        upload.mkdirs();
        Files.writeString(new File(upload, "run.sh").toPath(), "echo \"$1\" > ran.txt\n");
        Files.writeString(new File(upload, "data.txt").toPath(), "some data");

        // The host names carry a space and mixed case, and outcomes must keep HOSTB exactly as
        // written.
        run(store("runCommand", "hosts", "hostA, HOSTB", "appName", "%SystemRoot%\\fspushinst\\run.sh",
                "commandLine", "hello", "uploadedFiles", upload.getPath()));

        assertEquals(Map.of("hostA", "OK", "HOSTB", "OK"), outcomes);
        // Each host's progress is the size of run.sh plus 9, the byte length of "some data", so
        // both uploaded files count. With two hosts, the sum is doubled.
        assertEquals(2 * (new File(upload, "run.sh").length() + 9), maxProgress.get());
        assertEquals(maxProgress.get(), progress.get());
        for (String host : new String[]{"hostA", "hostB"}) {
            File hostDir = new File(network, "WORKGROUP/" + host);
            // The test expects %SystemRoot% to map to each host's Windows folder, so the uploads
            // land in Windows/fspushinst.
            assertEquals("some data", Files.readString(new File(hostDir, "Windows/fspushinst/data.txt").toPath()));
            // ran.txt appears in the host's own directory, which the script runs in. The command
            // runs on its own, hence the polling.
            assertEquals("hello\n", waitForFile(new File(hostDir, "ran.txt")));
        }
    }

    @Test
    void installPackageReportsTheInstallersResultAndAnUnknownHostFails() throws Exception {
        // The installer writes OK:0 as its result value. The ACK file checked below must then
        // exist in the same key folder.
        File pkg = script("setup.sh", "printf OK:0 > " + RESULT_PATH + "/Result");

        run(store("installPackage", "hosts", "hostA,nohost", "packageName", pkg.getPath()));

        assertEquals("OK", outcomes.get("hostA"));
        // An unknown host fails with a message naming it, while hostA still succeeds in the same
        // run.
        assertTrue(outcomes.get("nohost").contains("nohost"), outcomes.get("nohost"));
        assertTrue(new File(network, "WORKGROUP/hostA/registry/HKEY_LOCAL_MACHINE/" + KEY_PATH + "/ACK").isFile());
    }

    @Test
    void installPackageFailsOnErrorCodeBadFormatAndTimeout() throws Exception {
        // The script picks its result from the name of its working directory, which is the host.
        // hostA reports error 5 with a message, hostB an unparsable value, and hostC nothing, so
        // hostC can only time out.
        File pkg = script("setup.sh", "case \"$(basename \"$PWD\")\" in\n"
                + "  hostA) printf 'ERR:5,\"Disk full\"' > " + RESULT_PATH + "/Result ;;\n"
                + "  hostB) printf 'done' > " + RESULT_PATH + "/Result ;;\n"
                + "esac");
        PropertiesStore store = store("installPackage", "hosts", "hostA,hostB,hostC", "packageName", pkg.getPath());
        // A short result timeout makes hostC's missing result fail quickly instead of holding up
        // the test.
        store.setTempIntProperty("com.telteno.ritool.installPackageTimeout", 2);

        run(store);

        // The expected texts come from the same resource bundle, so wording changes don't break
        // the checks. hostA's text includes the message and code from its ERR line.
        assertEquals(Resources.get(InstallPackageAction.class, "installer.installationFailed", "Disk full", 5),
                outcomes.get("hostA"));
        assertEquals(Resources.get(InstallPackageAction.class, "installer.invalidResultFormat"),
                outcomes.get("hostB"));
        assertEquals(Resources.get(InstallPackageAction.class, "installer.timeoutElapsed"),
                outcomes.get("hostC"));
    }

    @Test
    void invalidArgumentsEndWithTheInvalidArgumentsExitCode() throws Exception {
        // With no action set, get returns null rather than throwing.
        assertNull(CommandLineArguments.get(new MapPropertiesStore(null, null, null)));
        // Each store lacks an argument its action needs: runCommand has no hosts and
        // installPackage no packageName. Each must throw with INVALID_ARGUMENTS.
        for (PropertiesStore store : new PropertiesStore[]{
                store("runCommand", "appName", "x.sh"),
                store("installPackage", "hosts", "hostA"),
                store("uninstall", "hosts", "hostA")}) {
            InvalidApplicationArgumentsException ex = assertThrows(InvalidApplicationArgumentsException.class,
                    () -> CommandLineArguments.get(store));
            assertEquals(ExitCode.CommonCode.INVALID_ARGUMENTS, ex.getExitCode());
        }
    }

    /**
     * args are key/value pairs, and each key gets the prefix com.telteno.ritool.<action>.; an odd
     * count would fail at args[i + 1]. Defaults come from RITool's
     * DefaultPropertyValues.properties.
     */
    private PropertiesStore store(String action, String... args) {
        Map<String, String> temp = new HashMap<>();
        temp.put("com.telteno.ritool.commandlineAction", action);
        for (int i = 0; i < args.length; i += 2)
            temp.put("com.telteno.ritool." + action + "." + args[i], args[i + 1]);
        return new MapPropertiesStore(
                Resources.getResourceAsProperties(RITool.class, "DefaultPropertyValues.properties", true), null, temp);
    }

    private File script(String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        // Every script first creates the result key folder, so its redirect has somewhere to
        // write.
        Files.writeString(file.toPath(), "mkdir -p " + RESULT_PATH + "\n" + text + "\n");
        return file;
    }

    private void run(PropertiesStore store) throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        // The parsed command-line arguments serve as the installation settings, and the observer
        // only records what happens.
        new InstallerImpl(store).start(CommandLineArguments.get(store), new NullInstallationObserver() {
            public void installationToHostStepMaxProgressAvailable(String hostName, long maximumProgress) {
                maxProgress.addAndGet(maximumProgress);
            }

            public void installationToHostStepProgressed(String hostName, long delta) {
                progress.addAndGet(delta);
            }

            public void installationToHostSuccessful(String hostName, String message) {
                outcomes.put(hostName, "OK");
            }

            public void installationToHostFailed(String hostName, InstallationFailedException ex) {
                outcomes.put(hostName, ex.getLocalizedMessage());
            }

            public void installationFinished() {
                finished.countDown();
            }
        });
        // Waits up to 30 seconds for installationFinished; a timeout fails the test.
        assertTrue(finished.await(30, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds, then sleeps once more so a file just
     * created has time to be written. If the file never appears, the read throws.
     */
    private static String waitForFile(File file) throws Exception {
        for (int i = 0; i < 50 && !file.isFile(); i++)
            Thread.sleep(100);
        Thread.sleep(100);
        return Files.readString(file.toPath());
    }
}
