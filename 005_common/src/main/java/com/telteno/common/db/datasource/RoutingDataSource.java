/*
 * Routes every connection request to one of several data sources by calling the selector and
 * looking up the returned key in the map. The selector runs again each time a connection is
 * requested and each time the close decision is made. If the selector returns a different key
 * between the two calls, the close decision comes from a different source than the one that opened
 * the connection.
 */
package com.telteno.common.db.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.jdbc.datasource.SmartDataSource;

public class RoutingDataSource<K> extends AbstractDataSource implements SmartDataSource {

    private final Map<K, DataSource> dataSources;

    private final Supplier<K> dataSourceSelector;

    public RoutingDataSource(Map<K, DataSource> dataSources, Supplier<K> dataSourceSelector) {
        this.dataSources = dataSources;
        this.dataSourceSelector = dataSourceSelector;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return determineTargetDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return determineTargetDataSource().getConnection(username, password);
    }

    @Override
    public boolean shouldClose(Connection connection) {
        return shouldClose(determineTargetDataSource(), connection);
    }

    private boolean shouldClose(DataSource dataSource, Connection connection) {
        // A target that is not a SmartDataSource yields true, so its connections are closed after
        // use.
        return !(dataSource instanceof SmartDataSource) || ((SmartDataSource) dataSource).shouldClose(connection);
    }

    private DataSource determineTargetDataSource() {
        // A key with no entry in the map makes get return null here.
        return dataSources.get(dataSourceSelector.get());
    }

}
