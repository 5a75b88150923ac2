/*
 * Inverts another Spring condition and passes it the same context and metadata; wrapped around a
 * BooleanSystemPropertyCondition, for example, it matches while the property is unset or not true.
 */
package com.telteno.commons.java.spring.context;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches exactly when its delegate does not.
 */
public class NegatingCondition implements Condition {

    private final Condition delegate;

    public NegatingCondition(Condition delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return !delegate.matches(context, metadata);
    }
}
