/*
 * Verification error with an optional cause; @JvmOverloads also gives Java a message-only
 * constructor.
 */
package com.telteno.common.security.daas2

class Daas2InternalVerificationException @JvmOverloads constructor(message: String, cause: Throwable? = null)
    : Daas2VerificationException(message, cause)
