/*
 * Classifies an address string as empty, valid or invalid by parsing it as the authority of a URI
 * under a stub scheme. The two public checks differ only in the port rule they pass to
 * checkAddress.
 */
package com.telteno.common.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class HostPortAddressUtils {

    private static final String STUB_SCHEME = "stub";


    private HostPortAddressUtils() {
    }


    public static CheckStatus checkHostPortAddress(String addressString) {
        // A port from 1 to 65535 is required; "host" alone yields port -1 and is invalid.
        return checkAddress(addressString, port -> port > 0 && port <= 65535);
    }


    public static CheckStatus checkHostAddress(String addressString) {
        // Same range, but a missing port, reported as -1, is also accepted.
        return checkAddress(addressString, port -> port == -1 || port > 0 && port <= 65535);
    }


    private static CheckStatus checkAddress(String addressString, Function<Integer, Boolean> portConstraint) {
        final CheckStatus status;
        if (StringUtils.isBlank(addressString)) {
            status = CheckStatus.EMPTY;
        } else {
            boolean valid;
            try {
                final URI uri = getServerUri(addressString);
                // Anything beyond host and port, such as the path in "host/x", user info or a
                // query, makes the address invalid. The host is blank when the URI cannot read the
                // authority as a server, which also fails.
                valid = STUB_SCHEME.equals(uri.getScheme())
                        && StringUtils.isBlank(uri.getRawFragment())
                        && StringUtils.isBlank(uri.getRawUserInfo())
                        && StringUtils.isBlank(uri.getRawQuery())
                        && StringUtils.isBlank(uri.getRawPath())
                        && !StringUtils.isBlank(uri.getHost())
                        && portConstraint.apply(uri.getPort());
            } catch (URISyntaxException e) {
                valid = false;
            }
            if (valid) {
                status = CheckStatus.VALID;
            } else {
                status = CheckStatus.INVALID;
            }
        }
        return status;
    }


    /**
     * Parses the address as the authority part of a URI with a stub scheme.
     *
     * @throws URISyntaxException if the address cannot be parsed.
     */
    public static URI getServerUri(String addressString) throws URISyntaxException {
        return new URI(STUB_SCHEME + "://" + addressString.trim());
    }


    public enum CheckStatus {
        EMPTY,
        VALID,
        INVALID
    }

}
