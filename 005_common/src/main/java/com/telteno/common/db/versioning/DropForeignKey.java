/*
 * Removes the foreign key constraints on one column of a table. It reads their names from JDBC
 * metadata and then issues ALTER TABLE statements. The two factories choose whether finding no
 * such key is an error or is only logged, and the private constructor rejects null arguments. run
 * checks that the table exists first, so a missing table fails even for the lenient variant.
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
 * Drops a foreign key; "DROP CONSTRAINT" is used only for H2, other databases use "DROP FOREIGN KEY".
 */
public class DropForeignKey extends AbstractJdbcRunnable {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    private final DbType dbType;

    private final String tableName;

    private final String columnName;

    /**
     * When true, run throws EmptyResultDataAccessException if no key matched; when false, it logs
     * the same message at info level.
     */
    private final boolean foreignKeyMustExist;

    public static DropForeignKey dropForeignKey(DbType dbType, String tableName, String columnName) {
        return new DropForeignKey(dbType, tableName, columnName, /*foreignKeyMustExist*/ true);
    }

    public static DropForeignKey dropForeignKeyIfExist(DbType dbType, String tableName, String columnName) {
        return new DropForeignKey(dbType, tableName, columnName, /*foreignKeyMustExist*/ false);
    }

    private DropForeignKey(DbType dbType, String tableName, String columnName, boolean foreignKeyMustExist) {
        this.dbType = Objects.requireNonNull(dbType);
        this.tableName = Objects.requireNonNull(tableName);
        this.columnName = Objects.requireNonNull(columnName);
        this.foreignKeyMustExist = foreignKeyMustExist;
    }

    @Override
    public void run(JdbcOperations jdbcOperations) {
        // Runs inside a Spring connection callback, so the template releases the connection and
        // translates SQLExceptions from metadata calls into DataAccessException; the callback must
        // return a value, hence the null at the end.
        jdbcOperations.execute((Connection connection) -> {
            // Counts the metadata rows whose key column matched; each such row issued one drop
            // statement.
            int count = 0;
            DatabaseMetaData metaData = connection.getMetaData();

            checkTableExists(metaData);

            // getImportedKeys lists the foreign keys declared on this table, one row per key
            // column; the metadata lookup uses dbType.convertTableName, while the ALTER TABLE
            // statement uses tableName as given.
            try (ResultSet rs = metaData.getImportedKeys(null, null, dbType.convertTableName(tableName))) {
                while (rs.next()) {
                    String colName = rs.getString("FKCOLUMN_NAME");
                    // Column names are compared ignoring case, so 'USER_ID' from metadata matches
                    // a columnName of 'user_id'.
                    if (colName.equalsIgnoreCase(columnName)) {
                        String fkName = rs.getString("FK_NAME");
                        jdbcOperations.execute("ALTER TABLE " + tableName +
                                               (dbType == DbType.H2 ? " DROP CONSTRAINT" : " DROP FOREIGN KEY") +
                                               ' ' + fkName);
                        count++;
                    }
                }
            }

            // Example: two matching rows give count 2 and one success log entry, while zero rows
            // go to the strict or lenient branch below.
            if (count > 0) {
                logger.info("Foreign key on column '" + columnName + "' of table '" + tableName + "' has been successfully dropped.");
            } else {
                String msg = "Cannot find foreign key constraint on column '" + columnName + "' of table '" + tableName + "'";
                if (foreignKeyMustExist) {
                    throw new EmptyResultDataAccessException(msg, 1);
                } else {
                    logger.info(msg);
                }
            }

            return null;
        });
    }

    /**
     * Throws EmptyResultDataAccessException unless getTables returns a row whose TABLE_NAME equals
     * the converted name ignoring case; the exact comparison matters because getTables takes a
     * LIKE pattern, where '_' matches any character.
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
