/*
 * Immutable key naming one registry value, usable in hash-based collections because equals and
 * hashCode cover the same three fields.
 */
package com.telteno.ritool.winapi;

import java.util.Objects;

/**
 * Names a registry value by hive, key path (backslash separated) and value name.
 */
public final class RegistryValueId {
    public enum Hive {
        HKEY_CLASSES_ROOT,
        HKEY_CURRENT_USER,
        HKEY_LOCAL_MACHINE,
        HKEY_USERS,
        HKEY_CURRENT_CONFIG,
    }

    private final Hive hive;
    private final String keyPath;
    private final String valueName;

    public RegistryValueId(Hive hive, String keyPath, String valueName) {
        this.hive = hive;
        this.keyPath = keyPath;
        this.valueName = valueName;
    }

    public Hive getHive() {
        return hive;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getValueName() {
        return valueName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RegistryValueId))
            return false;
        RegistryValueId other = (RegistryValueId) obj;
        // Hives compare by identity as enum constants; key path and value name compare
        // case-sensitively, so differently cased paths are different ids.
        return hive == other.hive && keyPath.equals(other.keyPath) && valueName.equals(other.valueName);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal ids always hash alike.
        return Objects.hash(hive, keyPath, valueName);
    }
}
