package com.telteno.ritool.winapi;

import java.util.Locale;

/**
 * A host seen in the Windows network; host names are compared ignoring case.
 */
public final class WindowsNetworkHost {
    private final String name;

    public WindowsNetworkHost(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WindowsNetworkHost && ((WindowsNetworkHost) obj).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        // Lowercases in a fixed locale so the hash does not depend on the default locale, such as
        // a Turkish one.
        return name.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
