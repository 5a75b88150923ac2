/*
 * Checks network name validators, logging and time sources, console input and output, small
 * collections, and product and node-path helpers of the common library. Most checks are plain
 * calls on fixed inputs. The rolling stream and the error log write under the JUnit temporary
 * folder. The async logging check starts a separate process that runs the nested program with a
 * Log4j configuration written for it. The error-log test replaces System.err, which is shared by
 * the whole JVM, and restores it in a finally block.
 */
package com.telteno.common.lib;

import com.telteno.common.ToolProcess;
import com.telteno.common.account.NodePathUtils;
import com.telteno.common.console.StreamConsoleUi;
import com.telteno.common.lang.EntityKt;
import com.telteno.common.net.ActiveDirectoryUtils;
import com.telteno.common.net.DNSName;
import com.telteno.common.net.DnsNameUtils;
import com.telteno.common.net.EmailAddress;
import com.telteno.common.net.EmailAddressUtils;
import com.telteno.common.net.HostPortAddressUtils;
import com.telteno.common.net.IP;
import com.telteno.common.net.WINSName;
import com.telteno.common.product.ProductEdition;
import com.telteno.common.product.ProductUtils;
import com.telteno.common.server.ServerAddressUtils;
import com.telteno.common.util.ComputingBidiMap;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IntList;
import com.telteno.common.util.LoggingExtensionsKt;
import com.telteno.common.util.LoggingUtils;
import com.telteno.common.util.Memoizer;
import com.telteno.common.util.NullPreservingBidiMap;
import com.telteno.common.util.RollingPrintStream;
import com.telteno.common.util.UniqueStringsPool;
import com.telteno.common.util.ad.DistinguishedName;
import com.telteno.common.util.concurrent.FArrayBlockingQueue;
import com.telteno.common.util.time.DateUtils;
import com.telteno.common.util.time.MutableClock;
import com.telteno.common.util.time.RunningClock;
import com.telteno.common.util.time.SystemTime;
import com.telteno.common.util.time.TimeMachine;
import com.telteno.common.util.time.TimeUtils;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/** Network names, logging and time, console, collections, product and node paths of the common library. */
class CommonNetLoggingMiscTest {

    @TempDir
    Path dir;

    @Test
    void networkNamesAndAddressesAreCheckedAndInvalidOnesRejected() {
        // A plain dotted quad is accepted.
        assertTrue(IP.isValid("192.168.1.10"));
        // With these two flags, the prefix-length form /8 is accepted.
        assertTrue(IP.isValid("10.0.0.0/8", true, false));
        // 256 does not fit in one byte, so the address is refused; the next line has only three
        // parts.
        assertFalse(IP.isValid("256.1.1.1"));
        assertFalse(IP.isValid("1.2.3"));
        // 192, 168, 1 and 10 are the hex bytes C0, A8, 01 and 0A, packed high byte first into a
        // long.
        assertEquals(0xC0A8010AL, IP.ipStringToBinary("192.168.1.10"));
        // Each name goes through two validators, which must agree.
        assertTrue(DNSName.isValid("host.example.com") && DnsNameUtils.isValidDnsName("host.example.com"));
        assertFalse(DNSName.isValid("bad..name") || DnsNameUtils.isValidDnsName("bad..name"));
        // A space and a leading hyphen are each refused.
        assertFalse(DNSName.isValid("bad name") || DnsNameUtils.isValidDnsName("-bad.com"));
        assertTrue(EmailAddress.isValid("user@example.com") && EmailAddressUtils.isValidEmailAddress("user@example.com"));
        assertFalse(EmailAddress.isValid("user.example.com") || EmailAddressUtils.isValidEmailAddress("user@"));
        assertTrue(WINSName.isValid("HOST01"));
        // HOST01 passes, while this 19-character name is refused.
        assertFalse(WINSName.isValid("NAME-LONGER-THAN-15"));
        assertEquals(HostPortAddressUtils.CheckStatus.VALID, HostPortAddressUtils.checkHostPortAddress("host:8080"));
        // 99999 is above the largest port, 65535.
        assertEquals(HostPortAddressUtils.CheckStatus.INVALID, HostPortAddressUtils.checkHostPortAddress("host:99999"));
        // Blank input is reported as EMPTY, which is distinct from INVALID.
        assertEquals(HostPortAddressUtils.CheckStatus.EMPTY, HostPortAddressUtils.checkHostAddress(" "));
        // With the last argument false, the address gets the http scheme.
        assertEquals("http://server:8080", ServerAddressUtils.composeServerAddress("server", "8080", false));
        // 70000 is outside the port range.
        assertFalse(ServerAddressUtils.isPortValid("70000"));
        // The backslash-escaped comma keeps Lab,A inside one OU value instead of splitting it
        // there.
        DistinguishedName dn = DistinguishedName.parseDN("CN=PC1,OU=Lab\\,A,DC=corp");
        // The container DN is the parsed DN without its first part, CN=PC1, with the escape kept.
        assertEquals("OU=Lab\\,A,DC=corp", dn.getContainerDn().toDnString());

        // Off Windows there is no COM: nothing runs and the answers are null, as the code says.
        assertNull(ActiveDirectoryUtils.getWithCom(factory -> "ran"));
        AtomicInteger runs = new AtomicInteger();
        ActiveDirectoryUtils.doWithCom(factory -> runs.incrementAndGet());
        assertEquals(0, runs.get());
        // Null arguments also yield null.
        assertNull(ActiveDirectoryUtils.getActiveDirectoryDistinguishedName(null));
        assertNull(ActiveDirectoryUtils.getActiveDirectoryGuid(null, null));
    }

