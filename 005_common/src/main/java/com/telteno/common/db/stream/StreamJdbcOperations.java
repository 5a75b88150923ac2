/*
 * Declares queries that pass their rows to a consumer as a Stream instead of returning a
 * collection. In the implementation shown, the int result is the number of rows the stream
 * delivered while the consumer ran.
 */
package com.telteno.common.db.stream;

import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;

public interface StreamJdbcOperations {

    JdbcOperations getJdbcOperations();

    <T> int query(String sql,
                  Class<T> elementType,
                  Consumer<Stream<T>> streamConsumer,
                  Object... args) throws DataAccessException;

    <T> int query(String sql,
                  RowMapper<T> rowMapper,
                  Consumer<Stream<T>> streamConsumer,
                  Object... args) throws DataAccessException;

    /**
     * Each row reaches the consumer as a map from column name to value.
     */
    int queryForMaps(String sql,
                     Consumer<Stream<Map<String, Object>>> columnToValueMapsConsumer,
                     Object... args) throws DataAccessException;

}
