/*
 * Stores the schema version and the set of applied patch versions as two system config settings,
 * DB_VERSION and DB_PATCHES. Reads parse the stored strings into integers. They throw
 * IllegalStateException on a missing version or on any non-numeric value. Patch changes read the
 * current set, modify a copy and write it back only if it changed.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.DbSetting;
import com.telteno.common.db.init.versioning.DbSchemaVersionState;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.sysconf.SystemConfig;
import com.telteno.common.sysconf.SystemConfigUtils;
import com.telteno.common.util.FCollections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Accesses schema version and registered patches through the system config.
 */
public class SystemConfigDbSchemaVersionState implements DbSchemaVersionState {

    private final SystemConfig systemConfig;

    public SystemConfigDbSchemaVersionState(SystemConfig systemConfig) {
        this.systemConfig = Objects.requireNonNull(systemConfig);
    }

    @Override
    public int getDbVersion() {
        String currentDbVersionString = systemConfig.getSetting(DbSetting.DB_VERSION);
        return parseCurrentDbVersion(currentDbVersionString);
    }

    /**
     * To be used by inheritors.
     */
    protected final int parseCurrentDbVersion(String versionString) {
        // A null setting means the version was never stored; it is reported as an illegal state
        // rather than treated as zero.
        if(versionString == null) {
            throw new IllegalStateException("Cannot get database schema version: version is missing from the database");
        }

        try {
            return IntegerUtils.parseInt(versionString);
        } catch(FNumberFormatException ex) {
            throw new IllegalStateException("Current database schema version is invalid: " + versionString);
        }
    }

    @Override
    public void setDbVersion(int version) {
        systemConfig.setSetting(DbSetting.DB_VERSION, Integer.toString(version));
    }

    /**
     * Read-modify-write: registering 5 over stored patches 3,5 changes nothing and writes nothing,
     * while registering 7 stores 3,5,7 with the new version last.
     */
    @Override
    public void registerPatch(int version) {
        // LinkedHashSet maintains insertion order.
        Set<Integer> patches = new LinkedHashSet<>(getRegisteredPatches());

        boolean changed = patches.add(version);

        if(changed) {
            SystemConfigUtils.setListSetting(systemConfig, DbSetting.DB_PATCHES, patches);
        }
    }

    @Override
    public void unregisterPatch(int version) {
        Set<Integer> patches = new LinkedHashSet<>(getRegisteredPatches());

        boolean changed = patches.remove(version);

        if(changed) {
            SystemConfigUtils.setListSetting(systemConfig, DbSetting.DB_PATCHES, patches);
        }
    }

    @Override
    public Set<Integer> getRegisteredPatches() {
        String value = systemConfig.getSetting(DbSetting.DB_PATCHES);

        // A missing DB_PATCHES setting means no patches. The returned empty set is immutable, so
        // registerPatch and unregisterPatch copy it into a LinkedHashSet before changing it.
        if(value == null) {
            return Collections.emptySet();
        }

        Set<String> patchVersionStrings = StringUtils.parseCommaSeparatedValuesAsSet(value);

        Set<Integer> patchVersions = new LinkedHashSet<>(FCollections.getHashMapCapacity(patchVersionStrings.size()));

        // One bad token fails the whole read, so '3,x' throws instead of returning just 3.
        for(String patchVersionString : patchVersionStrings) {
            try {
                int patchVersion = IntegerUtils.parseInt(patchVersionString);

                patchVersions.add(patchVersion);
            } catch(FNumberFormatException ex) {
                throw new IllegalStateException("Database schema patch version is invalid: " + patchVersionString);
            }
        }

        return patchVersions;
    }

}
