/*
 * The two levels a DetailedServerStatus can report: OK or CRITICAL.
 */
package com.telteno.common.webapp.status;

public enum ServerStatus {
    OK,
    CRITICAL
}
