/*
 * Contract for wrapping an Apache CookieStore, setting a named cookie and returning an optional
 * JSESSIONID cookie.
 */
package com.telteno.common.http.client;

import java.util.Optional;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public interface CookieStoreAdapter {
    void setCookie(String name, String value);
    CookieStore getCookieStore();
    Optional<Cookie> getJSessionId();
}
