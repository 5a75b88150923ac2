/*
 * Provides shared time beans: a TimeSource, the default-zone system Clock, and an Instant read
 * from that Clock once, when the singleton is created, which roughly marks when the context
 * started.
 */
package com.telteno.common.webapp;

import com.telteno.common.util.time.TimeSource;

import java.time.Clock;
import java.time.Instant;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import static com.telteno.common.util.time.SystemTime.systemTime;

@Configuration
@Import(PropertySupportConfig.class)
public class CommonBeansConfig {
    @Bean
    public TimeSource timeSource() {
        return systemTime();
    }

    @Bean
    public Clock clock() {
        return Clock.systemDefaultZone();
    }

    @Bean
    public Instant startTime(Clock clock) {
        return clock.instant();
    }
}
