/*
 * Wraps JdbcOperations.queryForObject so that a query matching no row returns null instead of
 * throwing.
 */
package com.telteno.common.db

import org.springframework.dao.EmptyResultDataAccessException
import org.springframework.jdbc.core.JdbcOperations

public inline fun <reified T: Any> JdbcOperations.queryForOptionalObject(sql: String, vararg args: Any): T? {
    return try {
        this.queryForObject(sql, args, T::class.java)
    } catch (e: EmptyResultDataAccessException) {
        null
    }
}
