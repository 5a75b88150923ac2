package com.telteno.common.db.batch;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple base class to implement your own JDBC batch updaters.
 * 
 * Use this class or subclasses as follows:
 * 1) set auto commit to false
 * 2) execute your updates with addArgs() and periodically call batchUpdate() to purge the pending updates.
 * 3) _ALWAYS_ call batchUpdate() to purge the remaining updates before committing the connection.
 * 4) commit the connection.
 * 
 * It is important to periodically purge the batch because very large update sets consume a lot of memory.  
 *
 * Subclasses must implement doBatchUpdate() to handle the actual update based on the current batch arguments.
 * 
 *
 */
public abstract class SimpleJdbcBatchUpdaterBase implements JdbcBatchUpdater {

	private final String sql;
	
	/**
	 * Replaced rather than cleared on reset, so a list already passed to doBatchUpdate is never
	 * mutated.
	 */
	private List<Object[]> args;
	private final int expectedBatchSize;
	
	
	protected SimpleJdbcBatchUpdaterBase(String sql, int expectedBatchSize) {
		Objects.requireNonNull(sql);
		// Zero is allowed; it only sets the starting capacity of the list.
		AssertUtils.checkParam(expectedBatchSize >= 0);
		
		this.sql = sql;
		this.expectedBatchSize = expectedBatchSize;
		
		reset();
	}

	
	@Override
	public void addArgs(Object... args) {
		// The varargs array is stored by reference, not copied.
		this.args.add(args);
	}
	
	
	@Override
	public long batchUpdate() {
		long updateCount = 0;
		
		// An empty batch returns 0 without touching the database.
		if (!isEmpty()) {
			try {
				updateCount = doBatchUpdate(sql, args);
			} finally {
				reset();
			}
		}
		
		return updateCount;
	}
	
	/**
	 * This method should execute batch update on the current SQL.
	 * 
	 * @param sql
	 * @param args
	 * @return number of rows affected
	 */
	abstract protected long doBatchUpdate(String sql, List<Object[]> args);


	@Override
	public boolean isEmpty() {
		return this.args.isEmpty();
	}
	
	
	@Override
	public int getArgCount() {
		return this.args.size();
	}
	
	
	@Override
	public void reset() {
		this.args = new ArrayList<>(expectedBatchSize);
	}
}
