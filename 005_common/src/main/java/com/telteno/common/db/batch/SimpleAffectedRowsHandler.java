/*
 * Passes each JDBC update count through unchanged, negative status codes included.
 */
package com.telteno.common.db.batch;

public class SimpleAffectedRowsHandler implements AffectedRowsHandler {

	@Override
	public int getAffectedRows(int jdbcAffectedRows) {
		return jdbcAffectedRows;
	}

}
