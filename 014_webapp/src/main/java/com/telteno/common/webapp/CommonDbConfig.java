/*
 * Sets up MariaDB access. Static factories build either a Hikari pool or a single-connection data
 * source for initialisation. The beans wire an injected DataSource into a transaction manager, a
 * transaction template, JDBC templates and a database-backed SystemConfig. The short pool factory
 * first opens a probe connection to read server parameters, then uses them to adjust the URL and
 * the maximum connection lifetime. Both factories set read-committed isolation, and the DataSource
 * itself must be defined by another configuration in the same context.
 */
package com.telteno.common.webapp;

import com.telteno.common.db.init.MySqlParameters;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.sysconf.DbSystemConfig;
import com.telteno.common.sysconf.SystemConfig;
import com.telteno.commons.java.spring.transaction.RollbackTransactionsOnAnyException;
import com.zaxxer.hikari.HikariDataSource;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionTemplate;

import static com.telteno.common.db.init.MySqlParameters.parametrizeInitDbUrl;
import static java.sql.Connection.TRANSACTION_READ_COMMITTED;

@Configuration
@EnableTransactionManagement(order = Ordered.LOWEST_PRECEDENCE - 1)
@RollbackTransactionsOnAnyException
public class CommonDbConfig {
    private static final String MARIA_DB_DRIVER = "org.mariadb.jdbc.Driver";

    /**
     * Supplied by the surrounding context; every bean below builds on it.
     */
    @Inject DataSource dataSource;

    /**
     * The database must be reachable at call time, because the parameters are queried before the
     * pool exists.
     */
    public static DataSource createDbConnectionPool(String dbUrl,
                                                    String userName,
                                                    String password,
                                                    int minIdle,
                                                    int maxPoolSize,
                                                    long idleTimeoutMs) {
        MySqlParameters mySqlParameters = getMySqlParameters(dbUrl, userName, password);
        return createDbConnectionPool(dbUrl, userName, password, minIdle, maxPoolSize, idleTimeoutMs, mySqlParameters);
    }

    private static MySqlParameters getMySqlParameters(String dbUrl, String userName, String password) {
        // The probe data source is closed when this block exits, right after MySqlParameters has
        // been built from it.
        try (SingleConnectionDataSource ds = SingleConnectionDataSource.Builder.singleConnectionDataSource()
                        .url(dbUrl)
                        .username(userName)
                        .password(password)
                        .driverClassName(MARIA_DB_DRIVER)
                        .build()) {
            return new MySqlParameters(ds);
        }
    }

    /**
     * For callers that already hold MySqlParameters; it opens no probe connection.
     */
    public static DataSource createDbConnectionPool(String dbUrl,
                                                    String userName,
                                                    String password,
                                                    int minIdle,
                                                    int maxPoolSize,
                                                    long idleTimeoutMs,
                                                    MySqlParameters mySqlParameters) {
        HikariDataSource ds = new HikariDataSource();
        ds.setDriverClassName(MARIA_DB_DRIVER);
        // The URL is rewritten by the server parameters, so it can differ from dbUrl.
        ds.setJdbcUrl(mySqlParameters.parametrizeDbUrl(dbUrl));
        ds.setUsername(userName);
        ds.setPassword(password);
        ds.setMinimumIdle(minIdle);
        ds.setMaximumPoolSize(maxPoolSize);
        // The lifetime comes from the server parameters, not from a caller argument.
        ds.setMaxLifetime(mySqlParameters.getMaxConnectionAgeInMillis());
        ds.setIdleTimeout(idleTimeoutMs);
        // Exposes the pool's metrics over JMX.
        ds.setRegisterMbeans(true);
        // Passes the JDBC constant's numeric value as a string.
        ds.setTransactionIsolation(Integer.toString(TRANSACTION_READ_COMMITTED));
        return ds;
    }

    /**
     * Uses parametrizeInitDbUrl instead of the pool's rewrite, and enables validateAndReconnect on
     * the single connection.
     */
    public static SingleConnectionDataSource createInitDataSource(String dbUrl, String userName, String password) {
        return SingleConnectionDataSource.Builder.singleConnectionDataSource()
                .url(parametrizeInitDbUrl(dbUrl))
                .username(userName)
                .password(password)
                .driverClassName(MARIA_DB_DRIVER)
                .validateAndReconnect()
                .transactionIsolation(TRANSACTION_READ_COMMITTED)
                .build();
    }

    @Bean
    public PlatformTransactionManager txManager() {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean
    public TransactionOperations transactionOperations() {
        // Inside a @Configuration class, calling txManager() returns the container's singleton, so
        // the template shares that transaction manager bean.
        return new TransactionTemplate(txManager());
    }

    @Bean
    public JdbcOperations jdbcOperations() {
        return new JdbcTemplate(dataSource);
    }

    @Bean
    public NamedParameterJdbcOperations namedParameterJdbcOperations() {
        return new NamedParameterJdbcTemplate(dataSource);
    }

    @Bean
    public SystemConfig systemConfig() {
        // jdbcOperations() likewise resolves to the singleton JdbcTemplate bean rather than a new
        // instance.
        return new DbSystemConfig(jdbcOperations());
    }
}
