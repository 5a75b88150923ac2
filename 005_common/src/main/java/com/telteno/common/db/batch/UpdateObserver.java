package com.telteno.common.db.batch;

/**
 * An interface that observes the progress of updating.
 *
 */
public interface UpdateObserver {
	
	/**
	 * Called after each flush with the cumulative count since the last batchUpdate.
	 */
	public void rowsProcessed(long totalRowCount);

}
