package com.telteno.common.http;

import com.telteno.common.http.client.ApacheHttpClientFactory;

import java.util.Objects;
import java.util.Optional;

import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.slf4j.Logger;

/**
 * A convenience class encapsulating an Apache Http Client's RequestConfig and a ConnectionLogger.
 */

public final class ProxyDependencies {
    private final RequestConfig requestConfig;
    private final ConnectionLogger connLogger;

    /**
     * Proxy credentials are registered only when a proxy with a non-null username and a
     * credentials provider are both present. Without a proxy, the direct logger is used.
     */
    public static ProxyDependencies createProxyDependencies(Optional<ProxySetting> proxySetting, RequestConfig requestConfig, Optional<CredentialsProvider> credentialsProvider, Logger logger) {
        proxySetting
            .filter(http -> Objects.nonNull(http.getUsername()))
            .ifPresent(http -> credentialsProvider.ifPresent(provider -> ApacheHttpClientFactory.setCredentials(provider, http.getUri(), http.getUsername(), http.getPassword())));
        return new ProxyDependencies(proxySetting.orElse(null), requestConfig, proxySetting.map(http -> ConnectionLogger.proxied(logger, http)).orElse(ConnectionLogger.direct(logger)));
    }

    /**
     * proxySetting may be null, meaning no proxy; the given requestConfig is copied, never
     * changed.
     */
    public ProxyDependencies(final ProxySetting proxySetting, final RequestConfig requestConfig, final ConnectionLogger connLogger) {
        this.requestConfig = useProxyIfDefined(requestConfig, proxySetting);
        this.connLogger = connLogger;
    }

    /**
     * Copies the request configuration and, if a proxy setting is provided,
     * enables proxy access in the copy.
     *
     * @param requestConfig  the request configuration,
     * @param httpProxy a static proxy, or null.
     * @return a copy of the request configuration, with proxy access enabled if an HTTP proxy setting was provided.
     */
    private RequestConfig useProxyIfDefined(final RequestConfig requestConfig, final ProxySetting httpProxy) {
        // Copying keeps the caller's config untouched, so one base config can serve both proxied
        // and direct requests.
        RequestConfig.Builder builder = RequestConfig.copy(requestConfig);
        if (httpProxy != null) {
            builder = ApacheHttpClientFactory.setProxy(builder, httpProxy);
        }
        return builder.build();
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public ConnectionLogger getConnLogger() {
        return connLogger;
    }
}
