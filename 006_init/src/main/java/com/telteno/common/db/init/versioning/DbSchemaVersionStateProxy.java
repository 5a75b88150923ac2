/*
 * Forwards every version-state call to a delegate, so subclasses can override only the calls they
 * want to change. A null delegate is allowed at construction, but then any call that is not
 * overridden throws UnsupportedOperationException.
 */
package com.telteno.common.db.init.versioning;

import java.util.Set;

public abstract class DbSchemaVersionStateProxy implements DbSchemaVersionState {

    private final DbSchemaVersionState delegate;

    public DbSchemaVersionStateProxy(DbSchemaVersionState delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getDbVersion() {
        checkDelegateForNull();
        return delegate.getDbVersion();
    }

    @Override
    public void setDbVersion(int version) {
        checkDelegateForNull();
        delegate.setDbVersion(version);
    }

    @Override
    public void registerPatch(int version) {
        checkDelegateForNull();
        delegate.registerPatch(version);
    }

    @Override
    public void unregisterPatch(int version) {
        checkDelegateForNull();
        delegate.unregisterPatch(version);
    }

    @Override
    public Set<Integer> getRegisteredPatches() {
        checkDelegateForNull();
        return delegate.getRegisteredPatches();
    }

    /**
     * The null check happens on each call rather than in the constructor, so a subclass that
     * overrides every method it uses can work without a delegate.
     */
    private void checkDelegateForNull() {
        if (delegate == null) {
            throw new UnsupportedOperationException();
        }
    }
}
