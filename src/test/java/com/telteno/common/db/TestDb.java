/*
 * freshDb is the shared setup for the database tests, and each caller closes the returned data
 * source after its test.
 */
package com.telteno.common.db;

import com.telteno.common.db.init.MySqlParameters;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.db.init.versioning.MySqlDbRecreator;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The MariaDB test database named by the system property test.jdbc.url, dropped and created again for each test.
 */
public final class TestDb {
    public static final String URL = System.getProperty("test.jdbc.url",
            "jdbc:mariadb://127.0.0.1:3306/ritool_test?user=ritool&password=ritool");

    /**
     * The URL first passes through MySqlParameters.parametrizeInitDbUrl, and the data source is
     * built on the driver class that MySqlParameters names.
     */
    public static SingleConnectionDataSource freshDb() {
        SingleConnectionDataSource ds = SingleConnectionDataSource.Builder.singleConnectionDataSource()
                .url(MySqlParameters.parametrizeInitDbUrl(URL))
                .driverClassName(MySqlParameters.MYSQL_DRIVER_CLASS_NAME)
                .build();
        // The schema name comes from SELECT DATABASE() on the open connection, so the recreator
        // drops and recreates whatever schema the URL selected. It then works over that same
        // connection.
        MySqlDbRecreator recreator = new MySqlDbRecreator(new JdbcTemplate(ds).queryForObject("SELECT DATABASE()", String.class));
        recreator.setDataSource(ds);
        recreator.initializeDbIfNeeded();
        return ds;
    }

    private TestDb() {
    }
}
