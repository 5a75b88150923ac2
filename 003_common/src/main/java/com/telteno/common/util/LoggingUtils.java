/*
 * Helpers around SLF4J and Log4j 2. They time a task and log the elapsed nanoseconds, render maps
 * as space-separated key=value fields with quoting, and switch Log4j to asynchronous loggers
 * through system properties and a replaced context factory. They also attach console appenders to
 * the current Log4j configuration, and forward Log4j's own status messages to an SLF4J logger. The
 * appender helpers act on LogManager.getContext(false) as a core LoggerContext, so they see only
 * the loggers configured at the time of the call.
 */
package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.async.AsyncLoggerContextSelector;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.LevelRangeFilter;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.spi.LoggerContextFactory;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoggingUtils {

    /**
     * Reads the clock only when debug is enabled, and checks that once before running, so the
     * timing and the log call always agree. The elapsed nanoseconds, formatted by
     * StringUtils.formatNumberWithCommas, fill the format's last placeholder.
     */
    public static void doAndLogNanos(Runnable runnable, Logger logger, String messageFormat) {
        boolean debugEnabled = logger.isDebugEnabled();
        long startTime = debugEnabled ? System.nanoTime() : 0;
        runnable.run();
        if (debugEnabled) {
            logger.debug(messageFormat, StringUtils.formatNumberWithCommas(System.nanoTime() - startTime));
        }
    }
    public static void doAndLogNanos(Runnable runnable, Logger logger, String messageFormat, Object arg1) {
        boolean debugEnabled = logger.isDebugEnabled();
        long startTime = debugEnabled ? System.nanoTime() : 0;
        runnable.run();
        if (debugEnabled) {
            logger.debug(messageFormat, arg1, StringUtils.formatNumberWithCommas(System.nanoTime() - startTime));
        }
    }

    /**
     * Joins entries with single spaces in the map's iteration order. For example, {a=1, b=x y}
     * gives: a=1 b="x y".
     */
    public static String formatAsLogFields(Map<?, ?> values) {
        return values.entrySet().stream().map(it -> it.getKey()+"="+quoteForLog(it.getValue())).collect(Collectors.joining(" "));
    }

    /**
     * Quotes a value that is blank or contains a space, double quote, backslash or equals sign. A
     * null value becomes the unquoted text null, and an empty string becomes "".
     */
    public static String quoteForLog(Object value) {
        String str = String.valueOf(value);
        if (org.apache.commons.lang3.StringUtils.isBlank(str) || str.indexOf(' ') != -1 || str.indexOf('"') != -1 || str.indexOf('\\') != -1 || str.indexOf('=') != -1) {
            return '"' + escapeQuotingForLog(str) + '"';
        } else {
            return str;
        }
    }

    /**
     * Backslashes are doubled first, so the backslashes added in front of quotes are not doubled
     * again. For example, a"b\c becomes a\"b\\c.
     */
    public static String escapeQuotingForLog(String str) {
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sets the configuration files as a comma-joined list, along with the async selector, a
     * 2048-slot ring buffer and the Block wait strategy. If the current Log4j factory does not
     * already use the async selector, Log4j is shut down and a new factory with the async selector
     * is installed, reusing the old shutdown callback registry.
     */
    public static void configureAsyncLogging(List<Path> log4jConfigurations) {
        System.setProperty("log4j.configurationFile", log4jConfigurations.stream().map(Path::toString).collect(Collectors.joining(",")));

        System.setProperty("Log4jContextSelector", AsyncLoggerContextSelector.class.getName());
        System.setProperty("AsyncLogger.RingBufferSize", "2048");
        System.setProperty("AsyncLogger.WaitStrategy", "Block");

        LoggerContextFactory factory = LogManager.getFactory();
        if (factory instanceof Log4jContextFactory) {
            Log4jContextFactory contextFactory = (Log4jContextFactory) factory;
            if (!(contextFactory.getSelector() instanceof AsyncLoggerContextSelector)) {
                LogManager.shutdown();
                LogManager.setFactory(new Log4jContextFactory(new AsyncLoggerContextSelector(), contextFactory.getShutdownCallbackRegistry()));
            }
        }
    }

    /**
     * The appender is started before it is attached. It is added at ERROR level to each logger
     * config present now, and loggers configured later do not get it.
     */
    public static void addSystemErrAppenderToEveryLogger() {
        ConsoleAppender appender = ConsoleAppender.newBuilder().setLayout(getPatternLayout()).setTarget(ConsoleAppender.Target.SYSTEM_ERR).setName("SYSTEM_ERR").build();
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();

        config.getLoggers().forEach((name, loggerConfig) ->
                loggerConfig.addAppender(appender, Level.ERROR, null)
        );
    }

    /**
     * getLoggerConfig returns the named config or its nearest configured ancestor. The filter
     * passes the range from WARN to INFO, so with the INFO threshold only INFO and WARN events
     * reach stdout, and ERROR and FATAL are rejected.
     */
    public static void addSystemOutAppender(String loggerName) {
        ConsoleAppender out = ConsoleAppender.newBuilder().setLayout(getPatternLayout()).setTarget(ConsoleAppender.Target.SYSTEM_OUT).setName("SYSTEM_OUT").build();
        out.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        final LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);
        LevelRangeFilter filter;

        filter = LevelRangeFilter.createFilter(Level.WARN, Level.INFO, null, null);
        loggerConfig.addAppender(out, Level.INFO, filter);
    }

    private static PatternLayout getPatternLayout() {
        // Day.month.year timestamp with milliseconds, then level, logger name in brackets, message
        // and line separator.
        return PatternLayout.newBuilder().withPattern("%d{dd.MM.yyyy HH:mm:ss,SSS} %p [%c] - %m%n").build();
    }

    /**
     * Listens at DEBUG and above, and logs each status message at info on the log4jInternalLog
     * logger prefixed by its level. An attached throwable is logged separately at error. close
     * does nothing, and the listener is returned to the caller.
     */
    public static StatusListener initLog4jInternalLogging() {
        Logger log = LoggerFactory.getLogger("log4jInternalLog");
        StatusListener listener = new StatusListener() {
            @Override public void log(StatusData data) {
                log.info("[{}] {}", data.getLevel(), data.getMessage().getFormattedMessage());
                if (data.getThrowable() != null) {
                    log.error("log4j error", data.getThrowable());
                }
            }

            @Override public Level getStatusLevel() {
                return Level.DEBUG;
            }

            @Override public void close() {
            }
        };

        StatusLogger.getLogger().registerListener(listener);

        return listener;
    }
}
