package de.zalronix.contex.security.login.config;

import de.zalronix.contex.security.login.LoginTokenProvider;

/**
 * Handles the transformation of a {@link LoginModuleConfiguration} to the
 * corresponding {@link LoginTokenProvider}.
 *
 */
public interface LoginModuleHandler<T extends LoginModuleConfiguration> {

	/**
	 * Transforms the configuration to a {@link LoginTokenProvider}.
	 *
	 * @param conf Configuration
	 * @return TokenProvider corresponding to the passed in configuration.
	 */
	LoginTokenProvider buildTokenProvider(T conf);

	/**
	 * @param type configuration to test
	 * @return true, if this handler supports the type of the configuration
	 */
	boolean supports(Class<? extends LoginModuleConfiguration> type);
}
