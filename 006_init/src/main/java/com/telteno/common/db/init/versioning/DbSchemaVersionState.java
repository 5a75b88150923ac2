/*
 * Tracks a schema version number and the set of patch numbers registered against it, with methods
 * to read and change both.
 */
package com.telteno.common.db.init.versioning;

import java.util.Set;

public interface DbSchemaVersionState {
    int getDbVersion();

    void setDbVersion(int version);

    void registerPatch(int patch);

    void unregisterPatch(int patch);

    Set<Integer> getRegisteredPatches();
}
