/*
 * Binds an HttpClient to one target URL, together with the RequestConfig and ConnectionLogger
 * taken from ProxyDependencies, so that get and post send requests to that URL with the
 * proxy-aware config. The shared config is applied to each request just before execution. Any
 * IOException is logged as a connection failure and then rethrown. Success and status logging are
 * not done here; getConnLogger exposes the logger for that.
 */
package com.telteno.common.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Defines params used for the HTTP request, such as RequestConfig and ConnectionLogger.
 */
public final class RequestContext {
    private final HttpClient httpClient;
    private final RequestConfig requestConfig;
    private final ConnectionLogger connLogger;
    private final String targetUrl;

    public RequestContext(HttpClient httpClient, ProxyDependencies proxyDependencies, String targetUrl) {
        this.httpClient = httpClient;
        this.requestConfig = proxyDependencies.getRequestConfig();
        this.connLogger = proxyDependencies.getConnLogger();
        this.targetUrl = targetUrl;
    }

    public ConnectionLogger getConnLogger() {
        return connLogger;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    private HttpResponse execute(HttpRequestBase request) throws IOException {
        try {
            // setConfig replaces any config already on the request, so every call goes out with
            // the proxy settings from ProxyDependencies.
            request.setConfig(requestConfig);
            return httpClient.execute(request);
        } catch (IOException e) {
            connLogger.unableToConnect(targetUrl, e);
            throw e;
        }
    }

    public <R> R execute(HttpRequestBase request, ResponseHandler<R> responseHandler) throws IOException {
        try {
            request.setConfig(requestConfig);
            return httpClient.execute(request, responseHandler);
        } catch (IOException e) {
            // Logs the request's own URI rather than targetUrl, because the request passed in may
            // point somewhere else.
            connLogger.unableToConnect(request.getURI().toString(), e);
            throw e;
        }
    }

    public HttpResponse get() throws IOException {
        return execute(new HttpGet(targetUrl));
    }

    public HttpResponse post() throws IOException {
        return execute(new HttpPost(targetUrl));
    }
}
