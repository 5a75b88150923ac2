/*
 * Extends Apache's SSLConnectionSocketFactory so that each socket it prepares gets an explicit
 * protocol and cipher-suite list. The lists are read from TlsSettings when the instance is built
 * and can be replaced through fluent setters. The static factories differ only in trust and
 * hostname checks: the default trust store, the same store with a caller's verifier, a trust
 * strategy that accepts every chain with no hostname check, or a caller's strategy and verifier.
 * Each factory turns any construction exception into IllegalStateException.
 */
package com.telteno.common.http;

import com.telteno.common.security.TrustStoreSocketFactory;

import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Enables TLS protocol and cipher suite configuration
 */
public class TlsSocketFactory extends SSLConnectionSocketFactory {

  public static TlsSocketFactory getTrustStoreTlsSocketFactory() {
    try {
      return new TlsSocketFactory(TrustStoreSocketFactory.getDefault(), getDefaultHostnameVerifier());
    } catch (Exception e) {
      throw new IllegalStateException("Failure initializing default SSL context", e);
    }
  }

  public static TlsSocketFactory getTrustStoreTlsSocketFactory(HostnameVerifier hostnameVerifier) {
    try {
      return new TlsSocketFactory(TrustStoreSocketFactory.getDefault(), hostnameVerifier);
    } catch (Exception e) {
      throw new IllegalStateException("Failure initializing default SSL context", e);
    }
  }

  public static TlsSocketFactory getTrustEveryoneTlsSocketFactory() {
    try {
      SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial((chain, authType) -> true).build();
      return new TlsSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
    } catch (Exception e) {
      throw new IllegalStateException("Failure initializing default SSL context", e);
    }
  }

  public static TlsSocketFactory createWithCustomTrustStrategyAndHostnameVerifier(TrustStrategy trustStrategy, HostnameVerifier hostnameVerifier) {
    Objects.requireNonNull(trustStrategy);
    Objects.requireNonNull(hostnameVerifier);
    try {
      SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(trustStrategy).build();
      return new TlsSocketFactory(sslContext, hostnameVerifier);
    } catch (Exception e) {
      throw new IllegalStateException("Failure initializing default SSL context", e);
    }
  }

  /**
   * Field initializers run after the superclass constructor, so system properties are read once
   * per instance; later property changes do not affect an existing factory.
   */
  private String[] enabledProtocols = TlsSettings.enabledProtocols();

  private String[] enabledCipherSuites = TlsSettings.jsseEnabledCipherSuites();

  private TlsSocketFactory(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
    super(sslSocketFactory, hostnameVerifier);
  }

  private TlsSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
    super(sslContext, hostnameVerifier);
  }

  @Override
  protected void prepareSocket(SSLSocket socket) {
    // These lists replace the socket's own defaults; a setter called afterwards affects only
    // sockets prepared after that call.
    socket.setEnabledProtocols(enabledProtocols);
    socket.setEnabledCipherSuites(enabledCipherSuites);
  }

  /**
   * The array is stored as passed, without validation; if it names a protocol the JSSE provider
   * does not support, the socket's setEnabledProtocols throws IllegalArgumentException.
   */
  public TlsSocketFactory setEnabledProtocols(String... enabledProtocols) {
    this.enabledProtocols = enabledProtocols;
    return this;
  }

  public TlsSocketFactory setEnabledCipherSuites(String... enabledCipherSuites) {
    this.enabledCipherSuites = enabledCipherSuites;
    return this;
  }

}
