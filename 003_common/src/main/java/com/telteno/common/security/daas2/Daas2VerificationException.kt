/*
 * Unchecked sealed base for the verification errors, so callers need not declare them.
 */
package com.telteno.common.security.daas2

sealed class Daas2VerificationException(message: String, cause: Throwable? = null)
    : RuntimeException(message, cause)
