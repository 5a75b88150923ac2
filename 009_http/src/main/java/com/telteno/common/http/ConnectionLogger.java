/*
 * Wraps an SLF4J logger with a fixed suffix describing the connection route, chosen once by one of
 * two factory methods, so each message about a URL ends with either "without a proxy" or the
 * proxy's URI. Successful connections are logged at info level, while unexpected statuses and
 * connection failures are logged at warn.
 */
package com.telteno.common.http;

import org.apache.http.StatusLine;
import org.slf4j.Logger;

/**
 * A utility class for logging connection outcomes, noting whether a proxy was used.
 */
public class ConnectionLogger {

    public static ConnectionLogger direct(final Logger logger) {
        return new ConnectionLogger(logger, "without a proxy");
    }

    public static ConnectionLogger proxied(final Logger logger, final ProxySetting proxy) {
        return new ConnectionLogger(logger, "using a proxy=\"" + proxy.getUri() + "\"");
    }

    /**
     * Private so that instances come only from direct or proxied; the suffix is built once here
     * and is appended last in every message.
     */
    private ConnectionLogger(final Logger logger, final String proxyString) {
        this.logger = logger;
        this.proxyString = proxyString;
    }

    protected final Logger logger;
    protected final String proxyString;

    public void connectedSuccessfully(final String url) {
        logger.info("Connected to url=\"{}\" successfully {}", url, proxyString);
    }

    public void resourceNotModified(final String url) {
        logger.info("Connected to url=\"{}\" successfully {}. Resource was not modified.", url, proxyString);
    }

    /**
     * Logs both the numeric code and the server's reason phrase, so a 503 reply with that phrase
     * appears as status="503 Service Unavailable".
     */
    public void badResponseCode(final String url, final StatusLine status) {
        logger.warn("Unexpected status=\"{} {}\" when connecting to url=\"{}\" {}",
                    status.getStatusCode(), status.getReasonPhrase(), url, proxyString);
    }

    public void unableToConnect(final String url, final Exception ex) {
        // The exception is passed to the logger so that its stack trace is logged as well.
        final String message = String.format("Cannot connect to url=\"%s\" %s", url, proxyString);
        logger.warn(message, ex);
    }
}
