/*
 * Tests how status data is routed among updaters. Recorder extends AbstractStatusUpdater, keeps
 * every StatusData handed to doUpdateStatus, and reports fixed value and table OID sets.
 * MulticastingStatusUpdater fans a report out to several updaters, and FilteringStatusUpdater
 * strips excluded OIDs before passing a report to its delegate. TableSerializationUtils packs
 * tables into the value map, and getTableFromStatus reads them back.
 */
package com.telteno.common.status;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StatusUpdaterTest {

    /** Records each status it updates from; asks for the given value OIDs and table OIDs. */
    static class Recorder extends AbstractStatusUpdater {
        /**
         * Reports are kept in arrival order, and the tests compare the counts.
         */
        final List<StatusData> updates = new ArrayList<>();
        final Set<String> oids;
        final Set<String> tableOids;

        Recorder(Set<String> oids, Set<String> tableOids) {
            this.oids = oids;
            this.tableOids = tableOids;
        }

        @Override
        public void doUpdateStatus(Device device, StatusData statusData) {
            updates.add(statusData);
        }

        @Override
        public Set<String> getStatusOidsForUpdate() {
            return oids;
        }

        @Override
        public Set<String> getTableOidsForUpdate() {
            return tableOids;
        }
    }

    @Test
    void partialReportReachesOnlyOverlappingUpdatersAndFullReportReachesAll() {
        Recorder su = new Recorder(Set.of(StatusOids.SU_ENABLED_OID), Set.of());
        Recorder bp = new Recorder(Set.of(StatusOids.BP_ENABLED_OID), Set.of());
        Recorder log = new Recorder(Set.of(), Set.of(StatusOids.SU_INSTALLATION_LOG_OID));
        MulticastingStatusUpdater updater = new MulticastingStatusUpdater(su, bp, log);

        // With false as the third argument, a report reaches only updaters whose OIDs it contains.
        // The value report goes to su and the table report goes to log, giving counts 1, 0, 1.
        updater.status(null, new StatusData(Map.of(StatusOids.SU_ENABLED_OID, "1"), Map.of(), false));
        updater.status(null, new StatusData(Map.of(), Map.of(StatusOids.SU_INSTALLATION_LOG_OID, List.of()), false));
        assertEquals(List.of(1, 0, 1), List.of(su.updates.size(), bp.updates.size(), log.updates.size()));

        // The two-argument form reaches all three updaters, bp included, so the counts become 2,
        // 1, 2.
        updater.status(null, new StatusData(Map.of(), Map.of()));
        assertEquals(List.of(2, 1, 2), List.of(su.updates.size(), bp.updates.size(), log.updates.size()));
        // The combined set is the union of the children's value OIDs. log adds nothing because it
        // asks only for a table OID.
        assertEquals(Set.of(StatusOids.SU_ENABLED_OID, StatusOids.BP_ENABLED_OID), updater.getStatusOidsForUpdate());
    }

    @Test
    void filteringHidesExcludedOidsFromDelegate() {
        Recorder delegate = new Recorder(Set.of(StatusOids.SU_ENABLED_OID, StatusOids.SU_VERSION),
                Set.of(StatusOids.SU_INSTALLATION_LOG_OID));
        FilteringStatusUpdater filtering = new FilteringStatusUpdater(delegate,
                Set.of(StatusOids.SU_VERSION, StatusOids.SU_INSTALLATION_LOG_OID));

        // SU_VERSION is removed from the delegate's value set, and the only table OID is excluded,
        // leaving an empty table set.
        assertEquals(Set.of(StatusOids.SU_ENABLED_OID), new MulticastingStatusUpdater(filtering).getStatusOidsForUpdate());
        assertEquals(Set.of(), filtering.getTableOidsForUpdate());

        // The delegate receives the value map without the excluded SU_VERSION entry.
        filtering.status(null, new StatusData(Map.of(StatusOids.SU_ENABLED_OID, "1", StatusOids.SU_VERSION, "2"), Map.of()));
        assertEquals(Map.of(StatusOids.SU_ENABLED_OID, "1"), delegate.updates.get(0).getOidToValueMap());
    }

    @Test
    void tableSentAsJsonIsReadBack() {
        // The second row is shorter, so rows of different lengths must survive the round trip.
        List<String[]> table = List.of(new String[] {"KB1", "critical"}, new String[] {"KB2"});
        // The table is merged into the string value map, and the StatusData built from that map
        // carries no separate table map.
        Map<String, String> joined = TableSerializationUtils.joinStatusInfo(Map.of(StatusOids.SU_ENABLED_OID, "1"),
                Map.of(StatusOids.SU_MISSING_UPDATES_OID, table));

        // A Recorder with empty sets is used only for its inherited getTableFromStatus.
        List<String[]> read = new Recorder(Set.of(), Set.of())
                .getTableFromStatus(new StatusData(joined, Map.of()), StatusOids.SU_MISSING_UPDATES_OID);
        assertEquals(2, read.size());
        assertArrayEquals(table.get(0), read.get(0));
        assertArrayEquals(table.get(1), read.get(1));
    }
}
