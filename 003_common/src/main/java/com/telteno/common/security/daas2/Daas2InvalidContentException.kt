/*
 * Message-only verification error that the command-line tool maps to exit code 2.
 */
package com.telteno.common.security.daas2

class Daas2InvalidContentException(message: String) : Daas2VerificationException(message)
