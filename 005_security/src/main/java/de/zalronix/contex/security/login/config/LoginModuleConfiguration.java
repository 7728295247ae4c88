package de.zalronix.contex.security.login.config;

import java.io.Serializable;

/**
 * Common interface for login module configurations.
 *
 */
public interface LoginModuleConfiguration extends Serializable {

	/**
	 * Validates that the provided configuration is valid and consistent.
	 *
	 * @throws IllegalArgumentException - if the configuration is not valid
	 */
	void validate() throws IllegalArgumentException;
}
