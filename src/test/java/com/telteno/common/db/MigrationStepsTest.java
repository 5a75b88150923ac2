/*
 * Runs the migration helper steps as named steps of an upgrade script on a fresh database. upgrade
 * builds a new initializer with the same five steps each time, and the stored version decides
 * which sections still run. The test reaches version 1, then version 2, which builds the profile
 * and person tables and their rows, then version 3, where all five steps run in script order. The
 * assertions read the remaining rows and information_schema to see which rows, indexes and foreign
 * keys are left.
 */
package com.telteno.common.db;

import com.telteno.common.db.init.DbType;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.db.versioning.DbInitializerImpl;
import com.telteno.common.db.versioning.DropColumnUniqueConstraint;
import com.telteno.common.db.versioning.DropForeignKey;
import com.telteno.common.db.versioning.DropIndexIfExists;
import com.telteno.common.db.versioning.DropIndexOnColumn;
import com.telteno.common.db.versioning.MergeDuplicateDictionaryEntries;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MigrationStepsTest {
    private final SingleConnectionDataSource ds = TestDb.freshDb();

    @AfterEach
    void tearDown() {
        ds.close();
    }

    private void upgrade(String script) {
        DbInitializerImpl initializer = new DbInitializerImpl(DbType.MYSQL, ds);
        initializer.setUpgradeScript(new ByteArrayResource(script.getBytes(StandardCharsets.UTF_8)));
        initializer.addNamedStep("merge", new MergeDuplicateDictionaryEntries(DbType.MYSQL, "profile", "id", "name", "allow_all"));
        // The script runs dropFk before dropFkIndex, because MySQL refuses to drop an index that a
        // foreign key still needs.
        initializer.addNamedStep("dropFk", DropForeignKey.dropForeignKey(DbType.MYSQL, "person", "profile_id"));
        initializer.addNamedStep("dropFkIndex", DropIndexOnColumn.dropIndexesOnColumn(DbType.MYSQL, "person", "profile_id"));
        initializer.addNamedStep("dropUnique", DropColumnUniqueConstraint.dropColumnUniqueConstraint(DbType.MYSQL, "person", "code"));
        initializer.addNamedStep("dropTagIndex", DropIndexIfExists.dropIndexIfExists(DbType.MYSQL, "person", "ix_tag"));
        initializer.initializeDbIfNeeded();
    }

    @Test
    void helperStepsRunFromUpgradeScript() {
        // This call brings the empty database to version 1, so the next script's text under marker
        // 1 is the first to run.
        upgrade("-- db version 1\n");
        String v2 = "-- db version 1\n"
                + "CREATE TABLE profile (id INT PRIMARY KEY, name VARCHAR(20), allow_all INT);\n"
                + "CREATE TABLE person (id INT PRIMARY KEY, profile_id INT, code VARCHAR(10), tag VARCHAR(10),"
                + " CONSTRAINT fk_person_profile FOREIGN KEY (profile_id) REFERENCES profile (id),"
                + " UNIQUE KEY uq_code (code), KEY ix_tag (tag));\n"
                + "INSERT INTO profile VALUES (89, 'a', 1), (123, 'a', 1), (5, 'a', 0);\n"
                + "INSERT INTO person VALUES (1, 89, 'c1', 't'), (2, 123, 'c2', 't'), (3, 5, 'c3', 't');\n"
                + "-- db version 2\n";
        // This call creates both tables and their rows and stores version 2. The next call repeats
        // the same prefix, which is skipped, so only the new run lines under marker 2 execute.
        upgrade(v2);
        upgrade(v2 + "-- run: merge\n-- run: dropFk\n-- run: dropFkIndex\n-- run: dropUnique\n-- run: dropTagIndex\n-- db version 3\n");

        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Profiles 89 and 123 share the name 'a' and allow_all 1, and they merge into 123. Profile
        // 5 differs in allow_all and stays separate.
        assertEquals(List.of(5, 123), jdbc.queryForList("SELECT id FROM profile ORDER BY id", Integer.class));
        // Person 1 pointed at the removed 89 and now points at 123, so references to the merged
        // row were rewritten.
        assertEquals(List.of(123, 123, 5), jdbc.queryForList("SELECT profile_id FROM person ORDER BY id", Integer.class));
        // Only PRIMARY is left. The foreign key's index, the unique key uq_code and ix_tag were
        // all dropped.
        assertEquals(List.of("PRIMARY"), jdbc.queryForList("SELECT DISTINCT index_name FROM information_schema.statistics"
                + " WHERE table_schema = DATABASE() AND table_name = 'person'", String.class));
        // No foreign key remains anywhere in the schema.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.referential_constraints"
                + " WHERE constraint_schema = DATABASE()", Integer.class));
    }
}
