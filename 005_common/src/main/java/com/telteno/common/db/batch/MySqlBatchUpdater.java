/*
 * Executes a buffered batch as a single multi-row statement: all collected argument arrays are
 * bound to the one named parameter args, which Spring's named-parameter support expands into a
 * parenthesised list of value tuples. The SQL is checked once at construction, so a malformed
 * statement fails when the updater is created rather than at the first flush.
 */
package com.telteno.common.db.batch;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;

import java.util.List;
import java.util.Objects;

import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;

/**
 * A simple JDBC batch updater that uses MySQL body argument batching with named
 * placeholders. Named placeholder must be :args and have syntax matching what is 
 * returned by the specific implementation. 
 * 
 * See {@link SimpleJdbcBatchUpdater} for more information.
 *
 */
public class MySqlBatchUpdater extends SimpleJdbcBatchUpdaterBase {
	
	private final NamedParameterJdbcOperations jdbcOperations;
	

	
	/**
	 * Static so the delegating constructor can wrap the operations before calling this(...), with
	 * the null check done before wrapping.
	 */
	private static NamedParameterJdbcTemplate wrapIntoNamedParameter(JdbcOperations jdbcOperations) {
		Objects.requireNonNull(jdbcOperations);
		return new NamedParameterJdbcTemplate(jdbcOperations);
	}
	
	
	public MySqlBatchUpdater(JdbcOperations jdbcOperations, String sql) {
		this(jdbcOperations, sql, 100);
	}
	
	
	public MySqlBatchUpdater(JdbcOperations jdbcOperations, String sql, int expectedBatchSize) {
		this(wrapIntoNamedParameter(jdbcOperations), sql, expectedBatchSize);
	}
	
	
	public MySqlBatchUpdater(NamedParameterJdbcOperations jdbcOperations, String sql, int expectedBatchSize) {
		super(sql, expectedBatchSize);
		
		Objects.requireNonNull(jdbcOperations);
		this.jdbcOperations = jdbcOperations;
		
		validateSql(sql);
	}
	
	
	/**
	 * Parses the SQL with a string bound to args and requires exactly one named parameter, called
	 * args, so SQL that names :args twice or uses another name fails the check. Errors Spring
	 * raises while building the value array, such as named and ? placeholders mixed, are rethrown
	 * as IllegalArgumentException.
	 */
	private void validateSql(String sql) {
		ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
		
		MapSqlParameterSource paramSource = new MapSqlParameterSource(FCollections.asMap(FCollections.entry("args", "value")));
		
		List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource);
		
		AssertUtils.checkParam(declaredParameters.size() == 1 && declaredParameters.get(0).getName().equals("args"), "Named parameter :args is missing in SQL: " + sql); 
		
		try {
			NamedParameterUtils.buildValueArray(parsedSql, paramSource, declaredParameters);
		} catch (InvalidDataAccessApiUsageException e) {
			throw new IllegalArgumentException(e);
		}
	}


	@Override
	protected long doBatchUpdate(String sql, List<Object[]> args) {
		// One statement covers the whole batch, so the result is its single update count and no
		// per-row affected-rows handler applies.
		return jdbcOperations.update(sql, FCollections.asMap(FCollections.entry("args", args)));
	}
}
