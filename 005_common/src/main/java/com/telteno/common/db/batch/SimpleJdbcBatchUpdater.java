/*
 * Executes the buffered rows through JDBC batch execution and totals the per-row update counts,
 * letting an AffectedRowsHandler decide how each count is tallied.
 */
package com.telteno.common.db.batch;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * A simple JDBC batch updater that uses jdbcOperations.batchUpdate() for
 * batching.
 * 
 * See {@link SimpleJdbcBatchUpdaterBase} for more information.
 *
 */
public class SimpleJdbcBatchUpdater extends SimpleJdbcBatchUpdaterBase {
	
	private final JdbcOperations jdbcOperations;
	private final AffectedRowsHandler affectedRowsHandler;

	
	public SimpleJdbcBatchUpdater(JdbcOperations jdbcOperations, String sql) {
		// Defaults to presizing the argument list for 100 rows.
		this(jdbcOperations, sql, 100);
	}
	
	
	public SimpleJdbcBatchUpdater(JdbcOperations jdbcOperations, String sql, int expectedBatchSize) {
		this(jdbcOperations, sql, expectedBatchSize, new SimpleAffectedRowsHandler());
	}

	
	public SimpleJdbcBatchUpdater(JdbcOperations jdbcOperations, String sql, int expectedBatchSize, AffectedRowsHandler affectedRowsHandler) {
		super(sql, expectedBatchSize);
		
		Objects.requireNonNull(jdbcOperations);
		Objects.requireNonNull(affectedRowsHandler);
		
		this.jdbcOperations = jdbcOperations;
		this.affectedRowsHandler = affectedRowsHandler;
	}


	@Override
	protected long doBatchUpdate(String sql, List<Object[]> args) {
		long updateCount = 0;
		
		// JDBC returns one count per argument array, in the order the arrays were added.
		int[] updateCounts = jdbcOperations.batchUpdate(sql, args);
		
		// Example: counts [3, 0, 1] sum to 4 with the simple handler and to 2 with the non-zero
		// handler.
		for(int count : updateCounts) {
			updateCount += affectedRowsHandler.getAffectedRows(count);
		}
		
		return updateCount;
	}
}
