/*
 * Pairs a registry value's id with the string read for it; both are kept exactly as passed,
 * without checks.
 */
package com.telteno.ritool.winapi;

/**
 * A registry value read from a host.
 */
public final class RegistryValue {
    private final RegistryValueId id;
    private final String value;

    public RegistryValue(RegistryValueId id, String value) {
        this.id = id;
        this.value = value;
    }

    public RegistryValueId getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
