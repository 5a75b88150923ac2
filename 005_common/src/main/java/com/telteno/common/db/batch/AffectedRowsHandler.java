/*
 * Maps one statement's JDBC update count to the number a batch updater adds to its total.
 */
package com.telteno.common.db.batch;

public interface AffectedRowsHandler {
	
	public int getAffectedRows(int jdbcAffectedRows);
	
}
