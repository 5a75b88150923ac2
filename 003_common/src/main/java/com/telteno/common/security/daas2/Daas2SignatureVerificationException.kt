/*
 * Message-only verification error that the command-line tool maps to exit code 3.
 */
package com.telteno.common.security.daas2

class Daas2SignatureVerificationException(message: String) : Daas2VerificationException(message)
