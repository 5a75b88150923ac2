/*
 * Acts as an initializer that always drops and recreates one MySQL schema, with no versioning or
 * patches. isDbEmpty is always true, and each initializeDbIfNeeded call destroys all existing data
 * in the schema. setDataSource must be called first, because initializeDbIfNeeded uses the
 * JdbcOperations built there.
 */
package com.telteno.common.db.init.versioning;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.ClassExtensionsKt;

import java.util.Objects;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;

public class MySqlDbRecreator implements DbInitializer {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());
    private final String schemaName;
    private JdbcOperations jdbcOperations;

    /**
     * The three statements are sent as one update, so the connection must accept multi-statement
     * strings.
     */
    public static void recreateSchema(JdbcOperations jdbcOperations, String schemaName) {
        jdbcOperations.update(DbInitializationUtils.getMySqlDbRecreateScript(schemaName));
    }

    public MySqlDbRecreator(String schemaName) {
        // The schema name goes into the script unquoted, so it must already be a valid MySQL
        // identifier.
        this.schemaName = Objects.requireNonNull(schemaName);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.jdbcOperations = new JdbcTemplate(Objects.requireNonNull(dataSource));
    }

    @Override
    public DbSchemaVersionState getDbSchemaVersionState() {
        // The state reports version 0 with no patches and ignores every write. Because all writes
        // are overridden as no-ops, no call on it reaches the null delegate.
        return new UnmodifiableDbSchemaVersionState(new FixedDbSchemaVersionState(null, 0));
    }

    @Override
    public Resource[] getInitScripts() {
        // A new resource is built on each call, holding the same script text that
        // initializeDbIfNeeded runs.
        return new Resource[] { getInitScript() };
    }

    private ByteArray getInitScript() {
        return new ByteArray(DbInitializationUtils.getMySqlDbRecreateScript(schemaName));
    }

    @Override
    public boolean isDbEmpty() {
        return true;
    }

    @Override
    public void initializeDbIfNeeded() {
        long startTime = System.currentTimeMillis();
        logger.info("Recreating database schema {}...", schemaName);
        recreateSchema(jdbcOperations, schemaName);
        logger.info("Database schema has been recreated in {} ms", System.currentTimeMillis() - startTime);
    }
}
