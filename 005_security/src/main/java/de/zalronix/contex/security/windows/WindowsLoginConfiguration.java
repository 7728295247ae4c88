/*
 * Carries no settings of its own; it marks Windows logins so WindowsLoginConfigurationHandler
 * picks it, and validate has nothing to check.
 */
package de.zalronix.contex.security.windows;

import de.zalronix.contex.security.login.config.LoginModuleConfiguration;

/**
 * Configuration for Windows logins.
 *
 */
public class WindowsLoginConfiguration implements LoginModuleConfiguration {

	private static final long serialVersionUID = -6606698504132759220L;

	@Override
	public void validate() {
	}
}
