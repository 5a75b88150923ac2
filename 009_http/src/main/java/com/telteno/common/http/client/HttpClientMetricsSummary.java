/*
 * Mutable running total of bytes received, bytes sent and requests made. A starting total is
 * passed to the constructor and then each connection's metrics are added in turn, as
 * InstrumentedPoolingHttpClientConnectionManager does when it builds a snapshot.
 */
package com.telteno.common.http.client;

import org.apache.http.HttpConnectionMetrics;

public final class HttpClientMetricsSummary {
    private long receivedBytes;
    private long transmittedBytes;
    private long requestCount;

    /**
     * Package-private, so only code in this package can set the starting totals.
     */
    HttpClientMetricsSummary(long receivedBytes, long transmittedBytes, long requestCount) {
        this.receivedBytes = receivedBytes;
        this.transmittedBytes = transmittedBytes;
        this.requestCount = requestCount;
    }

    /**
     * Adds the connection's current counters, so calling it twice with the same metrics counts
     * them twice.
     */
    public void add(HttpConnectionMetrics metrics) {
        receivedBytes += metrics.getReceivedBytesCount();
        transmittedBytes += metrics.getSentBytesCount();
        requestCount += metrics.getRequestCount();
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public long getTransmittedBytes() {
        return transmittedBytes;
    }

    public long getRequestCount() {
        return requestCount;
    }
}
