/*
 * Stand-in for the ERMS host's marker of a business rule interface, which is not available here.
 */
package de.zalronix.mediatrix.api.interfaces.businessrules.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BRAnnotation {

	boolean isServer();

	String displayName();
}
