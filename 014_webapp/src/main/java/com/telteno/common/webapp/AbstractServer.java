/*
 * Turns the application launcher into a server tool whose second argument picks one of three
 * commands: start, stop or status. Start builds one context from the service-layer and Jetty
 * configs. If that fails, it retries with only the Jetty config and a failure web layer that
 * reports the startup error, so the process stays up for monitoring. Stop and status create no
 * context; they connect to the running instance's stop port on the local host, send the stop
 * secret and a command, and compare the first reply line. The command field, set by
 * validateArguments or start(PropertySource), selects the branch in run() and must be set before
 * it.
 */
package com.telteno.common.webapp;

import com.telteno.common.db.init.versioning.InvalidDbStateException;
import com.telteno.commons.java.util.version.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map.Entry;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeansException;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.jdbc.CannotGetJdbcConnectionException;

import static com.telteno.common.lang.ThreadUtils.sleepWithoutInterruption;
import static com.telteno.common.util.FCollections.asMap;
import static com.telteno.common.util.FCollections.entry;
import static com.telteno.commons.java.util.version.Build.buildOf;
import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class AbstractServer extends AbstractApplication {
    public static final int CANNOT_STOP_EXIT_CODE = 4;
    public static final int NOT_RUNNING_EXIT_CODE = 5;

    private static final String START_COMMAND = "--start";
    private static final String STOP_COMMAND = "--stop";
    private static final String STATUS_COMMAND = "--status";

    /**
     * Milliseconds stopRemote keeps polling status after the remote side has acknowledged the
     * stop.
     */
    private static final int MAX_STOP_WAITING_TIME = 10000;

    /**
     * Static, so it is captured when the class initializes; the start log therefore reports time
     * since then, which includes config loading as well as context creation.
     */
    private static final long startTime = System.currentTimeMillis();

    private final String appCodeName;
    private final String stopSecret;
    private final Class<?> webLayerConfig;
    private final Class<?> jettyConfig;
    /**
     * Read by run(); a switch on a null String throws NullPointerException, so run() needs this
     * set first.
     */
    private String command;

    protected AbstractServer(String appName,
                             String appCodeName,
                             String stopSecret,
                             Class<?> webLayerConfig,
                             Class<?> serviceLayerConfig) {
        this(appName, appCodeName, stopSecret, webLayerConfig, serviceLayerConfig, JettyConfig.class);
    }

    protected AbstractServer(String appName,
                             String appCodeName,
                             String stopSecret,
                             Class<?> webLayerConfig,
                             Class<?> serviceLayerConfig,
                             Class<?> jettyConfig) {
        super(appName, serviceLayerConfig);
        this.appCodeName = appCodeName;
        this.stopSecret = stopSecret;
        this.webLayerConfig = webLayerConfig;
        this.jettyConfig = jettyConfig;
    }

    @Override
    protected boolean validateArguments(String[] args) {
        // A lone config path means start: ["app.conf"] becomes ["app.conf", "--start"]. Only the
        // local array is replaced, and run(String...) reads just index 0 of the caller's array.
        if (args.length == 1) {
            args = ArrayUtils.add(args, START_COMMAND);
        }
        if (args.length != 2) {
            return false;
        }
        // Stored even when unrecognised; the false result then makes run(String...) print usage
        // and exit before run() reads it.
        command = args[1];
        switch (command) {
            case START_COMMAND:
            case STOP_COMMAND:
            case STATUS_COMMAND:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void printUsage() {
        // Jar and config names derive from the code name, e.g. "shop" gives shop-server.jar and
        // shop-server.conf.
        System.out.println(getAppName() + " " + buildOf(getClass()));
        System.out.println("Usage:");
        System.out.println("  Starting server:");
        System.out.println("      java -jar " + getJarName() + " <path-to-" + getConfigFileName() + ">");
        System.out.println("  Stopping server:");
        System.out.println("      java -jar " + getJarName() + " <path-to-" + getConfigFileName() + "> " + STOP_COMMAND);
        System.out.println("  Checking server status: exit code 0 means server is running, any other - not running");
        System.out.println("      java -jar " + getJarName() + " <path-to-" + getConfigFileName() + "> " + STATUS_COMMAND);
    }

    @Override
    protected int run() {
        // Anything other than start or stop falls to status; validation has already limited the
        // value to the three known commands.
        switch(command) {
            case START_COMMAND:
                return start();
            case STOP_COMMAND:
                return stopRemote();
            default:
                return status();
        }
    }

    /**
     * Programmatic start without argument parsing: it returns DO_NOT_EXIT on success, including
     * the fallback, or CANNOT_START_EXIT_CODE.
     */
    public int start(PropertySource<?> config) {
        command = START_COMMAND;
        return run(config);
    }

    @Override
    protected void fillEnvironment() {
        final ConfigurableEnvironment environment = getEnvironment();
        // Added first, so these server.* keys take precedence over same-named keys from the config
        // file or command line. Port and log values are copied from app-specific keys, e.g. for
        // code name "shop", server.httpPort comes from "shop.port.http"; getProperty gives null
        // for a missing key.
        environment.getPropertySources().addFirst(new MapPropertySource("server", asMap(
                stringObjectEntry("server.stopPort", environment.getProperty(getStopPortSettingName())),
                stringObjectEntry("server.stopSecret", stopSecret),
                stringObjectEntry("server.httpPort", environment.getProperty(getHttpPortSettingName())),
                stringObjectEntry("server.logsDir", environment.getProperty(getLogsDirSettingName())),
                stringObjectEntry("server.webLayerConfig", webLayerConfig.getName()),
                stringObjectEntry("server.contextPath", getAppCodeName()),
                stringObjectEntry("server.name", getAppName()),
                stringObjectEntry("server.build", buildOf(getClass()).toString())
        )));
    }

    /**
     * Fixes the entry's value type to Object so that the mixed values build one map.
     */
    private Entry<String, Object> stringObjectEntry(String key, Object value) {
        return entry(key, value);
    }

    private int start() {
        Build build = buildOf(getClass());
        try {
            createContext(getServiceLayerConfig(), jettyConfig);
            logger.info("{} {} started successfully in {} ms", getAppName(), build, System.currentTimeMillis() - startTime);
            // Inside the try, so an exception from afterStart also triggers the monitoring-only
            // fallback.
            afterStart();
        } catch (Throwable e) {
            logger.error("Cannot start {} {}, trying to start with monitoring only", getAppName(), build, e);
            try {
                // This source goes first, so its server.webLayerConfig overrides the one from
                // fillEnvironment and points at FailedStartupWebConfig, whose constructor reads
                // server.startupErrorMessage.
                getEnvironment().getPropertySources().addFirst(new MapPropertySource("server-start-failure", asMap(
                        stringObjectEntry("server.startupErrorMessage", getErrorMessage(e)),
                        stringObjectEntry("server.webLayerConfig", FailedStartupWebConfig.class.getName())
                )));
                // Only the Jetty config is registered, so no service-layer beans exist in this
                // mode.
                createContext(JettyConfig.class);
                logger.info("{} {} started successfully in monitoring only mode", getAppName(), build);
            } catch (Throwable ex) {
                logger.error("Cannot start {} {} in monitoring only mode too", getAppName(), build, ex);
                return CANNOT_START_EXIT_CODE;
            }
        }
        // Success in either mode keeps the JVM running with the server.
        return DO_NOT_EXIT;
    }

    protected void afterStart() {}

    /**
     * Follows the cause chain while the current exception is a bean, JDBC-connection or
     * database-state exception that has a cause. For example, a BeansException caused by
     * CannotGetJdbcConnectionException caused by an SQLException yields the SQLException's
     * message. Any other type contributes its own message, and null input gives null.
     */
    private String getErrorMessage(Throwable e) {
        if (e == null) {
            return null;
        } else if (e.getCause() != null && shouldUnwrapException(e)) {
            return getErrorMessage(e.getCause());
        } else {
            return e.getMessage();
        }
    }

    private boolean shouldUnwrapException(Throwable e) {
        return e instanceof BeansException || e instanceof CannotGetJdbcConnectionException || e instanceof InvalidDbStateException;
    }

    /**
     * Closes the local context and so runs its onClose; the field is null unless a context was
     * created.
     */
    public void stop() {
        getApplicationContext().close();
    }

    /**
     * Returns NOT_RUNNING_EXIT_CODE if the status probe fails. It returns CANNOT_STOP_EXIT_CODE if
     * stop is not acknowledged or status still answers after MAX_STOP_WAITING_TIME, polled every
     * 100 ms. It returns OK_EXIT_CODE once status stops answering.
     */
    private int stopRemote() {
        if (!isRunning()) {
            return NOT_RUNNING_EXIT_CODE;
        } else if (stopStarted()) {
            long waitingStartTime = System.currentTimeMillis();
            while (isRunning()) {
                if (System.currentTimeMillis() - waitingStartTime >= MAX_STOP_WAITING_TIME) {
                    return CANNOT_STOP_EXIT_CODE;
                }
                sleepWithoutInterruption(100L);
            }
            return OK_EXIT_CODE;
        } else {
            return CANNOT_STOP_EXIT_CODE;
        }
    }

    private boolean stopStarted() {
        return sendCommand("stop", "Stopped");
    }

    private int status() {
        // OK_EXIT_CODE (running) is the exit-code contract documented in printUsage.
        return isRunning() ? OK_EXIT_CODE : NOT_RUNNING_EXIT_CODE;
    }

    private boolean isRunning() {
        return sendCommand("status", "OK");
    }

    /**
     * Connects to the stop port on the loopback address (null host) and writes the secret and
     * command as two CRLF-terminated lines. It succeeds only if the first reply line equals
     * expectedResponse. A refused connection or any IOException gives false, which is how a
     * stopped server shows up. The port is a required property, so a missing setting throws
     * instead.
     */
    private boolean sendCommand(String command, String expectedResponse) {
        int stopPort = getEnvironment().getRequiredProperty(getStopPortSettingName(), Integer.class);
        try (Socket s = new Socket((String) null, stopPort); OutputStream out = s.getOutputStream()) {
            out.write((stopSecret + "\r\n" + command + "\r\n").getBytes());
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
                String response = in.readLine();
                return expectedResponse.equals(response);
            }
        } catch (UnknownHostException e) {
            // Rethrown unchecked, not treated as "not running".
            throw new RuntimeException(e);
        } catch (IOException e) {
            return false;
        }
    }

    protected String getAppCodeName() {
        return appCodeName;
    }

    private String getJarName() {
        return getAppCodeName() + "-server.jar";
    }

    private String getConfigFileName() {
        return getAppCodeName() + "-server.conf";
    }

    /**
     * E.g. "shop" gives "shop.port.stop"; both the local probe and the server.stopPort entry read
     * this key.
     */
    private String getStopPortSettingName() {
        return getAppCodeName() + ".port.stop";
    }

    private String getHttpPortSettingName() {
        return getAppCodeName() + ".port.http";
    }

    private String getLogsDirSettingName() {
        return getAppCodeName() + ".logs";
    }
}
