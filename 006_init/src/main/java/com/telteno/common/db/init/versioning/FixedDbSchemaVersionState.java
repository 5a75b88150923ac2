/*
 * Reports a fixed version and no registered patches, whatever the delegate holds, while writes
 * still go to the delegate.
 */
package com.telteno.common.db.init.versioning;

import java.util.Collections;
import java.util.Set;

public class FixedDbSchemaVersionState extends DbSchemaVersionStateProxy {
    private final int version;

    public FixedDbSchemaVersionState(DbSchemaVersionState delegate, int version) {
        super(delegate);
        this.version = version;
    }

    @Override
    public int getDbVersion() {
        return version;
    }

    @Override
    public Set<Integer> getRegisteredPatches() {
        return Collections.emptySet();
    }
}
