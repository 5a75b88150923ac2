/*
 * Maps each server interface to the URL scheme its addresses must use, compared
 * case-insensitively.
 */
package com.telteno.common.server;

public enum ServerInterface {
    ADMIN_INTERFACE("https"),
    HOST_INTERFACE("http");

    private final String scheme;

    ServerInterface(final String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }
}
