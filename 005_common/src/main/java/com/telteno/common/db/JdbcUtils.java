/*
 * Static helpers that read one scalar value, or one optional value, from a single-row query
 * through Spring JDBC operations. The optional variants turn a no-row result into an empty
 * Optional instead of an exception.
 */
package com.telteno.common.db;

import java.util.Map;
import java.util.Optional;

import org.intellij.lang.annotations.Language;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public abstract class JdbcUtils {
	
	/**
	 * Accepts one to 18 decimal digits and nothing else, so "123" matches while "-5", "" and any
	 * 19-digit string fail; 18 digits always fit in a long.
	 */
	public static final String VALID_TIMESTAMP_REGEX = "^[0-9]{1,18}$";
	
	
	public static int queryForInt(JdbcOperations jdbcOperations, String sql, Object... args) throws DataAccessException {
		return jdbcOperations.queryForObject(sql, args, Integer.class);
	}
	
	public static int queryForInt(NamedParameterJdbcOperations jdbcOperations, String sql, Map<String, ?> paramMap) throws DataAccessException {
		return jdbcOperations.queryForObject(sql, paramMap, Integer.class);
	}

	public static long queryForLong(JdbcOperations jdbcOperations, String sql, Object... args) throws DataAccessException {
		return jdbcOperations.queryForObject(sql, args, Long.class);
	}	
	
	/**
	 * Returns empty both when the query finds no row and when the single column is SQL NULL; more
	 * than one row still throws, because only the empty-result exception is caught.
	 */
	public static <T> Optional<T> queryForOptional(JdbcOperations jdbcOperations, String sql, Class<T> requiredType, Object... args) {
		try {
			return Optional.ofNullable(jdbcOperations.queryForObject(sql, requiredType, args));
		} catch (EmptyResultDataAccessException ex) {
			return Optional.empty();
		}
	}	
	
	public static <T> Optional<T> queryForOptional(JdbcOperations jdbcOperations, @Language("SQL") String sql, RowMapper<T> rowMapper, Object... args) {
		try {
			return Optional.ofNullable(jdbcOperations.queryForObject(sql, rowMapper, args));
		} catch (EmptyResultDataAccessException ex) {
			return Optional.empty();
		}
	}	
}
