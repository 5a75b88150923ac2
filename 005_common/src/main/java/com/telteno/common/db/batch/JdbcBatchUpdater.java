/*
 * Contract for buffering argument rows and later executing them as one batched update that returns
 * an affected-row total.
 */
package com.telteno.common.db.batch;

public interface JdbcBatchUpdater {
	
	public void addArgs(Object... args);
	public boolean isEmpty();
	public int getArgCount();
	public long batchUpdate();
	public void reset();
}
