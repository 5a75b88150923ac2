package com.telteno.common.db.versioning;

import com.telteno.common.db.init.AbstractJdbcRunnable;
import com.telteno.common.db.init.DbType;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * Merges duplicate entries in a dictionary.
 * This implementation is intended for using when there are
 * other relations to the given dictionary and when replacement
 * of the values of foreign keys is also wanted.
 *
 * For example, if the entity has the following structure:
 * <pre>
 * Entity Person
 *   - id         PRIMARY KEY
 *   - profileId                // foreign key
 *
 * Dictionary Profile
 *   - id         PRIMARY KEY
 *   - name
 *   - allowAll
 * </pre>
 * ... and the profile 89 is a duplicate of 123,
 * then this {@code JdbcRunnable} will update all persons
 * with {@code person.profileId=89} to have {@code person.profileId=123}
 * prior to deleting the profile with {@code id=89}.
 *
 * Example:
 *   new MergeDuplicateDictionaryEntries(DbType.MYSQL, "profile", "id", "name","allowAll");
 */
public class MergeDuplicateDictionaryEntries extends AbstractJdbcRunnable {

    private final transient Logger logger;

    private final DbType dbType;

    private final String dictionaryTableName;

    private final String referenceColumn;

    private final List<String> groupByColumns;

    /**
     * @param dictionaryTableName - table to merge duplicates in; e.g. "categories"
     * @param referenceColumn - column name for which all duplicates
     *      will be replaced by the maximum value; e.g. "id"
     * @param groupByColumns - columns which define uniqueness of a record; e.g. "name","allowAll"
     */
    public MergeDuplicateDictionaryEntries(DbType dbType, String dictionaryTableName, String referenceColumn, String... groupByColumns) {
        this(LoggerFactory.getLogger(ClassExtensionsKt.thisClass()), dbType, dictionaryTableName, referenceColumn, groupByColumns);
    }

    public MergeDuplicateDictionaryEntries(Logger logger, DbType dbType, String dictionaryTableName, String referenceColumn, String... groupByColumns) {
        // Checks every element as well as the array itself, before the emptiness check.
        Arrays.stream(Objects.requireNonNull(groupByColumns)).forEach(Objects::requireNonNull);
        AssertUtils.checkParamIsNotEmpty(groupByColumns,
                                         "At least one column for GROUP BY must be specified");
        this.logger = Objects.requireNonNull(logger);
        this.dbType = Objects.requireNonNull(dbType);
        this.dictionaryTableName = Objects.requireNonNull(dictionaryTableName);
        this.referenceColumn = Objects.requireNonNull(referenceColumn);
        // Copies the varargs array, so later changes by the caller don't reach this object.
        this.groupByColumns = new ArrayList<>(Arrays.asList(groupByColumns));
    }

