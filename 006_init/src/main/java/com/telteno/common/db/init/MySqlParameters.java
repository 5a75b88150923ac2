/*
 * Holds the driver parameter sets used to build MySQL/MariaDB JDBC URLs for initialization and for
 * runtime, plus a maximum connection age read from the server. The troubleshooting set is always
 * merged with either the runtime set or the init set through DbUrlUtils, and any parameter already
 * in the URL takes precedence. Creating an instance runs a query, so the DataSource must be
 * reachable at that time.
 */
package com.telteno.common.db.init;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;

public final class MySqlParameters {
    public static final Map<String, String> TROUBLE_SHOOT_DB_PARAMETERS =
            ImmutableMap.of("passwordCharacterEncoding", "UTF-8", "useLegacyDatetimeCode", "false",
                    "serverTimezone", "UTC", "killFetchStmtOnClose", "false");
    /**
     * allowMultiQueries lets one update carry several ';'-separated statements, such as the schema
     * recreate script. createDatabaseIfNotExist lets the driver connect before the target schema
     * exists.
     */
    public static final Map<String, String> INIT_DB_PARAMETERS =
            ImmutableMap.of("allowMultiQueries", "true", "createDatabaseIfNotExist", "true");
    public static final Map<String, String> RUNTIME_DB_PARAMETERS =
            ImmutableMap.of("useServerPrepStmts", "true", "prepStmtCacheSize", "250",
                    "prepStmtCacheSqlLimit", "2048", "cacheCallableStmts", "true",
                    "sessionVariables", "innodb_lock_wait_timeout=5");
    public static final String USE_SSL_PARAMETER = "useSsl=true";
    /**
     * This is the MariaDB Connector/J driver class name.
     */
    public static final String MYSQL_DRIVER_CLASS_NAME = "org.mariadb.jdbc.Driver";

    private final long maxConnectionAgeInMillis;

    public MySqlParameters(DataSource dataSource) {
        JdbcOperations jdbcOperations = new JdbcTemplate(dataSource);
        // The value is computed once here and never refreshed, so later changes to the server's
        // wait_timeout are not picked up.
        maxConnectionAgeInMillis = queryMaxConnectionAgeInMillis(jdbcOperations);
    }

    private long queryMaxConnectionAgeInMillis(JdbcOperations jdbcOperations) {
        // The result is the server's wait_timeout minus one minute, with a floor of one minute.
        // For example, 28800 s gives 28,740,000 ms, and 30 s gives 60,000 ms rather than a
        // negative value.
        int mySqlWaitTimeoutInSeconds =
                jdbcOperations.queryForObject("SELECT @@global.wait_timeout", Integer.class);
        return Math.max(TimeUnit.SECONDS.toMillis(mySqlWaitTimeoutInSeconds)
                - TimeUnit.MINUTES.toMillis(1), TimeUnit.MINUTES.toMillis(1));
    }

    public long getMaxConnectionAgeInMillis() {
        return maxConnectionAgeInMillis;
    }
    
    public String parametrizeDbUrl(String dbUrl) {
        return DbUrlUtils.addParamsToDbUrl(dbUrl, TROUBLE_SHOOT_DB_PARAMETERS, RUNTIME_DB_PARAMETERS);
    }
    
    /**
     * This is static because it needs no server query; it adds the troubleshooting and init
     * parameters only.
     */
    public static String parametrizeInitDbUrl(String dbUrl) {
        return DbUrlUtils.addParamsToDbUrl(dbUrl, TROUBLE_SHOOT_DB_PARAMETERS, INIT_DB_PARAMETERS);
    }

}
