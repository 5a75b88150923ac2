package com.telteno.common.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS sockets that trust the certificates of the JVM's trust store (javax.net.ssl.trustStore when
 * set, else the JRE's cacerts).
 */
public final class TrustStoreSocketFactory {

    private TrustStoreSocketFactory() {
    }

    /**
     * Builds a new context on every call.
     */
    public static SSLSocketFactory getDefault() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory load the JVM's default trust store.
        trustManagerFactory.init((KeyStore) null);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is offered; a null random uses the default
        // source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
