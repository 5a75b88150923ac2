package com.telteno.common.db.init;

import java.util.Locale;

/**
 * Database kinds the init scripts exist for; the id is the suffix of <tt>init-db-&lt;id&gt;.sql</tt>.
 */
public enum DbType {
    MYSQL("mysql"),
    H2("h2");

    private final String id;

    DbType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the table name as the database's metadata stores it: H2 keeps unquoted names upper case.
     */
    public String convertTableName(String tableName) {
        // Locale.ROOT keeps the result the same in every default locale, e.g. Turkish, where i
        // upper-cases differently.
        return this == H2 ? tableName.toUpperCase(Locale.ROOT) : tableName;
    }
}
