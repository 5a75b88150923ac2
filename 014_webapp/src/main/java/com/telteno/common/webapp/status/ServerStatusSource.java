/*
 * Supplies the status that StatusController returns on each /status request.
 */
package com.telteno.common.webapp.status;

public interface ServerStatusSource {
    DetailedServerStatus getDetailedStatus();
}
