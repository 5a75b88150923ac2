package com.telteno.common.webapp.status;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves the server status as JSON at /status under the context path.
 */
@RestController
public class StatusController {
    private final ServerStatusSource statusSource;

    /**
     * The ServerStatusSource bean may live in the parent service context, since the web context is
     * its child.
     */
    public StatusController(ServerStatusSource statusSource) {
        this.statusSource = statusSource;
    }

    @GetMapping("/status")
    public DetailedServerStatus getStatus() {
        return statusSource.getDetailedStatus();
    }
}
