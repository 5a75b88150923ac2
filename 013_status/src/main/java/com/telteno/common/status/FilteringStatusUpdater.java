/*
 * Hides a fixed set of excluded OIDs from a wrapped updater: status data is rebuilt without those
 * keys before it is forwarded, and the OID sets the delegate requests come back with them removed.
 */
package com.telteno.common.status;

import com.telteno.common.util.FCollections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilteringStatusUpdater extends DelegatingStatusUpdater {

    private final List<String> excludedOids;

    public FilteringStatusUpdater(StatusUpdater delegate, Set<String> excludedOids) {
        super(delegate);
        // Copied, so later changes to the caller's set do not alter which OIDs are filtered.
        this.excludedOids = new ArrayList<>(excludedOids);
    }

    @Override
    public void status(Device device, StatusData statusData) {
        // Both the scalar and the table maps are filtered, and the full-status flag passes through
        // unchanged.
        super.status(device, new StatusData(excludeOids(statusData.getOidToValueMap()),
                excludeOids(statusData.getOidToTableMap()), statusData.isFullStatus()));
    }

    @Override
    public Set<String> getStatusOidsForUpdate() {
        // Copied, so the delegate's own set, which may be immutable, is left as it is.
        Set<String> oidsForUpdate = new HashSet<>(super.getStatusOidsForUpdate());
        oidsForUpdate.removeAll(excludedOids);
        return oidsForUpdate;
    }

    @Override
    public Set<String> getTableOidsForUpdate() {
        Set<String> oidsForUpdate = new HashSet<>(super.getTableOidsForUpdate());
        oidsForUpdate.removeAll(excludedOids);
        return oidsForUpdate;
    }

    private <T> Map<String, T> excludeOids(Map<String, T> oidToValueMap) {
        // The same map is returned when the check finds no excluded key, otherwise a filtered
        // copy, so the caller's map is never changed; for keys {a, b} with b excluded, the result
        // holds only a.
        if (!FCollections.containsSome(oidToValueMap.keySet(), excludedOids)) {
            return oidToValueMap;
        }
        HashMap<String, T> newMap = new HashMap<>(oidToValueMap);
        newMap.keySet().removeAll(excludedOids);
        return newMap;
    }
}
