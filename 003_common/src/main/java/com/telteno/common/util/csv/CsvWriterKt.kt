/*
 * Line terminator and the substrings that make CsvWriter quote a field.
 */
@file:JvmName("CsvWriterKt")

package com.telteno.common.util.csv

const val NEW_LINE = "\r\n"

@JvmField
internal val CHARS_REQUIRE_QUOTING = listOf("\r", "\n", "\"", ",", ";")
