/*
 * Starts a small AbstractServer subclass in this JVM from a generated config file, then drives it
 * from outside. It uses HTTP, and it also runs the server's own main in a second JVM with
 * --status, --stop or an unknown command. The service layer comes from ServiceConfig, or from
 * FailingServiceConfig, whose bean throws; the server is expected to report that as CRITICAL on
 * its status URL while still answering. The stop secret reaches the child JVM as a system
 * property, so a command carrying a different secret can be tried against the running server.
 */
package com.telteno.common.webapp;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.telteno.common.webapp.AbstractApplication.DO_NOT_EXIT;
import static com.telteno.common.webapp.AbstractApplication.OK_EXIT_CODE;
import static com.telteno.common.webapp.AbstractApplication.WRONG_USAGE_EXIT_CODE;
import static com.telteno.common.webapp.AbstractServer.NOT_RUNNING_EXIT_CODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AbstractServerTest {
    private static final String STOP_SECRET = "test stop secret";

    @Configuration
    public static class ServiceConfig {
        @Bean
        public String greeting() {
            return "hello";
        }
    }

    /**
     * Its bean throws while the context starts, which exercises the failed-start path. The
     * exception text reappears, with a lowercase first letter, in the expected status message.
     */
    @Configuration
    public static class FailingServiceConfig {
        @Bean
        public String greeting() {
            throw new IllegalStateException("No greeting today.");
        }
    }

    /**
     * The web layer needs the String bean from whichever service config the server was given. With
     * FailingServiceConfig, the test expects /greeting to answer 404.
     */
    @Configuration
    @Import(CommonWebConfig.class)
    public static class WebConfig {
        @Bean
        public GreetingController greetingController(String greeting) {
            return new GreetingController(greeting);
        }
    }

    @RestController
    public static class GreetingController {
        private final String greeting;

        GreetingController(String greeting) {
            this.greeting = greeting;
        }

        @GetMapping("/greeting")
        public String greeting() {
            return greeting;
        }
    }

    public static class TestServer extends AbstractServer {
        TestServer(String stopSecret, Class<?> serviceLayerConfig) {
            // "test" is the prefix of the conf file's keys (test.port.http, test.port.stop,
            // test.logs). The requests also expect it as the first segment of every URL path.
            super("Test Server", "test", stopSecret, WebConfig.class, serviceLayerConfig);
        }

        /**
         * Entry point for the child JVM that runCommand starts; the secret falls back to
         * STOP_SECRET when no stopSecret property is set.
         */
        public static void main(String[] args) throws Exception {
            new TestServer(System.getProperty("stopSecret", STOP_SECRET), ServiceConfig.class).run(args);
        }
    }

    @TempDir Path dir;
    private Path conf;
    private int httpPort;

    @BeforeEach
    void writeConf() throws IOException {
        // Each test picks new HTTP and stop ports and writes them, with the log directory, into
        // the conf file. Both the in-process start and the child JVMs read that file.
        httpPort = freePort();
        conf = Files.writeString(dir.resolve("test-server.conf"), "server.httpHost=127.0.0.1\n"
                + "test.port.http=" + httpPort + "\ntest.port.stop=" + freePort() + "\ntest.logs=" + dir.resolve("logs") + "\n");
    }

    @Test
    void startAnswerStatusAndStop() throws Exception {
        // start returns DO_NOT_EXIT and leaves the server serving, so the test goes on against it.
        assertEquals(DO_NOT_EXIT, new TestServer(STOP_SECRET, ServiceConfig.class).start(new ResourcePropertySource("file:" + conf)));
        // The body is the greeting wrapped in JSON quotes.
        assertEquals("\"hello\"", get("/test/greeting").body());
        assertEquals(OK_EXIT_CODE, runCommand(STOP_SECRET, "--status"));

        // A wrong secret gets no answer, so to the caller the server is not running, and it keeps running.
        assertEquals(NOT_RUNNING_EXIT_CODE, runCommand("wrong secret", "--stop"));
        assertEquals(200, get("/test/greeting").statusCode());

        // After a stop with the right secret, status reports not running and the HTTP port refuses
        // connections.
        assertEquals(OK_EXIT_CODE, runCommand(STOP_SECRET, "--stop"));
        assertEquals(NOT_RUNNING_EXIT_CODE, runCommand(STOP_SECRET, "--status"));
        assertThrows(ConnectException.class, () -> get("/test/greeting"));
    }

    @Test
    void failedStartServesCriticalStatus() throws Exception {
        TestServer server = new TestServer(STOP_SECRET, FailingServiceConfig.class);
        // Even when the service layer fails, start returns DO_NOT_EXIT and the server keeps
        // answering, so the finally block has to stop it.
        assertEquals(DO_NOT_EXIT, server.start(new ResourcePropertySource("file:" + conf)));
        try {
            HttpResponse<String> status = get("/test/status");
            assertEquals("{\"status\":\"CRITICAL\",\"message\":\"Cannot start server: no greeting today.\"}", status.body());
            assertEquals(404, get("/test/greeting").statusCode());
            assertEquals(OK_EXIT_CODE, runCommand(STOP_SECRET, "--status"));
        } finally {
            server.stop();
        }
    }

    @Test
    void wrongArgumentsPrintUsage() throws Exception {
        assertEquals(WRONG_USAGE_EXIT_CODE, runCommand(STOP_SECRET, "--restart"));
    }

    private HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Runs TestServer's main in its own JVM, as the server's launcher script would, and returns
     * its exit code.
     */
    private int runCommand(String stopSecret, String command) throws Exception {
        // The child uses the same java binary and class path as this JVM. TieredStopAtLevel=1
        // limits JIT compilation to the first tier, which shortens start-up of a short-lived
        // process.
        List<String> args = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:TieredStopAtLevel=1", "-cp", System.getProperty("java.class.path"), "-DstopSecret=" + stopSecret, TestServer.class.getName(), conf.toString(), command);
        // Output is discarded, so only the exit code carries the result; waitFor blocks until the
        // child ends.
        return new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port. The socket closes on return, which frees the port
        // for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
