package com.telteno.common.webapp;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Resolves ${...} placeholders in bean definitions and @Value against the context's environment,
 * failing on unknown keys.
 */
@Configuration
public class PropertySupportConfig {
    /**
     * Static, so Spring can create this BeanFactoryPostProcessor without first instantiating the
     * configuration class.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }
}
