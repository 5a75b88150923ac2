package com.telteno.ritool.winapi;

import java.util.List;

/**
 * A domain of the Windows network; domains are equal when their names are.
 */
public abstract class Domain {
    private final String name;

    protected Domain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract List<WindowsNetworkHost> getHosts() throws WindowsNetworkException;

    @Override
    public boolean equals(Object obj) {
        // Compares names only, case sensitively, so two subclasses holding the same name are
        // equal.
        return obj instanceof Domain && ((Domain) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
