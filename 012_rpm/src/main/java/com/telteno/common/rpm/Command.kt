/*
 * Holds a command's allowed argument-count range, command name included, and its action.
 */
package com.telteno.common.rpm

internal class Command(
    val mandatoryArgCount: Int,
    val maxArgCount: Int = mandatoryArgCount,
    val run: (args: Array<String>) -> Unit
)
