/*
 * Holds the login module configurations that the backend supplies, and checks each one when they
 * are set.
 */
package de.zalronix.contex.security.login.config;

import java.io.Serializable;

/**
 * Login configuration holding the login module configurations.
 *
 */
public class LoginConfiguration implements Serializable {

	private static final long serialVersionUID = -5221460905329507240L;

	private LoginModuleConfiguration[] moduleConfigurations;


	public LoginModuleConfiguration[] getModuleConfigurations() {
		return this.moduleConfigurations;
	}

	public void setModuleConfigurations(LoginModuleConfiguration[] moduleConfigurations) {
		// Each entry is validated before the field is assigned. If one throws, the previous array
		// is kept. A null array throws NullPointerException.
		for (LoginModuleConfiguration loginModuleConfiguration : moduleConfigurations) {
			loginModuleConfiguration.validate();
		}
		this.moduleConfigurations = moduleConfigurations;
	}

}
