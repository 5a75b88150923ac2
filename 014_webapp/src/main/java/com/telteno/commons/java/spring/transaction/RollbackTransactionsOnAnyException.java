/*
 * Importing the nested Config swaps Spring's transaction attribute source for one whose annotation
 * parser first parses each @Transactional as usual and then appends a rollback rule for Throwable.
 * Spring picks the matching rule with the shortest class distance to the thrown exception. The
 * Throwable rule is therefore the loosest match and applies only when no declared rule is closer.
 */
package com.telteno.commons.java.spring.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Role;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.SpringTransactionAnnotationParser;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;

/**
 * Placed after @EnableTransactionManagement on a configuration class: @Transactional methods then
 * roll back on any exception, checked ones included, unless noRollbackFor names a closer match.
 * It replaces the transactionAttributeSource bean that @EnableTransactionManagement defines.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RollbackTransactionsOnAnyException.Config.class)
public @interface RollbackTransactionsOnAnyException {
    @Configuration
    class Config {
        /**
         * The infrastructure role matches the bean this one replaces, and the method name gives
         * the bean name transactionAttributeSource under which the replacement happens.
         */
        @Bean
        @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
        public TransactionAttributeSource transactionAttributeSource() {
            return new AnnotationTransactionAttributeSource(new SpringTransactionAnnotationParser() {
                @Override
                protected TransactionAttribute parseTransactionAnnotation(AnnotationAttributes attributes) {
                    RuleBasedTransactionAttribute attribute = (RuleBasedTransactionAttribute) super.parseTransactionAnnotation(attributes);
                    // Added last, so a rollbackFor or noRollbackFor on the annotation that matches
                    // more closely still wins: with noRollbackFor = IOException, a
                    // FileNotFoundException (distance 1 to IOException, 3 to Throwable) commits.
                    attribute.getRollbackRules().add(new RollbackRuleAttribute(Throwable.class));
                    return attribute;
                }
            });
        }
    }
}
