/*
 * Extends Spring's single-connection DataSource so that the one shared connection can optionally
 * be checked before each use and replaced when the check fails. An instance is built through the
 * nested Builder. Options left unset in the Builder are not passed to Spring, so Spring's defaults
 * apply to them. A transaction isolation level, if set, is applied to every new physical
 * connection, including ones opened after a reconnect. The class is also AutoCloseable, so
 * try-with-resources closes the underlying connection.
 */
package com.telteno.common.db.init;

import com.telteno.common.lang.ClassExtensionsKt;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This data source can transparently reconnect when its connection is no longer valid.
 */
public class SingleConnectionDataSource
      extends org.springframework.jdbc.datasource.SingleConnectionDataSource
      implements AutoCloseable {
    
    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());
    
    /**
     * This copy is kept so that getDriverClassName can return the value passed to Spring's setter.
     */
    private String driverClassName;
    private final boolean validateAndReconnect;
    /**
     * The timeout is in milliseconds and is converted to whole seconds for Connection.isValid.
     */
    private final long validationTimeout;
    private final OptionalInt transactionIsolation;

    /**
     * Optional settings are applied only when present, so an unset autoCommit or driver leaves
     * Spring's default in place. The driver goes through the overriding setter, which also records
     * it in the field.
     */
    private SingleConnectionDataSource(Builder builder) {
        super(builder.url, builder.username, builder.password, builder.suppressClose);
        setConnectionProperties(builder.connectionProperties);
        builder.driverClassName.ifPresent(this::setDriverClassName);
        builder.autoCommit.ifPresent(this::setAutoCommit);
        this.validateAndReconnect = builder.validateAndReconnect;
        this.validationTimeout = builder.validationTimeout;
        this.transactionIsolation = builder.transactionIsolation;
    }

    @Override
    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
        super.setDriverClassName(driverClassName);
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    @NotNull
    @Override
    public Connection getConnection() throws SQLException {
        if (validateAndReconnect) {
            try {
                Connection connection = super.getConnection();
                if (connection.isValid((int)TimeUnit.MILLISECONDS.toSeconds(validationTimeout))) {
                    return connection;
                }
    
            } catch (@SuppressWarnings("ProhibitedExceptionCaught") SQLException e) {
                logger.warn("Failed to obtain a connection, reconnecting", e);
            }
            // Spring's resetConnection discards the stale target, so the next super.getConnection
            // opens and prepares a new one. An SQLException from that second attempt propagates to
            // the caller.
            resetConnection();
        }
        return super.getConnection();
    }
    
    @Override
    protected void prepareConnection(Connection con) throws SQLException {
        // Spring's preparation runs first, for example applying autoCommit, and the isolation
        // level is then set on top of it.
        super.prepareConnection(con);
        if (transactionIsolation.isPresent()) {
            con.setTransactionIsolation(transactionIsolation.getAsInt());
        }
    }
    
    @Override
    public void close() {
        // Spring's destroy closes the underlying connection, which lets this data source be used
        // in try-with-resources.
        destroy();
    }
    
    @SuppressWarnings("MissingBuilderMethod")
    public static final class Builder {
        private String url;
        private String username;
        private String password;
        private Properties connectionProperties;
        private Optional<String> driverClassName = Optional.empty();
        /**
         * When false, close on a handed-out connection reaches the shared connection. Spring
         * suppresses that call only when this is true.
         */
        private boolean suppressClose = false;
        private Optional<Boolean> autoCommit = Optional.empty();
        private boolean validateAndReconnect = false;
        /**
         * The default is 5000 ms, which becomes 5 seconds in isValid.
         */
        private long validationTimeout = TimeUnit.SECONDS.toMillis(5);
        private OptionalInt transactionIsolation = OptionalInt.empty();
        
        private Builder() {
        }
        
        public static Builder singleConnectionDataSource() {
            return new Builder();
        }
        
        public Builder url(String url) {
            this.url = url;
            return this;
        }
        
        public Builder username(String username) {
            this.username = username;
            return this;
        }
        
        public Builder password(String password) {
            this.password = password;
            return this;
        }
        
        public Builder connectionProperties(Properties connectionProperties) {
            this.connectionProperties = connectionProperties;
            return this;
        }
        
        public Builder driverClassName(String driverClassName) {
            this.driverClassName = Optional.of(driverClassName);
            return this;
        }
        
        public Builder suppressClose(boolean suppressClose) {
            this.suppressClose = suppressClose;
            return this;
        }
        
        public Builder autoCommit(boolean autoCommit) {
            this.autoCommit = Optional.of(autoCommit);
            return this;
        }
        
        public Builder validateAndReconnect() {
            this.validateAndReconnect = true;
            return this;
        }
        
        public Builder validationTimeout(long validationTimeout) {
            this.validationTimeout = validationTimeout;
            return this;
        }
        
        public Builder transactionIsolation(int transactionIsolation) {
            // Only the four standard JDBC isolation constants are accepted. TRANSACTION_NONE or
            // any other int is rejected at once, instead of failing later when a connection is
            // prepared.
            switch (transactionIsolation) {
                case Connection.TRANSACTION_READ_UNCOMMITTED:
                case Connection.TRANSACTION_READ_COMMITTED:
                case Connection.TRANSACTION_REPEATABLE_READ:
                case Connection.TRANSACTION_SERIALIZABLE:
                    this.transactionIsolation = OptionalInt.of(transactionIsolation);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Invalid transaction isolation: " + transactionIsolation);
            }
            return this;
        }
        
        public SingleConnectionDataSource build() {
            return new SingleConnectionDataSource(this);
        }
    }
}
