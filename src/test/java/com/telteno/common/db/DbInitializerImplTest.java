/*
 * Checks the versioned upgrade runner on a database that setUp first brings to stored version 1
 * with a script holding only that marker. The text after each "-- db version N" marker runs to
 * move the database from N to the next marker. A "-- run: name" line calls a step registered with
 * addNamedStep. A block after "-- patches" runs and is recorded as a patch under the following
 * marker instead of raising the version. The tests cover a first upgrade, a rerun from a lowered
 * stored version, rollback of a failing section, and an unregistered step name.
 */
package com.telteno.common.db;

import com.telteno.common.db.init.DbType;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.db.versioning.DbInitializerImpl;
import com.telteno.common.sysconf.DbSystemConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DbInitializerImplTest {
    /**
     * From version 1, marker 1's text creates log and marker 2's text runs fill, which inserts
     * '2', and then inserts '3', ending at version 3. The patch block inserts 'p' and is recorded
     * as patch 10 while the version stays 3.
     */
    private static final String V3_WITH_PATCH = "-- db version 1\n"
            + "CREATE TABLE log (v VARCHAR(10));\n"
            + "-- db version 2\n"
            + "-- run: fill\n"
            + "INSERT INTO log VALUES ('3');\n"
            + "-- db version 3\n"
            + "-- patches\n"
            + "INSERT INTO log VALUES ('p');\n"
            + "-- db version 10\n";

    private SingleConnectionDataSource ds;
    private JdbcTemplate jdbc;

    @BeforeEach
    void setUp() {
        ds = TestDb.freshDb();
        jdbc = new JdbcTemplate(ds);
        // Every test therefore starts at stored version 1, so the text under marker 1 is the first
        // to run in each later script.
        initializer("-- db version 1\n").initializeDbIfNeeded();
    }

    @AfterEach
    void tearDown() {
        ds.close();
    }

    /**
     * Each call builds a new initializer with fill registered, so any script passed here may use
     * "-- run: fill".
     */
    private DbInitializerImpl initializer(String script) {
        DbInitializerImpl initializer = new DbInitializerImpl(DbType.MYSQL, ds);
        initializer.setUpgradeScript(new ByteArrayResource(script.getBytes(StandardCharsets.UTF_8)));
        initializer.addNamedStep("fill", new RunSql("INSERT INTO log VALUES (?)", "2"));
        return initializer;
    }

    /**
     * Sorting by value keeps the assertions independent of insertion order.
     */
    private List<String> log() {
        return jdbc.queryForList("SELECT v FROM log ORDER BY v", String.class);
    }

    @Test
    void initialisesEmptyDbThenUpgradesIt() {
        assertEquals(1, new DbSystemConfig(jdbc).getLongSetting(DbSetting.DB_VERSION));

        DbInitializerImpl initializer = initializer(V3_WITH_PATCH);
        initializer.initializeDbIfNeeded();

        assertEquals(1, initializer.getPreviousDbVersion());
        assertEquals(3, initializer.getDbSchemaVersionState().getDbVersion());
        assertEquals(Set.of(10), initializer.getDbSchemaVersionState().getRegisteredPatches());
        assertEquals(List.of("2", "3", "p"), log());
    }

    @Test
    void upgradeResumesFromStoredVersionAndSkipsAppliedPatch() {
        initializer(V3_WITH_PATCH).initializeDbIfNeeded();
        // Removing '2' and lowering the stored version to 2 means the rerun repeats only marker
        // 2's text. fill adds '2' back and '3' is inserted a second time. Patch 10 is already
        // recorded, so 'p' is not inserted again.
        jdbc.update("DELETE FROM log WHERE v = '2'");
        new DbSystemConfig(jdbc).setLongSetting(DbSetting.DB_VERSION, 2);

        initializer(V3_WITH_PATCH).initializeDbIfNeeded();

        assertEquals(List.of("2", "3", "3", "p"), log());
    }

    @Test
    void failingStepRollsBackOnlyItselfAndKeepsVersion() {
        // Marker 1's text succeeds and reaches version 2. Marker 2's text inserts '3' and then
        // fails, because the table missing does not exist.
        DbInitializerImpl initializer = initializer("-- db version 1\n"
                + "CREATE TABLE log (v VARCHAR(10));\n"
                + "INSERT INTO log VALUES ('2');\n"
                + "-- db version 2\n"
                + "INSERT INTO log VALUES ('3'); INSERT INTO missing VALUES (1);\n"
                + "-- db version 3\n");

        assertThrows(RuntimeException.class, initializer::initializeDbIfNeeded);

        // The version stays at 2 and the '3' from the failing section is gone. So the failing
        // section rolls back as a whole while the earlier section stays committed.
        assertEquals(2, initializer.getDbSchemaVersionState().getDbVersion());
        assertEquals(List.of("2"), log());
    }

    @Test
    void unregisteredNamedStepFailsBeforeAnyStepRuns() {
        DbInitializerImpl initializer = initializer("-- db version 1\n"
                + "CREATE TABLE log (v VARCHAR(10));\n"
                + "-- db version 2\n"
                + "-- run: unknown\n"
                + "-- db version 3\n");

        // The version is still 1, so even marker 1's CREATE TABLE did not advance it. Step names
        // are resolved before the first section runs.
        assertThrows(IllegalArgumentException.class, initializer::initializeDbIfNeeded);

        assertEquals(1, initializer.getDbSchemaVersionState().getDbVersion());
    }
}
