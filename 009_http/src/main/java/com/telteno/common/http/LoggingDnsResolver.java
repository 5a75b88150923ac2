/*
 * Decorates an Apache HttpClient DnsResolver. Each lookup is forwarded to the wrapped resolver,
 * and the returned addresses are logged at info level before being handed back unchanged.
 */
package com.telteno.common.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.http.conn.DnsResolver;
import org.slf4j.Logger;

/**
 * A DnsResolver which delegates to another DnsResolver, but logs resolved addresses.
 */

public class LoggingDnsResolver implements DnsResolver {
    private final DnsResolver delegate;

    private final Logger logger;

    public LoggingDnsResolver(final DnsResolver delegate, final Logger logger) {
        this.delegate = delegate;
        this.logger = logger;
    }

    @Override
    public InetAddress[] resolve(final String host) throws UnknownHostException {
        // If the delegate throws UnknownHostException, nothing is logged here and the exception
        // propagates to the caller.
        final InetAddress[] addresses = delegate.resolve(host);
        logger.info("'{}' host has been resolved to the following addresses: {}", host, Arrays.asList(addresses));
        return addresses;
    }
}
