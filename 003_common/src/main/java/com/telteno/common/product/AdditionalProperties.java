/*
 * Holds string keys naming a host interface address and its HTTP and HTTPS port settings.
 */
package com.telteno.common.product;

public final class AdditionalProperties {
    public static final String PMS_HOST_ADDRESS = "pms.hostInterfaceAddress";

    public static final String PMS_HTTP_PORT = "pms.hostInterfaceHttpPort";

    public static final String PMS_HTTPS_PORT = "pms.hostInterfaceHttpsPort";

    private AdditionalProperties() {}
}
