package com.telteno.common.db.versioning;

import com.telteno.common.db.init.versioning.DbSchemaVersionState;

/**
 * Implementation of {@link VersionProcessor}.
 * Sets schema version in given {@link DbSchemaVersionState}.
 *
 * @see PatchRegistrar
 */
public class VersionSetter implements VersionProcessor {

    private final DbSchemaVersionState dbSchemaVersionState;

    public VersionSetter(DbSchemaVersionState dbSchemaVersionState) {
        this.dbSchemaVersionState = dbSchemaVersionState;
    }

    @Override
    public void process(int version) {
        // Overwrites the stored schema version outright, with no check that the new version is
        // higher.
        dbSchemaVersionState.setDbVersion(version);
    }

}
