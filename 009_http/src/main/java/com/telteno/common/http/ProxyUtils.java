package com.telteno.common.http;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProxyUtils {
  private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

  public static List<ProxySetting> getProxySettings(List<String> proxies) {
    List<ProxySetting> proxySettings = new ArrayList<>();
    for (String proxy : proxies) {
      ProxySetting proxySetting = getProxySetting(proxy, false);
      if (proxySetting != null) {
        proxySettings.add(proxySetting);
      }
    }
    return proxySettings;
  }

  public static ProxySetting getProxySetting(String proxy) {
    AssertUtils.checkParam(proxy != null);
    return getProxySetting(proxy, true);
  }

  /**
   * singleProxyMode sets the failure policy: when true, any exception is wrapped in
   * RuntimeException; when false, the exception is logged and null is returned.
   */
  private static ProxySetting getProxySetting(String proxy, boolean singleProxyMode) {
    try {
      URI proxyUri = new URI(ProxyUtils.addDefaultProtocolToURI(proxy));
      int proxyPort = proxyUri.getPort() == -1 ? ProxySetting.DEFAULT_HTTP_PROXY_PORT : proxyUri.getPort();
      HttpHost proxyHost = new HttpHost(proxyUri.getHost(), proxyPort, proxyUri.getScheme());
      String uri = proxyHost.toURI();

      String username = null, password = null;
      if (!StringUtils.isBlank(proxyUri.getUserInfo())) {
        // The credentials are split at the first colon; if there is no colon, the whole string
        // becomes the username and the password is null.
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyUri.getUserInfo());
        username = credentials.getUserName();
        password = credentials.getPassword();
      }
      return new ProxySetting(uri, username, password);

    } catch (Exception e) {
      if (singleProxyMode) {
        throw new RuntimeException(e);
      }
      logger.error("Failed to create proxy URI object from {}.", proxy, e);
      return null;
    }
  }

  private static String addDefaultProtocolToURI(String proxy) {
    String proxyInLowerCase = StringUtils.toLowerCase(proxy);
    if (!StringUtils.isBlank(proxy) && !proxyInLowerCase.startsWith("http:") && !proxyInLowerCase.startsWith("https:")) {
      return "http://" + proxy;
    }
    return proxy;
  }
}
