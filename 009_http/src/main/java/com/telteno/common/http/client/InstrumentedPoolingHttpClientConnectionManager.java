/*
 * Pooling connection manager that also counts traffic. Each leased connection is recorded with its
 * metrics object under a weak reference tied to a reference queue. Once the garbage collector
 * clears that reference, expungeStaleConnections folds its metrics into running released totals.
 * getHttpClientMetrics returns those totals plus the live connections' current counters. One lock
 * guards the map and the totals.
 */
package com.telteno.common.http.client;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.ConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class InstrumentedPoolingHttpClientConnectionManager extends PoolingHttpClientConnectionManager {

    private final ReferenceQueue<HttpClientConnection> referenceQueue = new ReferenceQueue<>();
    /**
     * WeakReference keys compare by identity, so a fresh reference never matches an existing key;
     * lookups go by value, or by the exact reference polled from the queue.
     */
    private final Map<WeakReference<HttpClientConnection>, HttpConnectionMetrics> metricsForAliveConnections = new HashMap<>();
    private final Object lock = new Object();

    private long releasedTotalBytesRx;
    private long releasedTotalBytesTx;
    /**
     * Running totals from connections already collected and removed from the map, which keeps the
     * summary from losing their traffic.
     */
    private long releasedRequestsCount;

    public InstrumentedPoolingHttpClientConnectionManager(SSLConnectionSocketFactory tlsSocketFactory, int maxConnTotal, int maxConnPerRoute) {
        super(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", tlsSocketFactory)
                .build());
        // Limits of zero or less leave the pool's own defaults in place.
        if (maxConnTotal > 0 ) setMaxTotal(maxConnTotal);
        if (maxConnPerRoute > 0) setDefaultMaxPerRoute(maxConnPerRoute);
    }

    @Override
    public ConnectionRequest requestConnection(HttpRoute route, Object state) {
        ConnectionRequest connectionRequest = super.requestConnection(route, state);
        return new ConnectionRequest() {
            @Override
            public HttpClientConnection get(long timeout, TimeUnit tunit) throws InterruptedException, ExecutionException, ConnectionPoolTimeoutException {
                // Pooled connections can be leased many times, so a connection is only registered
                // when its metrics object is not already a value; this is a linear scan over all
                // tracked connections.
                HttpClientConnection httpClientConnection = connectionRequest.get(timeout, tunit);
                // Registration shares the lock with getHttpClientMetrics so a snapshot never sees
                // the map mid-update.
                synchronized (lock) {
                    if (!metricsForAliveConnections.containsValue(httpClientConnection.getMetrics())) {
                        metricsForAliveConnections.put(new WeakReference<>(httpClientConnection, referenceQueue),
                                httpClientConnection.getMetrics());
                    }
                }
                return httpClientConnection;
            }

            @Override
            public boolean cancel() {
                // Cancellation goes straight to the pool request; nothing was registered yet, so
                // there is nothing to undo.
                return connectionRequest.cancel();
            }
        };
    }

    public HttpClientMetricsSummary getHttpClientMetrics() {
        synchronized (lock) {
            // Collected connections are moved into the released totals first, so their entries are
            // neither lost nor counted twice in this snapshot.
            expungeStaleConnections();
            final HttpClientMetricsSummary summary = new HttpClientMetricsSummary(
                    releasedTotalBytesRx,
                    releasedTotalBytesTx,
                    releasedRequestsCount
            );
            // Live counters are read at this moment, so the summary is a point-in-time snapshot
            // that does not update later.
            metricsForAliveConnections.values().forEach(summary::add);
            return summary;
        }
    }

    // Folds the metrics of garbage-collected connections into the released totals.
    private void expungeStaleConnections() {
        Reference<? extends HttpClientConnection> ref;
        while ((ref = referenceQueue.poll()) != null) {
            // The polled reference is the same object used as the map key, so remove finds it by
            // identity.
            final HttpConnectionMetrics metrics = metricsForAliveConnections.remove(ref);
            // Null means the reference was never registered or was already removed, so it adds
            // nothing.
            if (metrics != null) {
                releasedTotalBytesRx += metrics.getReceivedBytesCount();
                releasedTotalBytesTx += metrics.getSentBytesCount();
                releasedRequestsCount += metrics.getRequestCount();
            }
        }
    }
}
