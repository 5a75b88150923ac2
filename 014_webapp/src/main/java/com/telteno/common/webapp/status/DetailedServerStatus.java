/*
 * Immutable pairing of a ServerStatus level with a free-text message, returned by
 * StatusController; both fields are stored as given, null included.
 */
package com.telteno.common.webapp.status;

public final class DetailedServerStatus {
    private final ServerStatus status;
    private final String message;

    public DetailedServerStatus(ServerStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public ServerStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
