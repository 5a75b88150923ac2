package com.telteno.common.webapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.inject.Inject;

import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.RequestLogWriter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Web layer of AbstractServer: embedded Jetty serving the server.webLayerConfig class through a
 * Spring MVC DispatcherServlet under /server.contextPath on server.httpPort (on server.httpHost if
 * set, else on all interfaces), with request logs in server.logsDir. A listener on
 * 127.0.0.1:server.stopPort answers the status and stop commands that AbstractServer sends.
 */
@Configuration
public class JettyConfig {
    private static final Logger logger = LoggerFactory.getLogger(JettyConfig.class);

    @Inject Environment environment;
    @Inject ConfigurableApplicationContext applicationContext;

    /**
     * Bound first, so that a second instance with the same settings fails before it opens the
     * HTTP port.
     */
    @Bean(destroyMethod = "close")
    public ServerSocket stopListener() throws IOException {
        String stopSecret = environment.getRequiredProperty("server.stopSecret");
        // Bound to loopback only, so commands can come only from this machine; 50 is the accept
        // backlog.
        ServerSocket serverSocket = new ServerSocket(environment.getRequiredProperty("server.stopPort", Integer.class), 50, InetAddress.getLoopbackAddress());
        // The thread ends when closing this bean makes accept() throw and isClosed() turn true.
        new Thread(() -> answerCommands(serverSocket, stopSecret), "stop-listener").start();
        return serverSocket;
    }

    /**
     * Each connection sends the secret line and the command line; a wrong secret or an unknown
     * command gets no reply. Stop replies first, then closes the context, which closes this socket.
     */
    private void answerCommands(ServerSocket serverSocket, String stopSecret) {
        while (!serverSocket.isClosed()) {
            boolean stop = false;
            try (Socket socket = serverSocket.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
                 Writer out = new OutputStreamWriter(socket.getOutputStream(), UTF_8)) {
                // readLine() gives null at end of stream, which never equals the required,
                // non-null secret.
                if (stopSecret.equals(in.readLine())) {
                    String command = in.readLine();
                    if ("status".equals(command)) {
                        out.write("OK\r\n");
                    } else if ("stop".equals(command)) {
                        out.write("Stopped\r\n");
                        stop = true;
                    }
                }
            } catch (IOException e) {
                // Closing the socket on shutdown makes accept() throw; that is expected and not
                // logged.
                if (!serverSocket.isClosed()) {
                    logger.warn("Cannot answer a command on the stop port", e);
                }
            }
            // The context is closed only after the try block has flushed and closed the reply, so
            // the client reads "Stopped" before this socket goes away.
            if (stop) {
                logger.info("Stopping on request from the stop port");
                applicationContext.close();
            }
        }
    }

    @Bean(destroyMethod = "stop")
    public Server jettyServer() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(environment.getProperty("server.httpHost"));
        connector.setPort(environment.getRequiredProperty("server.httpPort", Integer.class));
        server.addConnector(connector);

        // The web layer is a child of this context, so its controllers can use the service beans.
        AnnotationConfigWebApplicationContext webContext = new AnnotationConfigWebApplicationContext();
        webContext.setParent(applicationContext);
        webContext.setConfigLocation(environment.getRequiredProperty("server.webLayerConfig"));
        ServletHolder dispatcherServlet = new ServletHolder("dispatcher", new DispatcherServlet(webContext));
        // Init order 1 builds the DispatcherServlet and its web context during server.start(), so
        // a broken web layer fails this bean, not the first request.
        dispatcherServlet.setInitOrder(1);
        ServletContextHandler handler = new ServletContextHandler();
        // server.contextPath is given without the leading slash: "api" serves under /api.
        handler.setContextPath("/" + environment.getRequiredProperty("server.contextPath"));
        handler.addServlet(dispatcherServlet, "/");
        server.setHandler(handler);
        server.setErrorHandler(new EmptyBodyErrorHandler());

        String logsDir = environment.getRequiredProperty("server.logsDir");
        Files.createDirectories(Paths.get(logsDir));
        // Jetty replaces yyyy_mm_dd in the file name with the date, giving one request log file
        // per day.
        server.setRequestLog(new CustomRequestLog(new RequestLogWriter(Paths.get(logsDir, "yyyy_mm_dd.request.log").toString()), CustomRequestLog.EXTENDED_NCSA_FORMAT));
        try {
            server.start();
        } catch (Exception e) {
            // Releases whatever start() had already opened; Spring calls no destroy method for a
            // bean whose creation failed.
            server.stop();
            throw e;
        }
        return server;
    }
}