    @Test
    void rollingPrintStreamRotatesAtItsSize() throws Exception {
        Path log = dir.resolve("logs/app.log");
        // The comments below count in units of 1 KB, which makes the size limit 1024 bytes; 3 is
        // the count argument.
        RollingPrintStream out = new RollingPrintStream(log, 1, 3);
        // 99 characters plus the line separator make 100 bytes per line, which is what the size
        // checks expect.
        String line = "x".repeat(99);
        for (int i = 0; i < 10; i++) {
            out.println(line); // 10 x 100 bytes: still under 1 KB
        }
        // 10 * 100 = 1000 bytes is below 1024, so no rotation has happened yet.
        assertEquals(1000, Files.size(log));
        assertFalse(Files.exists(dir.resolve("logs/app.log.1")));
        out.println(line); // 1100 bytes: rolled over
        // The whole file, including the line that crossed 1024, moves to app.log.1.
        assertEquals(1100, Files.size(dir.resolve("logs/app.log.1")));
        // 33 more lines of 100 bytes are enough for several more rollovers.
        for (int i = 0; i < 33; i++) {
            out.println(line);
        }
        out.close();
        // The test expects app.log.2 to exist but not app.log.3, so with a count of 3 no third
        // numbered file is kept.
        assertTrue(Files.exists(dir.resolve("logs/app.log.2")));
        assertFalse(Files.exists(dir.resolve("logs/app.log.3")));
        // checkError shows that no write failed during the rotations or the close.
        assertFalse(out.checkError());
    }

