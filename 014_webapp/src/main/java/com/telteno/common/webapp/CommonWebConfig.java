/*
 * Enables Spring MVC and overrides configureMessageConverters, which replaces Spring's default
 * converters with exactly two: a resource converter and a Jackson JSON converter using the shared
 * ObjectMapper.
 */
package com.telteno.common.webapp;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import static com.telteno.common.json.util.JsonUtils.objectMapper;

@Configuration
@EnableWebMvc
@Import(PropertySupportConfig.class)
public class CommonWebConfig implements WebMvcConfigurer {
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        converter.setObjectMapper(objectMapper());
        // The resource converter is added first, so Resource return values are written as raw
        // content before JSON is considered.
        Collections.addAll(converters, new ResourceHttpMessageConverter(), converter);
    }
}
