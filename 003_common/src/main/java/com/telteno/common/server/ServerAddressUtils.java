/*
 * Validates, builds and splits server addresses. Validation parses with java.net.URI and requires
 * the scheme of the given ServerInterface, a host, a port of 1-65535 or none, and no query or
 * fragment. Underscores, which URI does not accept in host names, can be tolerated by swapping
 * them for 'x' before checking. Composing and extracting add or remove IPv6 brackets, and
 * extraction defaults to port 80.
 */
package com.telteno.common.server;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public abstract class ServerAddressUtils {
    private static final Pattern URL_WITH_PORT_PATTERN = Pattern.compile("\\s*http://(.*):(\\d*)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern URL_WITHOUT_PORT_PATTERN = Pattern.compile("\\s*http://(.*)\\s*", Pattern.CASE_INSENSITIVE);

    public static boolean isPmsAddressValid(final String pmsAddress, final ServerInterface serverInterface) {
        return isPmsAddressValid(pmsAddress, serverInterface, false);
    }

    public static boolean isPmsAddressValid(final String pmsAddress, final ServerInterface serverInterface,
                                            final boolean allowUnderscoresInHostname) {
        Objects.requireNonNull(pmsAddress);
        Objects.requireNonNull(serverInterface);

        try {
            URI uri = new URI(pmsAddress);
            // With an underscore in the host, URI still parses but getHost returns null, which
            // triggers the rewrite used only for these checks.
            if (allowUnderscoresInHostname && hostIsNotParsed(uri)) {
                uri = fixUriToAllowUnderscoresInHostname(uri);
            }

            final int port = uri.getPort();
            return serverInterface.getScheme().equalsIgnoreCase(uri.getScheme()) &&
                    !StringUtils.isBlank(uri.getHost()) &&
                    (port == -1 || port > 0 && port <= 65535) &&
                    StringUtils.isBlank(uri.getQuery()) &&
                    StringUtils.isBlank(uri.getFragment());
        } catch (final URISyntaxException e) {
            return false;
        }
    }

    public static boolean isPmsHostNameValid(final String pmsAddress, final boolean allowUnderscoresInHostname) {
        Objects.requireNonNull(pmsAddress);

        boolean valid = isHostNameValid(pmsAddress);

        if (!valid && allowUnderscoresInHostname) {
            // Retries with underscores replaced, so "my_host" is checked as "myxhost".
            valid = isHostNameValid(pmsAddress.replace("_", "x"));
        }

        return valid;
    }

    private static boolean isHostNameValid(final String hostName) {
        boolean valid;
        try {
            // Valid only when URI reports the host unchanged, so any text it rewrites or cannot
            // parse as a host fails.
            final URI uri = new URI("http", hostName, null, null);
            // Ipv6 address gets parsed into one with brackets
            valid = uri.getHost() != null && (uri.getHost().equals(hostName) ||
                    (uri.getHost().equals("[" + hostName + "]")));
        } catch (final URISyntaxException e) {
            valid = false;
        }
        return valid;
    }

    public static String composeServerAddress(final String hostName, final String port, final boolean allowUnderscoresInHostname) {
        AssertUtils.checkParam(isPmsHostNameValid(hostName, allowUnderscoresInHostname));
        AssertUtils.checkParam(isPortValid(port));

        try {
            return new URI("http", null, hostName, Integer.parseInt(port), null, null, null).toString();
        } catch (final URISyntaxException e) {
            return "http://" + hostName + ":" + port;
        }
    }

    private static boolean hostIsNotParsed(final URI uri) {
        return uri.getHost() == null;
    }

    private static URI fixUriToAllowUnderscoresInHostname(final URI uri) throws URISyntaxException {
        final String authority = uri.getAuthority();
        final String authorityWithoutUnderscores = authority != null ? authority.replace('_', 'x') : null;
        // Only the authority changes, and the scheme, path, query and fragment carry over so the
        // remaining checks see them.
        return new URI(uri.getScheme(), authorityWithoutUnderscores, uri.getPath(), uri.getQuery(), uri.getFragment());
    }

    public static boolean isPortValid(final String portValue) {
        try {
            final int port = Integer.parseInt(portValue);
            // "0", "70000" and "" all fail, and a null or non-numeric value throws
            // NumberFormatException and also fails.
            if (port <= 0 || port > 65535) {
                return false;
            }

        } catch (final NumberFormatException e) {
            return false;
        }

        return true;
    }

    public static String stripSchema(final String hostName) {
        final int pos = hostName.indexOf("://");
        return pos >= 0 ? hostName.substring(pos + 3) : hostName;
    }

    public static Pair<String, String> extractHostAndPort(final String value) {
        if (value == null) {
            return Pair.of("", "80");
        }

        final Matcher matcherWithPort = URL_WITH_PORT_PATTERN.matcher(value);
        final Matcher matcherWithoutPort = URL_WITHOUT_PORT_PATTERN.matcher(value);

        // The with-port pattern is tried first because the other pattern also matches and would
        // leave ":port" inside the host.
        if (matcherWithPort.matches()) {
            return Pair.of(removeIpv6Brackets(matcherWithPort.group(1)), matcherWithPort.group(2));
        } else if (matcherWithoutPort.matches()) {
            return Pair.of(removeIpv6Brackets(matcherWithoutPort.group(1)), "80");
        } else {
            return Pair.of("", "80");
        }
    }

    private static String removeIpv6Brackets(final String hostName) {
        // "[::1]" becomes "::1", and anything not wrapped on both sides is unchanged.
        return hostName.startsWith("[") && hostName.endsWith("]") ? hostName.substring(1, hostName.length() - 1) : hostName;
    }

    public static String composeUrl(final String hostname, final String port) {
        return "http://" + prepareHostName(hostname) + ":" + port;
    }

    private static String prepareHostName(final String hostName) {
        return wrapIfIpv6(stripSchema(hostName.trim()));
    }

    public static String wrapIfIpv6(final String hostName) {
        // Any colon marks an IPv6 host. "::1" becomes "[::1]", while "[::1]" and "pms" are
        // unchanged.
        return hostName.contains(":") && ((!hostName.startsWith("[") || !hostName.endsWith("]")))?
                "[" + hostName + "]"
                : hostName;
    }
}
