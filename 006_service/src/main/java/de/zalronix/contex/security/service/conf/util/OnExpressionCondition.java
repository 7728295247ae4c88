/*
 * Evaluates the SpEL expression in the value attribute of ConditionalOnExpression and lets Spring
 * register the annotated component only when it yields true. Environment placeholders are resolved
 * first. The bean factory's expression resolver then evaluates the expression, or a standard
 * resolver does when the factory has none.
 */
package de.zalronix.contex.security.service.conf.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanExpressionContext;
import org.springframework.beans.factory.config.BeanExpressionResolver;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.expression.StandardBeanExpressionResolver;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * {@link Condition} that checks if a SpEl Expression matches
 *
 */
public class OnExpressionCondition implements Condition {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnExpressionCondition.class);


    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
        // The cast expects the annotation to be present with a String value; the unchanged text is
        // kept for the debug log.
        String expression = (String) metadata.getAnnotationAttributes(ConditionalOnExpression.class.getName()).get("value");
        final String rawExpression = expression;
        // Wraps bare text as an evaluated expression, so "${feature.on}" becomes
        // "#{${feature.on}}".
        if (!expression.startsWith("#{")) {
            expression = "#{" + expression + "}";
        }
        // Placeholders are replaced before evaluation, so with feature.on=true the text
        // "#{${feature.on}}" becomes "#{true}".
        expression = context.getEnvironment().resolvePlaceholders(expression);
        ConfigurableListableBeanFactory beanFactory = context.getBeanFactory();
        BeanExpressionResolver beanExpressionResolver = beanFactory != null ? beanFactory.getBeanExpressionResolver() : null;
        // This context lets the expression refer to beans; it stays null when there is no bean
        // factory.
        BeanExpressionContext expressionContext = beanFactory != null ? new BeanExpressionContext(beanFactory, null) : null;

        if (beanExpressionResolver == null) {
            beanExpressionResolver = new StandardBeanExpressionResolver();
        }
        // The expression must evaluate to a Boolean for this unboxing cast to succeed.
        boolean result = (Boolean) beanExpressionResolver.evaluate(expression, expressionContext);
        LOGGER.debug("Evaluated expression [{}] to [{}]", rawExpression, result);
        return result;
    }

}
