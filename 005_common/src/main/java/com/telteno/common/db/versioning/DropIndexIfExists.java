/*
 * Drops one named index from a table when JDBC metadata lists it, and otherwise only logs that it
 * was not found. Unlike the other drop classes there is no strict mode. A missing table still
 * throws EmptyResultDataAccessException from checkTableExists before any index lookup.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.init.AbstractJdbcRunnable;
import com.telteno.common.db.init.DbType;
import com.telteno.common.lang.ClassExtensionsKt;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * Drops an index if it exists. Fails if the table itself does not exist.
 */
public class DropIndexIfExists extends AbstractJdbcRunnable {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    private final DbType dbType;

    private final String tableName;

    private final String indexName;

    public static DropIndexIfExists dropIndexIfExists(DbType dbType, String tableName, String indexName) {
        return new DropIndexIfExists(dbType, tableName, indexName);
    }

    private DropIndexIfExists(DbType dbType, String tableName, String indexName) {
        this.dbType = Objects.requireNonNull(dbType);
        this.tableName = Objects.requireNonNull(tableName);
        this.indexName = Objects.requireNonNull(indexName);
    }

    @Override
    public void run(JdbcOperations jdbcOperations) {
        jdbcOperations.execute((Connection connection) -> {
            DatabaseMetaData metaData = connection.getMetaData();

            checkTableExists(metaData);

            // unique=false asks for all indexes, not only unique ones; approximate=false asks the
            // driver for accurate values rather than cached statistics.
            try (ResultSet indexes = metaData.getIndexInfo(null, null, dbType.convertTableName(tableName),
                                                           /*unique*/ false, /*approximate*/ false)) {
                while (indexes.next()) {
                    String resultIndexName = indexes.getString("INDEX_NAME");

                    // Calling equalsIgnoreCase on the requested name tolerates the null INDEX_NAME
                    // that statistic rows of getIndexInfo carry. A multi-column index appears once
                    // per column, so the early return keeps it from being dropped twice.
                    if (indexName.equalsIgnoreCase(resultIndexName)) {
                        // MySQL's DROP INDEX syntax needs an ON table clause, while other
                        // databases get the name alone: 'DROP INDEX idx_a ON orders' versus 'DROP
                        // INDEX idx_a'.
                        String onTableName = (dbType == DbType.MYSQL ? " ON " + tableName : "");
                        jdbcOperations.update("DROP INDEX " + indexName + onTableName);
                        logger.info("Index '" + indexName + "' on table '" + tableName + "' has been successfully dropped.");
                        return null;
                    }
                }
            }

            logger.info("Index '" + indexName + "' on table '" + tableName + "' was not found.");
            return null;
        });
    }

    /**
     * Same existence check as in DropForeignKey: a case-insensitive exact match on the converted
     * name, needed because getTables treats the name as a LIKE pattern.
     */
    private void checkTableExists(DatabaseMetaData metaData) throws SQLException {
        String convertedTableName = dbType.convertTableName(tableName);

        try (ResultSet tables = metaData.getTables(null, null, convertedTableName, null)) {
            while (tables.next()) {
                String resultTableName = tables.getString("TABLE_NAME");
                if (resultTableName.equalsIgnoreCase(convertedTableName)) {
                    return;
                }
            }
        }

        throw new EmptyResultDataAccessException("Table '" + tableName + "' was not found.", 1);
    }

}
