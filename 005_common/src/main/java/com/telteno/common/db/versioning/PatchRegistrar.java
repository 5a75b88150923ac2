/*
 * Records a completed upgrade step's version as an applied patch and leaves the schema version
 * untouched, unlike VersionSetter.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.init.versioning.DbSchemaVersionState;

public class PatchRegistrar implements VersionProcessor {

    private final DbSchemaVersionState dbSchemaVersionState;

    public PatchRegistrar(DbSchemaVersionState dbSchemaVersionState) {
        this.dbSchemaVersionState = dbSchemaVersionState;
    }

    @Override
    public void process(int version) {
        // With the system-config state, re-registering a version causes no write.
        dbSchemaVersionState.registerPatch(version);
    }

}
