/*
 * Immutable value pairing a nullable name with a nullable timestamp string.
 */
package com.telteno.common.security.daas2

data class Daas2Entry(val name: String?, val timestamp: String?)
