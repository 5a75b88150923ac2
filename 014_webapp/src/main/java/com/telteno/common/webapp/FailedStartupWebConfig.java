/*
 * Web layer for a server that cannot start normally. It exposes only a status controller backed by
 * this class, whose status is always CRITICAL and carries the startup error. The message comes
 * from server.startupErrorMessage, set by the server's fallback before the monitoring-only context
 * is created, and is passed through toCauseString once in the constructor.
 */
package com.telteno.common.webapp;

import com.telteno.common.webapp.status.DetailedServerStatus;
import com.telteno.common.webapp.status.ServerStatusSource;
import com.telteno.common.webapp.status.StatusController;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import static com.telteno.common.util.ResourceUtils.toCauseString;
import static com.telteno.common.webapp.status.ServerStatus.CRITICAL;

@Configuration
@Import(CommonWebConfig.class)
public class FailedStartupWebConfig implements ServerStatusSource {
    private final String errorMessage;

    public FailedStartupWebConfig(@Value("${server.startupErrorMessage}") String errorMessage) {
        this.errorMessage = toCauseString(errorMessage);
    }

    @Bean
    public StatusController statusController() {
        return new StatusController(this);
    }

    @Override
    public DetailedServerStatus getDetailedStatus() {
        return new DetailedServerStatus(CRITICAL, "Cannot start server: " + errorMessage + ".");
    }
}
