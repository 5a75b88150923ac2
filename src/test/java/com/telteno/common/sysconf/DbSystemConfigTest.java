/*
 * Checks that a SystemConfig backed by a fresh test database stores settings through JdbcTemplate
 * and reads them back through the typed getters, the time source and the list helpers. Each test
 * gets its own data source, and tearDown closes it.
 */
package com.telteno.common.sysconf;

import com.telteno.common.db.DbSetting;
import com.telteno.common.db.TestDb;
import com.telteno.common.db.init.DbType;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.db.versioning.DbInitializerImpl;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DbSystemConfigTest {
    private final SingleConnectionDataSource ds = TestDb.freshDb();

    @AfterEach
    void tearDown() {
        ds.close();
    }

    @Test
    void settingsAreStoredInDatabase() throws SystemConfigException {
        // Creating the schema must come first, because DbSystemConfig works on tables this step
        // creates. The test also expects this step to leave DB_VERSION at "1", as the final
        // assertion checks.
        new DbInitializerImpl(DbType.MYSQL, ds).initializeDbIfNeeded();
        SystemConfig config = new DbSystemConfig(new JdbcTemplate(ds));
        // Settings are lambdas that only return their key name, so any string can serve as a key
        // here.
        Setting time = () -> "time";
        Setting list = () -> "list";

        assertNull(config.getSetting(time));
        assertThrows(SystemConfigException.class, () -> config.getNonBlankString(time));
        config.setSetting(time, "x");
        // A stored value that doesn't parse as a long makes getLongSetting return the given
        // default of 3 instead of failing. For the same value, SystemConfigTimeSource yields -1.
        assertEquals(3, config.getLongSetting(time, 3));
        assertEquals(-1, new SystemConfigTimeSource(config, time).getTime());
        config.setLongSetting(time, 1000);
        assertEquals(1000, new SystemConfigTimeSource(config, time).getTime());

        SystemConfigUtils.setListSetting(config, list, List.of("a"));
        assertEquals(List.of("a"), SystemConfigUtils.getListSetting(config, list));
        assertEquals("1", config.getNonBlankString(DbSetting.DB_VERSION));
    }
}