    @Test
    void errorLogLoggingAndTimeSources() throws Exception {
        // The real stream is saved because setSystemErr replaces System.err for the whole JVM.
        PrintStream original = System.err;
        Path errors = dir.resolve("err/errors.log");
        try {
            // Errors go to a file in a folder that does not exist yet, headed with the given
            // application name.
            ErrorLog.setSystemErr(errors.toFile(), "test-app");
            // Messages that match the predicate are dropped, and "ignored message" matches.
            ErrorLog.ignoreMessages(m -> m.startsWith("ignored"));
            ErrorLog.log("first message");
            ErrorLog.log("ignored message");
            // A throwable is written with its class name and message.
            ErrorLog.log(new IllegalStateException("boom"));
            // Closing the stream writes the "Closed on" footer that the assertions look for.
            System.err.close();
        } finally {
            // The original stream is restored even if logging throws, so later tests print to the
            // real stderr.
            System.setErr(original);
        }
        String text = Files.readString(errors);
        assertTrue(text.contains("-------Opened on ") && text.contains("with test-app JRE/"), text);
        assertTrue(text.contains("first message") && text.contains("IllegalStateException: boom") && text.contains("-------Closed on "));
        assertFalse(text.contains("ignored message"));

        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user", "a b");
        fields.put("n", 1);
        // A value that holds a space is quoted, a number is not, and the pairs are joined with
        // spaces in insertion order.
        assertEquals("user=\"a b\" n=1", LoggingUtils.formatAsLogFields(fields));
        // The input q" becomes "q\"": it is wrapped in quotes and its inner quote is escaped.
        assertEquals("\"q\\\"\"", LoggingExtensionsKt.getQuotedForLog("q\""));

        TimeMachine machine = new TimeMachine();
        machine.setSeconds(5);
        // 5 seconds read back as 5000 milliseconds.
        assertEquals(5000, machine.getTime());
        // The system time source must match the wall clock to within 5 seconds.
        assertTrue(Math.abs(SystemTime.systemTime().getTime() - System.currentTimeMillis()) < 5000);
        MutableClock clock = new MutableClock(1000L);
        // setMillis replaces the starting value of 1000.
        clock.setMillis(2000L);
        assertEquals(Instant.ofEpochMilli(2000), clock.instant());
        var running = RunningClock.clockRunningFrom(Instant.EPOCH, Duration.ofSeconds(1), ZoneOffset.UTC);
        assertEquals(0, running.millis());
        // The first read gives the start and the second gives one second later, so each read moves
        // this clock forward by its step.
        assertEquals(Instant.ofEpochSecond(1), running.instant());
        // An HTTP date carries whole seconds only, and this timestamp ends in 000, so formatting
        // it and parsing it back must return the same value.
        assertEquals(784111777000L, TimeUtils.toUtcTimestamp(TimeUtils.toHttpDate(784111777000L)));
        // 125000 ms is 2 minutes and 5 seconds, and only the minutes appear.
        assertEquals("2 minutes", TimeUtils.printHumanReadableDuration(125_000));
        assertEquals(2024, DateUtils.getZonedDateTime(2024, 1, 5, 9, 3).getYear());
    }

    /**
     * LoggingUtils sets up async Log4j 2 with a file appender and a stdout appender; an SLF4J logger writes. The
     * program shuts Log4j down at its end, as AbstractApplication does: with the servlet API on the class path Log4j
     * registers no shutdown hook, so queued lines would be lost at exit.
     */
    public static class AsyncLoggingProgram {
        /**
         * args[0] is the path of the configuration written by the test, whose root level is info,
         * so the debug line below is never written.
         */
        public static void main(String[] args) {
            LoggingUtils.configureAsyncLogging(List.of(Path.of(args[0])));
            // The stdout appender is what puts the lines into the output that the parent process
            // reads.
            LoggingUtils.addSystemOutAppender("demo");
            Logger logger = LoggerFactory.getLogger("demo");
            logger.info("first {}", 1);
            logger.warn("second {}", 2);
            logger.debug("hidden {}", 3);
            LogManager.shutdown(LogManager.getContext(false));
        }
    }

