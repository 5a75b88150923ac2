/*
 * Describes the steps that bring a database to its expected schema: scripts, named steps, version
 * state, upgrade and migration. Most setters and version accessors throw
 * UnsupportedOperationException by default, so an implementation supports only the operations it
 * overrides. The required methods are data source wiring, version state, the initial scripts,
 * initializeDbIfNeeded and isDbEmpty.
 */
package com.telteno.common.db.init.versioning;

import com.telteno.common.db.init.JdbcRunnable;
import com.telteno.common.io.ByteArray;
import com.telteno.common.util.ResourceUtils;

import java.util.Set;

import javax.sql.DataSource;

import org.springframework.core.io.Resource;

public interface DbInitializer {

    void setDataSource(DataSource dataSource);

    DbSchemaVersionState getDbSchemaVersionState();
    
    default void setDbSchemaVersionState(DbSchemaVersionState dbSchemaVersionState) {
        throw new UnsupportedOperationException();
    }
    
    default void setInitScripts(Resource... initScripts) {
        throw new UnsupportedOperationException();
    }

    default void addInitScripts(Resource... initScripts) {
        throw new UnsupportedOperationException();
    }

    Resource[] getInitScripts();

    default void addNamedStep(String name, JdbcRunnable jdbcRunnable) {
        throw new UnsupportedOperationException();
    }

    default void setUpgradeScript(Resource upgradeScript) {
        throw new UnsupportedOperationException();
    }

    default Resource getUpgradeScript() {
        // The default returns a new ByteArray resource rather than null.
        return new ByteArray();
    }
    
    default String[] getMigrationScriptFromVersionAndPatches(int dbVersion) {
        // The default is a two-element array of empty strings, so callers that index both entries
        // still work.
        return new String[] {"", ""};
    }

    default void setUpgradeObserver(UpgradeObserver upgradeObserver) {
        throw new UnsupportedOperationException();
    }
    
    void initializeDbIfNeeded();

    /**
     * The default does nothing for any version or step set.
     */
    default void runSteps(int dbVersion, Set<Integer> steps) {}

    boolean isDbEmpty();
    
    default void checkIfDbVersionIsLatest() throws InvalidDbStateException {
        throw new UnsupportedOperationException();
    }
    
    default int getInitScriptsDbVersion() {
        throw new UnsupportedOperationException();
    }
    
    default void setInitScriptsDbVersion(int latestDbVersion) {
        throw new UnsupportedOperationException();
    }

    default int getPreviousDbVersion() {
        throw new UnsupportedOperationException();
    }

    default String loadScript(Resource initScript) {
        // Reads the resource as UTF-8, removes each "DELIMITER $$" or "DELIMITER ;" in any case,
        // and then turns every remaining "$$" into ";". For example, "DELIMITER $$ CREATE
        // PROCEDURE p() BEGIN SELECT 1; END$$ DELIMITER ;" becomes " CREATE PROCEDURE p() BEGIN
        // SELECT 1; END; ". A "$$" inside a string literal is replaced too.
        return ResourceUtils.getResourceAsUtf8String(initScript)
                // MySQL specific script escaping
                .replaceAll("(?i)DELIMITER\\s+(?:\\$\\$|;)", "").replaceAll("\\$\\$", ";");
    }
}
