package de.zalronix.contex.security.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security context configuration that enables the global strategy and authenticates as system user.
 * 
 */
public class SecurityContextConfiguration {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityContextConfiguration.class);
	
	
	public SecurityContextConfiguration() {
		// The strategy must be set before authenticating, otherwise the system user lands in a
		// context that the switch discards.
		ContexSecurityTool.enableGlobalSecurityContext();
		ContexSecurityTool.authenticateAsSystemUser();
		LOGGER.info("SecurityContextStrategy set to mode 'GLOBAL' and authenticated as contex system user.");
	}
	
}
