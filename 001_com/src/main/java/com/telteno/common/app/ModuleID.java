package com.telteno.common.app;

/**
 * Unique identifier for a module. Should override {@link Object#equals(Object)} for identification and
 * {@link Object#hashCode()} for use in collections.
 */
public interface ModuleID {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj);

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode();
}
