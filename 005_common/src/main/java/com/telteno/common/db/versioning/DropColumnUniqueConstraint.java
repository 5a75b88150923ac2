/*
 * Drops the unique constraint that covers exactly a given set of columns of one table, as a JDBC
 * migration step. The step looks up matching constraints in information_schema and drops each one
 * from inside the row callback. H2 needs its own lookup and uses DROP CONSTRAINT. Every other
 * DbType uses the GROUP_CONCAT and DATABASE() query with DROP INDEX. The step fails if nothing was
 * dropped.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.init.AbstractJdbcRunnable;
import com.telteno.common.db.init.DbType;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowCallbackHandler;

public class DropColumnUniqueConstraint extends AbstractJdbcRunnable {
    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    private final DbType dbType;
    private final String tableName;
    private final String[] columnNames;

    /**
     * The column names are joined in the order given, so that order must match the column list
     * that the database reports.
     */
    public static DropColumnUniqueConstraint dropColumnUniqueConstraint(DbType dbType, String tableName, String... columnNames) {
        return new DropColumnUniqueConstraint(dbType, tableName, columnNames);
    }

    private DropColumnUniqueConstraint(DbType dbType, String tableName, String... columnNames) {
        this.dbType = dbType;
        this.tableName = tableName;
        this.columnNames = columnNames;
    }

    @Override
    public void run(JdbcOperations jdbcOperations) {
        // A mutable holder is used because the row callbacks are lambdas and cannot reassign a
        // local variable; it counts how many constraints were dropped.
        AtomicInteger count = new AtomicInteger(0);
        if (dbType == DbType.H2) {
            // On H2 the table name goes through DbType.H2.convertTableName and the columns are
            // upper-cased before joining, so ("a", "b") is matched against COLUMN_LIST "A,B".
            jdbcOperations.query(
                    "SELECT CONSTRAINT_NAME " +
                            " FROM information_schema.constraints WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = 'UNIQUE' AND COLUMN_LIST=?",
                    (RowCallbackHandler) rs -> {
                        String constraintName = rs.getString("CONSTRAINT_NAME");
                        jdbcOperations.execute("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName);
                        count.incrementAndGet();
                    }, DbType.H2.convertTableName(tableName), Stream.of(columnNames).map(StringUtils::toUpperCase).collect(Collectors.joining(",")));
        } else {
            // GROUP_CONCAT sorts the key columns by name, so this branch matches only when
            // columnNames are passed in that sorted order. For example, ("b", "a") never equals
            // "a,b".
            jdbcOperations.query(
                    "SELECT tc.CONSTRAINT_NAME, GROUP_CONCAT(COLUMN_NAME\n" +
                            "                    ORDER BY COLUMN_NAME SEPARATOR ',') as COLUMN_LIST\n" +
                            "FROM information_schema.TABLE_CONSTRAINTS tc\n" +
                            "       LEFT JOIN information_schema.KEY_COLUMN_USAGE kcu on tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME\n" +
                            "                                                              AND tc.CONSTRAINT_CATALOG = kcu.CONSTRAINT_CATALOG AND\n" +
                            "                                                            tc.CONSTRAINT_SCHEMA = kcu.CONSTRAINT_SCHEMA\n" +
                            "                                                              AND tc.TABLE_SCHEMA = kcu.TABLE_SCHEMA AND tc.TABLE_NAME = kcu.TABLE_NAME\n" +
                            "WHERE CONSTRAINT_TYPE = 'UNIQUE' AND tc.TABLE_NAME=? AND tc.TABLE_SCHEMA = (SELECT DATABASE())\n" +
                            "GROUP BY tc.CONSTRAINT_NAME\n" +
                            "HAVING COLUMN_LIST=?",
                    (RowCallbackHandler) rs -> {
                        String constraintName = rs.getString("CONSTRAINT_NAME");
                        jdbcOperations.execute("ALTER TABLE " + tableName + " DROP INDEX " + constraintName);
                        count.incrementAndGet();
                    }, tableName, String.join(",", columnNames));

        }
        // More than one matching constraint can be dropped; any positive count counts as success.
        if (count.get() > 0) {
            logger.info("Unique key on columns '" + String.join(",", columnNames) + "' of table '" + tableName + "' has been successfully dropped.");
        } else {
            // Throws when no constraint matched, with an expected size of 1, so the step fails
            // instead of passing silently.
            throw new EmptyResultDataAccessException("Cannot find unique index on columns '" + String.join(",", columnNames) + "' of table '" + tableName + "'", 1);
        }
    }
}
