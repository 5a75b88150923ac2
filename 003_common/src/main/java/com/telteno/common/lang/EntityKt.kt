/*
 * Finds the enum constant whose Entity id equals the given id by scanning constants in declaration
 * order and taking the first match. The string variant ignores case.
 */
@file:JvmName("EntityKt")

package com.telteno.common.lang

import kotlin.text.equals

fun <ID, T> resolveEnum(id: ID, klass: Class<T>): T
        where T : Enum<*>, T : Entity<ID> {
    return klass.enumConstants.find { id == it.id } ?: throw IllegalArgumentException("Cannot find constant with id=\"$id\"")
}

fun <T> resolveEnumIgnoreCase(id: String, klass: Class<T>): T
        where T : Enum<*>, T : Entity<String> {
    return klass.enumConstants.find { id.equals(it.id, true) } ?: throw IllegalArgumentException("Cannot find constant with id=\"$id\"")
}

/**
 * Returns default instead of throwing when no id matches.
 */
fun <ID, T> resolveEnumQuietly(id: ID, klass: Class<T>, default: T): T
        where T : Enum<*>, T : Entity<ID> {
    return klass.enumConstants.find { id == it.id } ?: default
}
