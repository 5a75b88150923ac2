/*
 * Shared base configuration for every client builder in this package: redirects are off, automatic
 * retries are off, Basic and Digest use UTF-8 and NTLM, SPNEGO and Kerberos are registered.
 * Requests get a 5 second connect timeout, a 45 second default socket timeout and no Expect:
 * 100-continue.
 */
package com.telteno.common.http.client;

import java.nio.charset.StandardCharsets;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;

public abstract class BasicHttpClientFactory {

    private static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = 45000;
    private static final int DEFAULT_CONNECTION_TIMEOUT_MILLISECONDS = 5000;

    /**
     * Package-private, so subclasses and helpers in this package reach it but outside callers go
     * through the public factory methods.
     */
    static HttpClientBuilder commonHttpClient() {
        Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create()
                .register(AuthSchemes.BASIC, new BasicSchemeFactory(StandardCharsets.UTF_8))
                .register(AuthSchemes.DIGEST, new DigestSchemeFactory(StandardCharsets.UTF_8))
                .register(AuthSchemes.NTLM, new NTLMSchemeFactory())
                .register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory())
                .register(AuthSchemes.KERBEROS, new KerberosSchemeFactory())
                .build();

        return HttpClientBuilder
                .create()
                .disableRedirectHandling()
                .setRetryHandler(new DefaultHttpRequestRetryHandler(0, false))
                .setDefaultAuthSchemeRegistry(authSchemeRegistry)
                .setDefaultRequestConfig(commonRequestConfig().build());
    }

    /**
     * Replaces the builder's whole default request config; the connect timeout goes back to 5000
     * ms and expect-continue stays off, only the socket timeout changes.
     */
    public static HttpClientBuilder setSocketTimeout(HttpClientBuilder builder, int socketTimeout) {
        return builder.setDefaultRequestConfig(requestConfig(socketTimeout).build());
    }

    private static RequestConfig.Builder commonRequestConfig() {
        return requestConfig(DEFAULT_READ_TIMEOUT_MILLISECONDS);
    }

    private static RequestConfig.Builder requestConfig(int socketTimeout) {
        return RequestConfig.custom()
                .setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT_MILLISECONDS)
                .setSocketTimeout(socketTimeout)
                .setExpectContinueEnabled(false);
    }
}
