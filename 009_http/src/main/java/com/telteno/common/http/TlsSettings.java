/*
 * Computes the TLS provider, the protocol list and the cipher-suite list from system properties,
 * falling back to built-in defaults. For both lists, the default grows with two interoperability
 * flags, each on unless its property is set to something other than true. A property can replace
 * the default list wholesale, and a separate exclusion property removes entries afterwards.
 * Properties are reread on every call, so results reflect the values at call time.
 */
package com.telteno.common.http;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslProvider;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class TlsSettings {

  public static final int TLS_SESSION_CACHE_SIZE = 10000;
  public static final int TLS_SESSION_TIMEOUT = 14400; // seconds

  private static final String CIPHER_SUITES = "TLS_AES_128_GCM_SHA256"
                                            + ",TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"
                                            + ",TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
                                 
                                          + ",TLS_AES_256_GCM_SHA384"
                                          + ",TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384"
                                          + ",TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384";

  /**
   * Each fragment starts with a comma so that it can be concatenated directly onto CIPHER_SUITES.
   */
  private static final String WINDOWS_2012_SERVER_CIPHER_SUITES = ",TLS_RSA_WITH_AES_128_GCM_SHA256"
                                                                + ",TLS_RSA_WITH_AES_256_GCM_SHA384";

  private static final String VISTA_CIPHER_SUITES = ",TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
                                                  + ",TLS_RSA_WITH_AES_128_CBC_SHA"
                                                  + ",TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA"
                                                  + ",TLS_RSA_WITH_AES_256_CBC_SHA";

  public static SslProvider tlsProvider() {
    // The httpsProvider property must exactly name an SslProvider constant, otherwise valueOf
    // throws IllegalArgumentException; when the property is unset, Netty's default server provider
    // is used.
    return SslProvider.valueOf(System.getProperty("httpsProvider", SslContext.defaultServerProvider().name()));
  }

  public static List<String> enabledCipherSuites() {
    String cipherSuitesDefault = CIPHER_SUITES;
    if (enableWindowsServer2012Interoperability()) {
      cipherSuitesDefault += WINDOWS_2012_SERVER_CIPHER_SUITES;
    }
    if (enableVistaInteroperability()) {
      cipherSuitesDefault += VISTA_CIPHER_SUITES;
    }
    // With both flags at their default of true, the list holds the six base suites, then the two
    // RSA GCM suites, then the four CBC suites. If httpsCipherSuites is set, the flags are ignored
    // entirely.
    List<String> cipherSuites = FCollections.modifiableListCopy(StringUtils.parseCommaSeparatedValuesAsList(System.getProperty("httpsCipherSuites", cipherSuitesDefault)));
    List<String> excludedCipherSuites = StringUtils.parseCommaSeparatedValuesAsList(System.getProperty("httpsExcludedCipherSuites", ""));
    // Exclusions are applied after any override, so they also filter a custom httpsCipherSuites
    // list.
    cipherSuites.removeAll(excludedCipherSuites);
    return cipherSuites;
  }

  // The enabled cipher suites followed by the TLS_EMPTY_RENEGOTIATION_INFO_SCSV signalling suite.
  public static String[] jsseEnabledCipherSuites() {
    return Stream.concat(enabledCipherSuites().stream(), Stream.of("TLS_EMPTY_RENEGOTIATION_INFO_SCSV"))
                 .toArray(String[]::new);
  }

  public static String[] enabledProtocols() {
    String protocolsDefault = "TLSv1.3,TLSv1.2";
    if (enableVistaInteroperability()) {
      protocolsDefault += ",TLSv1,TLSv1.1";
    }
    // The ordered set keeps the given order and drops duplicates; with the default flags it yields
    // TLSv1.3, TLSv1.2, TLSv1, TLSv1.1.
    Set<String> protocols = StringUtils.parseCommaSeparatedValuesAsOrderedSet(System.getProperty("httpsProtocols", protocolsDefault));
    List<String> excludedProtocols = StringUtils.parseCommaSeparatedValuesAsList(System.getProperty("httpsExcludedProtocols", ""));
    protocols.removeAll(excludedProtocols);
    return protocols.toArray(new String[0]);
  }

  private static boolean enableWindowsServer2012Interoperability() {
    return Boolean.parseBoolean(System.getProperty("enableWindowsServer2012Interoperability", "true"));
  }

  private static boolean enableVistaInteroperability() {
    return Boolean.parseBoolean(System.getProperty("enableVistaInteroperability", "true"));
  }

}
