package com.telteno.common.status;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public interface StatusUpdater {

    /**
     * A full status always triggers an update; a partial one only when it touches an OID this
     * updater requested. applyChanges runs only after doUpdateStatus and only in that case.
     */
    default void status(Device device, StatusData statusData) {
        if (statusData.isFullStatus() || updateNeeded(statusData)) {
            doUpdateStatus(device, statusData);
            applyChanges();
        }
    }

    void doUpdateStatus(Device device, StatusData statusData);

    void applyChanges();

    default Set<String> getMissingStatusOids(StatusData statusData) {
        // Nothing counts as missing for a full status or for a partial status this updater
        // ignores.
        if (statusData.isFullStatus() || !updateNeeded(statusData)) {
            return Collections.emptySet();
        }
        // Only value OIDs are checked; requested table OIDs are never reported as missing, even
        // when absent.
        return getStatusOidsForUpdate().stream()
                .filter(oid -> !statusData.getOidToValueMap().containsKey(oid))
                .collect(Collectors.toSet());
    }

    /**
     * Returns true when the status OIDs or table OIDs requested for update
     * overlap with those, for which the status update has been received
     *
     * @param statusData data for OIDs, which have been updated
     * @return true when the status OIDs or table OIDs requested for update
     * overlap with those, for which the status update has been received
     */
    default boolean updateNeeded(StatusData statusData) {
        return statusData.getOidToValueMap().keySet().stream().anyMatch(getStatusOidsForUpdate()::contains)
                || statusData.getOidToTableMap().keySet().stream().anyMatch(getTableOidsForUpdate()::contains);
    }

    Set<String> getStatusOidsForUpdate();

    Set<String> getTableOidsForUpdate();
}
