/*
 * Forwards status handling and every OID query to one wrapped updater, so subclasses override only
 * the calls they change.
 */
package com.telteno.common.status;

import java.util.Objects;
import java.util.Set;

public abstract class DelegatingStatusUpdater extends AbstractStatusUpdater {

    private final StatusUpdater delegate;

    protected DelegatingStatusUpdater(StatusUpdater delegate) {
        // A null delegate fails here, at construction, instead of on the first forwarded call.
        this.delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public void status(Device device, StatusData statusData) {
        // The delegate runs its own update check; this wrapper's inherited doUpdateStatus and
        // applyChanges are not called from here.
        delegate.status(device, statusData);
    }

    @Override
    public Set<String> getMissingStatusOids(StatusData statusData) {
        return delegate.getMissingStatusOids(statusData);
    }

    @Override
    public boolean updateNeeded(StatusData statusData) {
        return delegate.updateNeeded(statusData);
    }

    @Override
    public Set<String> getStatusOidsForUpdate() {
        return delegate.getStatusOidsForUpdate();
    }

    @Override
    public Set<String> getTableOidsForUpdate() {
        return delegate.getTableOidsForUpdate();
    }
}
