/*
 * Normalises URIs and extracts parts from URL strings. Scheme normalisation lowercases the scheme,
 * treats a missing scheme as http, and maps vhttps to https. Ports fall back to 80, 443 or 21 by
 * scheme, and any other scheme with no explicit port throws IllegalArgumentException.
 */
package com.telteno.common.http;

import com.telteno.common.lang.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class UriUtils {

    public static URI normalizeUri(final URI uri) {
        try {
            return new URI(normalizeScheme(uri), uri.getUserInfo(), StringUtils.toLowerCase(uri.getHost()), getPort(uri),
                           uri.getPath(), uri.getQuery(), null);
        } catch (URISyntaxException e) {
            return uri;
        }
    }

    public static int getPort(final URI uri) {
        return normalizePort(normalizeScheme(uri), uri.getPort());
    }

    public static URI getServer(URI uri) {
        try {
            // Unlike normalizeUri, this keeps the original host case and port (including -1) and
            // drops user info, path and query.
            return new URI(normalizeScheme(uri), null, uri.getHost(), uri.getPort(), null, null, null);
        } catch (URISyntaxException e) {
            return uri;
        }
    }

    private static int getDefaultPort(final String scheme) {
        switch(StringUtils.toLowerCase(scheme)) {
        case "http":
            return 80;
        case "https":
            return 443;
        case "ftp":
            return 21;
        default:
            throw new IllegalArgumentException("Unknown scheme=\"" + scheme + "\"");
        }
    }

    public static int normalizePort(final String schema, final int port) {
        return port > 0 ? port : getDefaultPort(schema);
    }

    private static String normalizeScheme(final URI uri) {
        String scheme = StringUtils.toLowerCase(uri.getScheme());
        if (scheme == null) {
            scheme = "http";
        } else if (scheme.equalsIgnoreCase("vhttps")) {
            scheme = "https";
        }
        return scheme;
    }

    public static String getUrlWithoutSchema(final String uri) {
        int startPos = uri.indexOf("://");
        startPos = startPos < 0 ? 0 : startPos + 3;
        return uri.substring(startPos);
    }

    public static String getHostFromUrl(final String uri) {
        String withoutSchema = getUrlWithoutSchema(uri);
        int endPos = Math.min(indexOfOrDefault(withoutSchema, "/", withoutSchema.length()),
                              indexOfOrDefault(withoutSchema, "[^:]:\\d", withoutSchema.length()-1) + 1);
        return withoutSchema.substring(0, endPos);
    }

    private static int indexOfOrDefault(String str, String pattern, int def) {
        int index = StringUtils.indexOfRegex(str, pattern);
        return index < 0 ? def : index;
    }
}
