/*
 * Decides from system properties and the file system whether service security is on. Enabled
 * passes that answer through and Disabled negates it, so for the same properties and files exactly
 * one of a pair of configurations guarded by them matches. The checks run in a fixed order: first
 * the disable flag, then a configured path that exists, then the file in the conf directory.
 */
package de.zalronix.contex.security.config;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class SecurityConfigCondition implements Condition {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityConfigCondition.class);

	private static final String SERVICE_SECURITY_DISABLED_PROPERTY = "de.zalronix.service.security.disabled";

	public static class Enabled implements Condition {
		/**
		 * Each wrapper holds its own SecurityConfigCondition, which has no instance fields, so
		 * both wrappers compute the same answer.
		 */
		private SecurityConfigCondition condition = new SecurityConfigCondition();

		@Override
		public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
			return condition.matches(context, metadata);
		}
	}

	public static class Disabled implements Condition {
		private SecurityConfigCondition condition = new SecurityConfigCondition();

		@Override
		public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
			return !condition.matches(context, metadata);
		}
	}

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		// check if security is disabled via property
		boolean disabled = Boolean.getBoolean(SERVICE_SECURITY_DISABLED_PROPERTY);
		if (disabled) {
			LOGGER.info("Contex service security disabled due to '{}' = true", SERVICE_SECURITY_DISABLED_PROPERTY);
			return false;
		}
		// otherwise try to get path from system property
		String configurationPath = System.getProperty(ContexSecurityConfiguration.SERVICE_SECURITY_CONFIG_PROPERTY);
		// A path that is set but points to no file is not an error: the check falls through to the
		// conf-directory file.
		if (configurationPath != null) {
			File configurationPathFile = new File(configurationPath);
			if (configurationPathFile.exists()) {
				LOGGER.debug("Contex security configuration [{}] found. Contex security enabled.",
						configurationPathFile);
				return true;
			}
		}
		// last but not least try to find our file in conf directory
		String confDir = System.getProperty("ityx.conf", System.getProperty("user.home"));
		File confFile = new File(confDir, "service-security-configuration.xml");
		boolean exists = confFile.exists();
		if (exists) {
			LOGGER.info("Contex security configuration [{}] found. Contex security enabled.", confFile);
		} else {
			LOGGER.info("Contex security configuration [{}] not found. Contex security disabled.", confFile);
		}

		// A missing file turns security off, the same result as setting the disable flag.
		return exists;
	}
}
