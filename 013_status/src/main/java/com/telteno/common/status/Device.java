/*
 * Exposes a device's numeric id, identity and alias to status updaters.
 */
package com.telteno.common.status;

public interface Device {

    long getId();

    String getIdentity();

    String getAlias();
}
