/*
 * Implements the streaming queries on top of a plain JdbcOperations. Each variant ends in the
 * RowMapper form, which passes a StreamResultSetExtractor to jdbcOperations.query. With Spring's
 * JdbcTemplate the result set is closed once extractData returns, so the stream has to be consumed
 * inside the consumer.
 */
package com.telteno.common.db.stream;

import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;

public class StreamJdbcTemplate implements StreamJdbcOperations {

    private final JdbcOperations jdbcOperations;

    public StreamJdbcTemplate(JdbcOperations jdbcOperations) {
        this.jdbcOperations = jdbcOperations;
    }

    @Override
    public JdbcOperations getJdbcOperations() {
        return jdbcOperations;
    }

    @Override
    public <T> int query(String sql,
                         Class<T> elementType,
                         Consumer<Stream<T>> streamConsumer,
                         Object... args) throws DataAccessException {
        // SingleColumnRowMapper converts the one result column to elementType and fails when the
        // query returns more than one column.
        return query(sql, new SingleColumnRowMapper<>(elementType), streamConsumer, args);
    }

    @Override
    public <T> int query(String sql,
                         RowMapper<T> rowMapper,
                         Consumer<Stream<T>> streamConsumer,
                         Object... args) throws DataAccessException {
        // The returned count is the number of rows the consumer pulled, which can be less than the
        // full result.
        return jdbcOperations.query(sql, new StreamResultSetExtractor<>(streamConsumer, rowMapper), args);
    }

    @Override
    public int queryForMaps(String sql,
                            Consumer<Stream<Map<String, Object>>> columnToValueMapsConsumer,
                            Object... args) throws DataAccessException {
        return query(sql, new ColumnMapRowMapper(), columnToValueMapsConsumer, args);
    }

}
