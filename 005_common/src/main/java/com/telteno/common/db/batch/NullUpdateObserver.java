/*
 * A no-op progress observer shared as one instance; the private constructor keeps callers on
 * nullUpdateObserver().
 */
package com.telteno.common.db.batch;

public class NullUpdateObserver implements UpdateObserver {
	
	private static final UpdateObserver INSTANCE = new NullUpdateObserver();
	
	public static UpdateObserver nullUpdateObserver() {
		return INSTANCE;
	}
	

	private NullUpdateObserver() {		
	}


	@Override
	public void rowsProcessed(long totalRowCount) {
		
	}
}
