package com.telteno.common.status;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.springframework.dao.DataIntegrityViolationException;

/**
 * Base for updaters that only need some hooks; the defaults do nothing and request no OIDs, so
 * updateNeeded is false unless a subclass overrides an OID getter.
 */
public abstract class AbstractStatusUpdater implements StatusUpdater {

    @Override
    public void doUpdateStatus(Device device, StatusData statusData) {
        // override to implement
    }

    @Override
    public void applyChanges() {
        // override to implement
    }

    @Override
    public Set<String> getTableOidsForUpdate() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getStatusOidsForUpdate() {
        return Collections.emptySet();
    }

    /**
     * A table may arrive either as a parsed table or as JSON text in the value map; the parsed
     * form wins when both exist, and null means neither was reported.
     */
    protected List<String[]> getTableFromStatus(StatusData statusData, String oid) {
        List<String[]> table = statusData.getOidToTableMap().get(oid);
        if (table != null) {
            return table;
        }
        String jsonSerializedTable = statusData.getOidToValueMap().get(oid);
        if (jsonSerializedTable != null) {
            return TableSerializationUtils.tableFromJson(jsonSerializedTable);
        }
        return null;
    }

    /**
     * Runs the given action, ignoring data integrity violations, which occur
     * when the computer has been deleted while its status was still being processed.
     */
    protected void doIgnoringDeletedComputer(Runnable runnable) {
        try {
            runnable.run();
        } catch (DataIntegrityViolationException ex) {
            // ignore - the computer was deleted after processing started
        }
    }

    protected String safeGet(String[] row, int index) {
        return safeGet(row, index, () -> null);
    }

    /**
     * An index past the end of a short row yields the supplied default instead of an exception; a
     * null row is not handled.
     */
    protected String safeGet(String[] row, int index, Supplier<String> defaultValue) {
        if (row.length > index) {
            return row[index];
        }
        return defaultValue.get();
    }
}
