/*
 * Holds the settings for reaching the update server: its base URL, an HTTP client whose socket
 * timeout is set from a system property, that client's request config, and optional credentials.
 * Instances come only from the two static factories; the one without credentials stores null,
 * which getCredentialsProvider turns into an empty Optional. The timeout is applied to the builder
 * before the client is built, and the request config is then read back from the built client.
 */
package com.telteno.common.guts2.download;

import com.telteno.common.http.client.BasicHttpClientFactory;
import com.telteno.common.lang.IntegerUtils;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.Configurable;
import org.apache.http.impl.client.HttpClientBuilder;

public final class Guts2UpdatesSource {

    /**
     * Both limits are in seconds; getSocketTimeout converts the chosen value to milliseconds.
     */
    private static final int DEFAULT_GUTS2_READ_TIMEOUT_SEC = 10 * 60;
    private static final int MIN_GUTS2_READ_TIMEOUT_SEC = 60;
    private static final String GUTS2_READ_TIMEOUT = "guts2ReadTimeoutSec";

    private final URI updatesUrl;

    private final HttpClient httpClient;
    private final RequestConfig requestConfig;

    private final CredentialsProvider credentialsProvider;

    public static Guts2UpdatesSource updatesSource(URI guts2contentUrl, HttpClientBuilder httpClientBuilder,
                                                   CredentialsProvider credentialsProvider) {
        return new Guts2UpdatesSource(guts2contentUrl, httpClientBuilder, credentialsProvider);
    }

    public static Guts2UpdatesSource updatesSource(URI guts2contentUrl, HttpClientBuilder httpClientBuilder) {
        return new Guts2UpdatesSource(guts2contentUrl, httpClientBuilder, null);
    }

    private Guts2UpdatesSource(URI updatesUrl, HttpClientBuilder httpClientBuilder,
                               CredentialsProvider credentialsProvider) {
        this.updatesUrl = Objects.requireNonNull(updatesUrl);
        this.httpClient = initHttpClient(Objects.requireNonNull(httpClientBuilder));
        this.credentialsProvider = credentialsProvider;
        // Precondition: the client the builder produces must implement Configurable, or this cast
        // throws ClassCastException.
        this.requestConfig = ((Configurable)this.httpClient).getConfig();
    }

    private HttpClient initHttpClient(HttpClientBuilder httpClientBuilder) {
        BasicHttpClientFactory.setSocketTimeout(httpClientBuilder, getSocketTimeout());

        return httpClientBuilder.build();
    }

    /**
     * With the property unset or unparsable the result is 600 s, giving 600000 ms. A value of "30"
     * is raised to the 60 s minimum, giving 60000 ms, and "120" gives 120000 ms.
     */
    private int getSocketTimeout() {
        String guts2Timeout = System.getProperty(GUTS2_READ_TIMEOUT);
        int timeoutSec = (guts2Timeout != null) ? IntegerUtils.parseIntIfValid(guts2Timeout, DEFAULT_GUTS2_READ_TIMEOUT_SEC) : DEFAULT_GUTS2_READ_TIMEOUT_SEC;
        if (timeoutSec < MIN_GUTS2_READ_TIMEOUT_SEC) {
            timeoutSec = MIN_GUTS2_READ_TIMEOUT_SEC;
        }
        return timeoutSec * 1000;
    }

    public String getUpdatesUrl() {
        String url = updatesUrl.toString();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public Optional<CredentialsProvider> getCredentialsProvider() {
        return Optional.ofNullable(credentialsProvider);
    }

}
