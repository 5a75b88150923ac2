/*
 * Unchecked exception that keeps the update whose headerPath is named in the message, plus the
 * cause.
 */
package com.telteno.common.guts2.exception

import com.telteno.common.guts2.updates.Guts2Update

class BrokenHeaderException(val update: Guts2Update, cause: Throwable)
    : RuntimeException("Broken header found at \"${update.headerPath}\"", cause)
