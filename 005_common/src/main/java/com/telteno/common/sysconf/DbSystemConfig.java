/*
 * Stores settings as name/value rows in a system_config table through JdbcOperations, and the
 * class-level @Transactional runs each public method in a transaction. Reads return null when no
 * row has the name. Writes try an UPDATE first and fall back to an INSERT. The default getters
 * from SystemConfig are overridden only so they run read-only.
 */
package com.telteno.common.sysconf;

import com.telteno.common.db.init.DbType;
import com.telteno.common.util.ResourceUtils;

import java.util.Objects;

import org.springframework.core.io.Resource;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class DbSystemConfig implements SystemConfig {

    /** Returns initialization script for database-based system config. */
    public static Resource getSystemConfigInitDbScript(DbType dbType) {
        // The script name comes from the database type id, so an id of "x" resolves to
        // init-db-x.sql on the classpath.
        return ResourceUtils.classPathResource("init-db-" + dbType.getId() + ".sql");
    }

    private final JdbcOperations jdbcOperations;

    public DbSystemConfig(JdbcOperations jdbcOperations) {
        this.jdbcOperations = Objects.requireNonNull(jdbcOperations);
    }

    @Override
    @Transactional(readOnly = true)
    public String getSetting(Setting setting) {
        try {
            return jdbcOperations.queryForObject(
                "SELECT value FROM system_config WHERE name = ?",
                String.class,
                setting.getSettingName()
            );

        } catch (EmptyResultDataAccessException ex) {
            // queryForObject throws when no row matches, so a missing setting becomes null as the
            // interface requires.
            return null;
        }
    }

    @Override
    public void setSetting(Setting setting, String value) {
        int updateCount = jdbcOperations.update(
            "UPDATE system_config SET value = ? WHERE name = ?",
            value,
            setting.getSettingName()
        );

        // A zero count means no row has this name yet, so one is inserted. The update and the
        // insert share the transaction opened for this method.
        if (updateCount == 0) {
            jdbcOperations.update(
                "INSERT INTO system_config (name, value) VALUES (?, ?)",
                setting.getSettingName(),
                value
            );
        }
    }

    @Override
    @Transactional(readOnly = true)
    public String getNonBlankString(Setting setting) throws SystemConfigException {
        // Overridden so the inherited read runs under a read-only transaction instead of the
        // class-level read-write one.
        return SystemConfig.super.getNonBlankString(setting);
    }

    @Override
    @Transactional(readOnly = true)
    public long getLongSetting(Setting setting, long defaultValue) {
        return SystemConfig.super.getLongSetting(setting, defaultValue);
    }

}