    @Test
    void slf4jLoggersWriteThroughTheAsyncLog4jConfiguration() throws Exception {
        // A JVM of its own: LoggingUtils changes Log4j's JVM-wide context.
        Path log = dir.resolve("demo.log");
        // The pattern of level, [logger], " - ", message and newline fixes the exact text that the
        // file must hold.
        Path config = Files.writeString(dir.resolve("log4j2.xml"), "<Configuration><Appenders><File name=\"file\" fileName=\""
                + log + "\"><PatternLayout pattern=\"%p [%c] - %m%n\"/></File></Appenders>"
                + "<Loggers><Root level=\"info\"><AppenderRef ref=\"file\"/></Root></Loggers></Configuration>");
        // The configuration path is passed as the program's only argument.
        ToolProcess run = ToolProcess.run(dir, List.of(), AsyncLoggingProgram.class.getName(), config.toString());
        // The child's output doubles as the failure message.
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().contains("INFO [demo] - first 1") && run.output().contains("WARN [demo] - second 2"), run.output());
        // Only the info and warn lines reach the file, in order, and the program's shutdown has
        // flushed them.
        assertEquals("INFO [demo] - first 1\nWARN [demo] - second 2\n", Files.readString(log));
    }

    @Test
    void consoleCollectionsProductAndNodePaths() throws Exception {
        StringWriter written = new StringWriter();
        // The input supplies the name and then the password.
        StreamConsoleUi console = new StreamConsoleUi(new StringReader("alice\nsecret\n"), written);
        assertEquals("alice", console.readLine("Name for %s: ", "host"));
        assertArrayEquals("secret".toCharArray(), console.readPassword("Password: "));
        console.println("done");
        // Prompts are written without a newline and the input is not echoed, so only the prompts
        // and the println text appear.
        assertEquals("Name for host: Password: done" + System.lineSeparator(), written.toString());

        FArrayBlockingQueue<Integer> queue = new FArrayBlockingQueue<>(10);
        queue.addAll(List.of(1, 2, 3));
        List<Integer> drained = new ArrayList<>();
        // All three elements are already queued, so the batch of 3 fills at once without waiting
        // out the one-second limit.
        assertEquals(3, queue.drainToWaitingToFill(drained, 3, 1, TimeUnit.SECONDS, SystemTime.systemTime()));
        assertEquals(List.of(1, 2, 3), drained);

        AtomicInteger computed = new AtomicInteger();
        Memoizer<Integer> memo = new Memoizer<>(computed::incrementAndGet);
        // The supplier runs once, and the second get reuses its result 1.
        assertEquals(1, memo.get());
        assertEquals(1, memo.get());
        memo.invalidate();
        // After invalidate the supplier runs again and returns 2.
        assertEquals(2, memo.get());
        ComputingBidiMap<Integer, String> names = new ComputingBidiMap<>(new HashMap<>(), new HashMap<>(),
                String::valueOf, Integer::valueOf);
        // A missing value is computed with String::valueOf, and a missing key for a value with
        // Integer::valueOf.
        assertEquals("7", names.get(7));
        assertEquals(8, names.getKey("8"));
        var nullSafe = NullPreservingBidiMap.preserveNull(new DualHashBidiMap<String, String>());
        // Looking up null in an empty wrapped map returns null.
        assertNull(nullSafe.get(null));
        UniqueStringsPool pool = new UniqueStringsPool();
        String s = new String("abc");
        // The first string offered becomes the pooled instance, and later equal strings map to it.
        assertSame(s, pool.getUniqueInstance(s));
        assertSame(s, pool.getUniqueInstance(new String("abc")));
        IntList ints = new IntList(new int[] {3, 1});
        ints.add(5);
        // IntList compares equal to a List holding the same Integers.
        assertEquals(List.of(3, 1, 5), ints);

        // The numeric code resolves to this enum constant.
        assertEquals(ProductEdition.ATLANT, EntityKt.resolveEnum(1010, ProductEdition.class));
        assertTrue(ProductEdition.SERVER_SECURITY_PREMIUM.isPremium());
        // Four groups of six letters joined by hyphens pass; the next line uses a plus as the
        // first separator and fails.
        assertTrue(ProductUtils.isCorrectKeycode("ABCDEF-ABCDEF-ABCDEF-ABCDEF", 4, 6));
        assertFalse(ProductUtils.isCorrectKeycode("ABCDEF+ABCDEF-ABCDEF-ABCDEF", 4, 6));

        String path = NodePathUtils.createNodePath(1, 5, 9);
        // Each id is followed by a slash, the last one included.
        assertEquals("1/5/9/", path);
        assertEquals(9, NodePathUtils.extractNodeId(path));
        // The ascendants are all the ids except the last.
        assertEquals(List.of(1L, 5L), NodePathUtils.extractAscendantIdsAsList(path));
        assertEquals("1/5/9/12/", NodePathUtils.createChildNodePath(path, 12));
        // Each prefix that ends at a slash, from the root down to the node itself.
        assertArrayEquals(new String[] {"1/", "1/5/", "1/5/9/"}, NodePathUtils.extractPaths(path));
    }
}
