/*
 * Spring ResultSetExtractor that wraps the result set in a lazy, sequential, ordered Stream,
 * passes it to the consumer, and returns the number of rows mapped. Rows are read only as the
 * consumer pulls them. A consumer that stops early, for example with findFirst on a non-empty
 * result, leaves the count at 1.
 */
package com.telteno.common.db.stream;

import com.telteno.common.lang.CheckedExceptionWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class StreamResultSetExtractor<T> implements ResultSetExtractor<Integer> {

    private static final int SPLITERATOR_CHARACTERISTICS = Spliterator.IMMUTABLE | Spliterator.ORDERED;

    private final Consumer<Stream<T>> streamConsumer;

    private final RowMapper<T> rowMapper;

    public StreamResultSetExtractor(Consumer<Stream<T>> streamConsumer, RowMapper<T> rowMapper) {
        this.streamConsumer = streamConsumer;
        this.rowMapper = rowMapper;
    }

    @Override
    public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
        try {
            ResultSetIterator<T> iterator = new ResultSetIterator<>(rs, rowMapper);
            streamConsumer.accept(StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator,
                SPLITERATOR_CHARACTERISTICS), false));
            return iterator.getRowCount();
        } catch (CheckedExceptionWrapper e) {
            // An SQLException wrapped inside the iterator is given a chance to surface through the
            // checked signature of extractData. Otherwise the wrapper itself propagates.
            e.rethrowIfIs(SQLException.class);
            throw e;
        }
    }

}