    @Override
    public void run(JdbcOperations jdbcOperations) {
        String commaSeparatedColumns = StringUtils.composeCommaSeparatedString(groupByColumns, null);

        // One row per duplicate group, keeping the greatest reference value. With profiles 89 and
        // 123 sharing name and allowAll, the result is {id=123, name, allowAll}. The alias lets
        // get(referenceColumn) find the value.
        List<Map<String, Object>> duplicateValues = jdbcOperations.queryForList("SELECT MAX(" + referenceColumn + ") AS " + referenceColumn + ", " + commaSeparatedColumns + " FROM " + dictionaryTableName +
                                                                                " GROUP BY " + commaSeparatedColumns + " HAVING COUNT(1) > 1");
        if (duplicateValues.isEmpty()) {
            return;
        }
        logger.info("Found {} duplicate{}.", duplicateValues.size(), plural(duplicateValues.size()));
        logger.info("Duplicates: {}.", duplicateValues);

        Collection<ForeignKey> foreignKeys = queryForeignKeys(jdbcOperations);

        logger.info("Found {} foreign key{}.", foreignKeys.size(), plural(foreignKeys.size()));

        for (Map<String, Object> duplicateValue : duplicateValues) {
            Object valueToKeep = duplicateValue.get(referenceColumn);
            // Selects the group's rows other than the kept one: "id <> ? AND name = ? AND allowAll
            // = ?" with [123, name, allowAll]. A null group-by value never satisfies "= ?", so
            // such a group is left as it is.
            StringBuilder rowsToRemoveConditionBuilder = new StringBuilder(referenceColumn + " <> ?");
            List<Object> rowsToRemoveConditionArgs = new ArrayList<>(duplicateValue.size());
            rowsToRemoveConditionArgs.add(valueToKeep);

            // skip the reference column, match on the group-by columns only
            for (Map.Entry<String, Object> duplicateValueEntry : duplicateValue.entrySet()) {
                String columnName = duplicateValueEntry.getKey();
                // Ignores case because the returned column labels may differ in case from
                // referenceColumn.
                if (!columnName.equalsIgnoreCase(referenceColumn)) {
                    rowsToRemoveConditionBuilder.append(" AND ").append(columnName).append(" = ?");
                    rowsToRemoveConditionArgs.add(duplicateValueEntry.getValue());
                }
            }

            String rowsToRemoveCondition = rowsToRemoveConditionBuilder.toString();

            for (ForeignKey foreignKey : foreignKeys) {
                String tableName = foreignKey.getTableName();
                String columnName = foreignKey.getColumnName();
                // The SET value comes first, then the condition arguments, giving [123, 123, name,
                // allowAll].
                Object[] args = FCollections.<Object>joinAsList(Collections.singletonList(valueToKeep), rowsToRemoveConditionArgs).toArray();
                // Repoints every referencing column before the DELETE, so no reference is left
                // pointing at a removed row.
                jdbcOperations.update("UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + columnName + " IN (SELECT " + referenceColumn + " FROM " + dictionaryTableName + " WHERE " + rowsToRemoveCondition + ")", args);
            }

            // Runs only after all references to the group's duplicates have been moved to the kept
            // row.
            jdbcOperations.update("DELETE FROM " + dictionaryTableName + " WHERE " + rowsToRemoveCondition, rowsToRemoveConditionArgs.toArray());
        }
    }

    private Collection<ForeignKey> queryForeignKeys(JdbcOperations jdbcOperations) {
        return jdbcOperations.execute((Connection connection) -> {
            DatabaseMetaData metaData = connection.getMetaData();
            Collection<ForeignKey> foreignKeys = new ArrayList<>();
            // Lists keys in other tables that reference this table's primary key, one row per key
            // column.
            try (ResultSet rs = metaData.getExportedKeys(null, null, dbType.convertTableName(dictionaryTableName))) {
                while (rs.next()) {
                    foreignKeys.add(new ForeignKey(
                            rs.getString("FKTABLE_NAME"),
                            rs.getString("FKCOLUMN_NAME")
                    ));
                }
            }
            return foreignKeys;
        });
    }

    private String plural(int size) {
        // 0 and 2 or more get "s", and 1 gets none.
        return ((size > 1 || size == 0) ? "s" : "");
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }

    /**
     * <table><td>
     *   <tr>Table name</tr>
     *   <tr>Column name</tr>
     * </td></table>
     */
    private static final class ForeignKey {
        private final String tableName;

        private final String columnName;

        /**
         * Table and column of one referencing foreign key. Both are required.
         */
        ForeignKey(String tableName, String columnName) {
            this.tableName = Objects.requireNonNull(tableName);
            this.columnName = Objects.requireNonNull(columnName);
        }

        String getTableName() {
            return tableName;
        }

        String getColumnName() {
            return columnName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ForeignKey)) return false;
            ForeignKey that = (ForeignKey) o;
            return Objects.equals(tableName, that.tableName) &&
                   Objects.equals(columnName, that.columnName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tableName, columnName);
        }
    }

}
