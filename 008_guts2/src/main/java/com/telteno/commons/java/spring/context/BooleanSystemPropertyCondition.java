/*
 * Spring condition that holds only when the named system property is the text true, in any case;
 * the no-argument matches lets plain code ask the same question.
 */
package com.telteno.commons.java.spring.context;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the named system property is "true".
 */
public class BooleanSystemPropertyCondition implements Condition {

    private final String property;

    public BooleanSystemPropertyCondition(String property) {
        this.property = property;
    }

    public boolean matches() {
        // An unset property yields false.
        return Boolean.getBoolean(property);
    }

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return matches();
    }
}
