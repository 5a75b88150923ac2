/*
 * Fans every status call out to a fixed array of updaters in order and merges their answers: OID
 * sets become unions, and an update counts as needed if any delegate needs one.
 */
package com.telteno.common.status;

import com.telteno.common.lang.AssertUtils;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MulticastingStatusUpdater extends AbstractStatusUpdater {

    private final StatusUpdater[] delegates;

    public MulticastingStatusUpdater(StatusUpdater... delegates) {
        Objects.requireNonNull(delegates);
        AssertUtils.checkContainsNoNulls(delegates);
        // Cloned after the null checks, so later writes to the caller's array cannot change the
        // delegates.
        this.delegates = delegates.clone();
    }

    @Override
    public void status(Device device, StatusData statusData) {
        // Each delegate makes its own full-status or update-needed decision on the same StatusData
        // instance.
        for (StatusUpdater delegate : delegates) {
            delegate.status(device, statusData);
        }
    }

    @Override
    public Set<String> getMissingStatusOids(StatusData statusData) {
        // Union without duplicates, so {a, b} and {b, c} give {a, b, c}; with no delegates the
        // result is empty.
        return Stream.of(delegates)
                .flatMap(delegate -> delegate.getMissingStatusOids(statusData).stream())
                .collect(Collectors.toSet());
    }

    @Override
    public boolean updateNeeded(StatusData statusData) {
        // Stops at the first delegate that answers true; with no delegates the result is false.
        return Stream.of(delegates)
                .anyMatch(delegate -> delegate.updateNeeded(statusData));
    }

    @Override
    public Set<String> getStatusOidsForUpdate() {
        return Stream.of(delegates)
                .flatMap(updater -> updater.getStatusOidsForUpdate().stream())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getTableOidsForUpdate() {
        return Stream.of(delegates)
                .flatMap(updater -> updater.getTableOidsForUpdate().stream())
                .collect(Collectors.toSet());
    }
}
