/*
 * Adapts a JDBC ResultSet to a Guava iterator: each row is mapped with the RowMapper as the
 * iterator advances, and the rows mapped so far are counted. An SQLException is wrapped in the
 * unchecked CheckedExceptionWrapper because computeNext cannot throw checked exceptions.
 */
package com.telteno.common.db.stream;

import com.telteno.common.lang.CheckedExceptionWrapper;
import com.google.common.collect.AbstractIterator;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ResultSetIterator<T> extends AbstractIterator<T> {

    private final ResultSet resultSet;

    private final RowMapper<T> rowMapper;

    private int rowNumber;

    public ResultSetIterator(ResultSet resultSet, RowMapper<T> rowMapper) {
        this.resultSet = resultSet;
        this.rowMapper = rowMapper;
        this.rowNumber = 0;
    }

    @Override
    protected T computeNext() {
        try {
            boolean hasNext = resultSet.next();
            if (hasNext) {
                // Row numbers passed to the mapper start at 0, and the counter ends equal to the
                // number of rows mapped.
                return rowMapper.mapRow(resultSet, rowNumber++);
            } else {
                return endOfData();
            }
        } catch (SQLException e) {
            throw new CheckedExceptionWrapper(e);
        }
    }

    public int getRowCount() {
        return rowNumber;
    }

}
