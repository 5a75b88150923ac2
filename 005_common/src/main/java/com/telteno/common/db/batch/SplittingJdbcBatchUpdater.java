/*
 * Wraps another batch updater and flushes it automatically whenever the rows added since the last
 * flush reach the maximum, accumulating the update counts until batchUpdate returns the total.
 */
package com.telteno.common.db.batch;

import com.telteno.common.lang.AssertUtils;

import java.util.Objects;

public class SplittingJdbcBatchUpdater implements JdbcBatchUpdater {
	
	private final int maximumBatchSize;

	private final JdbcBatchUpdater updater;
	/**
	 * Rows added since the last flush; isEmpty and getArgCount report this count, not the wrapped
	 * updater's.
	 */
	private int argCount = 0;
	/**
	 * Running total across automatic flushes, cleared only when batchUpdate returns it.
	 */
	private long updateCount = 0;
	private final UpdateObserver updateObserver;

	
	public SplittingJdbcBatchUpdater(JdbcBatchUpdater updater, int maximumBatchSize) {
		this(updater, maximumBatchSize, NullUpdateObserver.nullUpdateObserver());
	}
	
	
	public SplittingJdbcBatchUpdater(JdbcBatchUpdater updater, int maximumBatchSize, UpdateObserver updateObserver) {
		AssertUtils.checkParam(maximumBatchSize > 0);
		
		this.updater = Objects.requireNonNull(updater);
		this.maximumBatchSize = maximumBatchSize;
		this.updateObserver = Objects.requireNonNull(updateObserver);
	}


	@Override
	public void addArgs(Object... args) {
		updater.addArgs(args);
		argCount++;
		
		if (argCount >= maximumBatchSize) {
			doBatchUpdate();
		}
	}


	@Override
	public boolean isEmpty() {
		return argCount == 0;
	}


	@Override
	public int getArgCount() {
		return argCount;
	}


	@Override
	public long batchUpdate() {
		if (!isEmpty()) {
			doBatchUpdate();
		}
		
		final long result = updateCount;
		updateCount = 0;
		
		return result;
	}
	
	
	protected void doBatchUpdate() {
		updateCount += updater.batchUpdate();
		argCount = 0;
		
		// The observer gets the running total, not the chunk size: with maximum 2 and five rows
		// each affecting one database row, it sees 2, 4, then 5 from the final batchUpdate.
		updateObserver.rowsProcessed(updateCount);
	}


	@Override
	public void reset() {
		updater.reset();
	}
}
