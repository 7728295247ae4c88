/*
 * Spring applies OnExpressionCondition to every type or method carrying this annotation, and
 * registers it only when that condition matches.
 */
package de.zalronix.contex.security.service.conf.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ ElementType.TYPE, ElementType.METHOD }) @Retention(RetentionPolicy.RUNTIME) @Documented @Conditional(OnExpressionCondition.class)
public @interface ConditionalOnExpression
{
	/**
	 * The SpEL expression to evaluate; placeholders are resolved first.
	 */
	String value();
}
