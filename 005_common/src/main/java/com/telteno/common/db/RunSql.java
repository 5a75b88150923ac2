/*
 * Holds one SQL update statement with its arguments and executes it against the JDBC operations
 * passed to run; each run call executes the statement again.
 */
package com.telteno.common.db;

import com.telteno.common.db.init.AbstractJdbcRunnable;
import com.telteno.common.lang.ObjectUtils;

import java.util.Objects;

import org.springframework.jdbc.core.JdbcOperations;

public class RunSql extends AbstractJdbcRunnable {
	
	private final String sql;
	private final Object[] args;
	
	
	public RunSql(String sql, Object... args) {
		this.sql = Objects.requireNonNull(sql);
		// Copying the array keeps later changes by the caller from altering the stored arguments.
		this.args = args.clone();
	}


	@Override
	public void run(JdbcOperations jdbcOperations) {
		jdbcOperations.update(sql, args);
	}

	
	@Override
	public String toString() {
		return ObjectUtils.reflectionToString(this);
	}
}
