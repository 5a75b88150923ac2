/*
 * Drops the indexes whose metadata lists a given column. It collects their names from index
 * metadata first, then issues one DROP INDEX per name. The two factories choose whether an empty
 * result throws EmptyResultDataAccessException or is only logged. Unlike the other drop classes,
 * no table existence check is made here.
 */
package com.telteno.common.db.versioning;

import com.telteno.common.db.init.AbstractJdbcRunnable;
import com.telteno.common.db.init.DbType;
import com.telteno.common.db.init.JdbcRunnable;
import com.telteno.common.lang.ClassExtensionsKt;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * Drops all indexes on a column.
 */
public class DropIndexOnColumn extends AbstractJdbcRunnable {

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    private final DbType dbType;

    private final String tableName;

    private final String columnName;

    private final boolean indexMustExist;

    /**
     * Drops indexes on column or fails with exception if index doesn't exist.
     */
    public static JdbcRunnable dropIndexesOnColumn(DbType dbType, String tableName, String columnName) {
        return new DropIndexOnColumn(dbType, tableName, columnName, /*indexMustExist*/ true);
    }

    /**
     * Like {@link #dropIndexesOnColumn} but do not fail if index is missing.
     */
    public static JdbcRunnable dropIndexesOnColumnIfExist(DbType dbType, String tableName, String columnName) {
        return new DropIndexOnColumn(dbType, tableName, columnName, /*indexMustExist*/ false);
    }

    private DropIndexOnColumn(DbType dbType, String tableName, String columnName, boolean indexMustExist) {
        this.dbType = Objects.requireNonNull(dbType);
        this.tableName = Objects.requireNonNull(tableName);
        this.columnName = Objects.requireNonNull(columnName);
        this.indexMustExist = indexMustExist;
    }

    @Override
    public void run(JdbcOperations jdbcOperations) {
        jdbcOperations.execute((Connection connection) -> {
            DatabaseMetaData metaData = connection.getMetaData();

            // All names are read and the metadata result set is closed before the first DROP is
            // issued.
            List<String> indexNames = queryIndexNamesOnColumn(metaData);

            if (!indexNames.isEmpty()) {
                for (String indexName : indexNames) {
                    // A composite index covering this column is dropped as a whole, not just
                    // narrowed. MySQL needs the ON table clause and other databases do not.
                    String onTableName = (dbType == DbType.MYSQL ? " ON " + tableName : "");
                    jdbcOperations.update("DROP INDEX " + indexName + onTableName);
                    logger.info("Index '" + indexName + "' on column '" + columnName + "' of table '" + tableName + "' has been successfully dropped.");
                }
            } else {
                // In strict mode the exception carries an expected size of 1; otherwise the same
                // situation is only logged at info level.
                if (indexMustExist) {
                    throw new EmptyResultDataAccessException("Cannot find index on column '" + columnName + "' of table '" + tableName + "'", 1);
                }
                logger.info("No index was found on column '" + columnName + "' of table '" + tableName + "'.");
            }

            return null;
        });
    }

    /**
     * Returns the INDEX_NAME of each metadata row whose COLUMN_NAME equals columnName ignoring
     * case, in metadata order. Statistic rows with a null COLUMN_NAME never match. For example,
     * for an index idx_ab on (a, b), asking for column 'B' returns ['idx_ab'].
     */
    private List<String> queryIndexNamesOnColumn(DatabaseMetaData metaData) throws SQLException {
        List<String> indexNames = new ArrayList<>();
        try (ResultSet rs = metaData.getIndexInfo(null, null, this.dbType.convertTableName(tableName),
                                                  /*unique*/ false, /*approximate*/ false)) {

            while (rs.next()) {
                String colName = rs.getString("COLUMN_NAME");
                if (this.columnName.equalsIgnoreCase(colName)) {
                    String indexName = rs.getString("INDEX_NAME");
                    indexNames.add(indexName);
                }
            }
        }

        return indexNames;
    }

}
