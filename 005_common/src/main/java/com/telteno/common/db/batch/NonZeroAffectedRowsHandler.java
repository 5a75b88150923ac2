/*
 * Counts a statement as 1 if it reported any changed rows, else 0; negative JDBC status codes give
 * 0.
 */
package com.telteno.common.db.batch;

public class NonZeroAffectedRowsHandler implements AffectedRowsHandler {

	@Override
	public int getAffectedRows(int jdbcAffectedRows) {
		return jdbcAffectedRows > 0 ? 1 : 0;
	}

}
