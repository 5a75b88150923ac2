/*
 * Immutable holder for a single ProxySetting, set at construction and exposed through one getter.
 */
package com.telteno.common.http;

public class HttpProxyUpdated {
  private final ProxySetting proxySetting;

  public HttpProxyUpdated(ProxySetting proxySetting) {
    this.proxySetting = proxySetting;
  }

  public ProxySetting getProxySetting() {
    return proxySetting;
  }
}
