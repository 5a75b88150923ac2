/*
 * Static helpers that build and adjust Apache HttpClientBuilder and RequestConfig.Builder objects:
 * pooled clients with a TLS socket factory and 40-connection caps, proxy routing with optional
 * credentials, custom trust, DNS lookup logging and an Accept-Language default header. New
 * builders start from commonHttpClient in BasicHttpClientFactory. The setters change the builder
 * they are given and return it, so calls chain. Later calls overwrite earlier ones on the same
 * builder setting, so the last SSL socket factory, credentials provider or default headers set is
 * the one used.
 */
package com.telteno.common.http.client;

import com.telteno.common.http.LoggingDnsResolver;
import com.telteno.common.http.ProxySetting;
import com.telteno.common.http.TlsSocketFactory;
import com.telteno.common.lang.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.stream.Stream;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;

final public class ApacheHttpClientFactory extends BasicHttpClientFactory {

    public static HttpClientBuilder createTrustAllHttpClient(ProxySetting proxySetting) {
        // The fresh trust-all pooled builder then gets the proxy route and any proxy credentials.
        return setProxy(createTrustAllHttpClient(), proxySetting);
    }

    /**
     * Always installs a new credentials provider, so any provider set on the builder earlier is
     * replaced even when the proxy has no username.
     */
    public static HttpClientBuilder setProxy(HttpClientBuilder builder, ProxySetting proxySetting) {
        CredentialsProvider credsProvider = new BasicCredentialsProvider();

        // Credentials are only added when a username exists, and they are scoped to the proxy's
        // host and port, not to the target servers.
        if (proxySetting.getUsername() != null) {
            setCredentials(credsProvider, proxySetting.getUri(), proxySetting.getUsername(), proxySetting.getPassword());
        }

        return builder
                .setDefaultCredentialsProvider(credsProvider)
                .setProxy(createHttpHost(proxySetting.getUri()));
    }

    public static CredentialsProvider credentialsProvider() {
        return new BasicCredentialsProvider();
    }

    public static HttpClientBuilder createTrustAllHttpClient() {
        return createPoolingHttpClient(TlsSocketFactory.getTrustEveryoneTlsSocketFactory());
    }

    /**
     * A null proxySetting passes null to the request config builder, so the proxy is cleared for
     * that request config.
     */
    public static RequestConfig.Builder setProxy(RequestConfig.Builder builder, ProxySetting proxySetting) {
        return builder.setProxy(proxySetting != null ?
                createHttpHost(proxySetting.getUri()) :
                null);
    }

    public static HttpHost createHttpHost(String proxyUri) {
        URI proxy;
        try {
            proxy = new URI(proxyUri);
        } catch (URISyntaxException e) {
            // A malformed URI is rethrown unchecked, so callers need no checked handling.
            throw new RuntimeException(e);
        }

        return new HttpHost(proxy.getHost(),
                proxy.getPort(),
                proxy.getScheme());
    }

    public static HttpClientBuilder createHttpClient(HttpClientConnectionManager clientConnectionManager) {
        return commonHttpClient().setConnectionManager(clientConnectionManager);
    }

    /**
     * Uses the same 40 total and 40 per-route limits as createPoolingHttpClient, so one route can
     * use the whole pool.
     */
    public static InstrumentedPoolingHttpClientConnectionManager createInstrumentedConnectionManager() {
        return new InstrumentedPoolingHttpClientConnectionManager(
                TlsSocketFactory.getTrustStoreTlsSocketFactory(),
                40,
                40
        );
    }

    public static HttpClientBuilder createPoolingHttpClient() {
        return createPoolingHttpClient(TlsSocketFactory.getTrustStoreTlsSocketFactory());
    }

    public static HttpClientBuilder createPoolingHttpClient(TlsSocketFactory tlsSocketFactory) {
        return commonHttpClient()
                .setSSLSocketFactory(tlsSocketFactory)
                .setMaxConnTotal(40)
                .setMaxConnPerRoute(40);
    }

    /**
     * When trustAll is false the builder comes back unchanged and keeps any earlier SSL socket
     * factory.
     */
    public static HttpClientBuilder setTrustAll(HttpClientBuilder builder, boolean trustAll) {
        if (trustAll) {
            builder.setSSLSocketFactory(TlsSocketFactory.getTrustEveryoneTlsSocketFactory());
        }
        return builder;
    }

    public static HttpClientBuilder setCustomTrustStrategyAndHostnameVerifier(HttpClientBuilder builder, TrustStrategy trustStrategy, HostnameVerifier hostnameVerifier) {
        return builder.setSSLSocketFactory(
                TlsSocketFactory.createWithCustomTrustStrategyAndHostnameVerifier(trustStrategy, hostnameVerifier));
    }

    public static HttpClientBuilder setDnsResolutionLogger(HttpClientBuilder builder, Logger dnsResolutionLogger) {
        return builder.setDnsResolver(new LoggingDnsResolver(new SystemDefaultDnsResolver(), dnsResolutionLogger));
    }

    /**
     * setDefaultHeaders replaces the builder's whole default header list, so earlier default
     * headers are lost; when no locale yields a tag, the builder is left untouched.
     */
    public static HttpClientBuilder setLocale(HttpClientBuilder builder, Locale... locales) {
        String acceptedLanguages = composeAcceptedLanguages(locales);

        if (acceptedLanguages.length() > 0) {
            builder.setDefaultHeaders(Collections.singletonList(new BasicHeader("Accept-Language", acceptedLanguages)));
        }

        return builder;
    }

    /**
     * Joins tags in the order given, with no quality weights; for example Locale.US and
     * Locale.FRENCH give "en-US, fr", and no locales give an empty string.
     */
    public static String composeAcceptedLanguages(Locale... locales) {
        StringBuilder sb = new StringBuilder();

        Stream.of(locales).forEach(locale -> {
            String languageTag = getLanguageTag(locale);

            if (languageTag != null) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(languageTag);
            }
        });

        return sb.toString();
    }

    /**
     * Returns null for a locale with a blank language, which tells composeAcceptedLanguages to
     * skip it; the country is added only when it is not blank.
     */
    private static String getLanguageTag(Locale locale) {
        if (!StringUtils.isBlank(locale.getLanguage())) {
            String languageTag = locale.getLanguage();

            if (!StringUtils.isBlank(locale.getCountry())) {
                languageTag += "-" + locale.getCountry();
            }

            return languageTag;
        }

        return null;
    }

    /**
     * Parsing uses java.net.URL, so the string needs a scheme URL understands, such as http or
     * https, or a RuntimeException is thrown; a URL without a port gives -1, which AuthScope takes
     * as any port.
     */
    public static CredentialsProvider setCredentials(CredentialsProvider credsProvider, String serverUrlString, String userName, String password) {
        try {
            URL serverUrl = new URL(serverUrlString);
            AuthScope authScope = new AuthScope(serverUrl.getHost(), serverUrl.getPort());
            credsProvider.setCredentials(authScope, new UsernamePasswordCredentials(userName, password));
            return credsProvider;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
