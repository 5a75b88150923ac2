/*
 * Gives a type an id of type T, which the enum lookups match on.
 */
package com.telteno.common.lang

interface Entity<T> {
    val id: T
}
