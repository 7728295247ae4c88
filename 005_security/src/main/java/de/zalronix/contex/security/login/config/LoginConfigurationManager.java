package de.zalronix.contex.security.login.config;

import de.zalronix.contex.security.login.ChoosingTokenProvider;
import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.LoginTokenProvider;

import java.util.List;

/**
 * Used to transform the {@link LoginModuleConfiguration} to the corresponding {@link LoginTokenProvider}
 * for usage by the {@link de.zalronix.contex.security.login.LoginManager}.
 *
 */
public class LoginConfigurationManager {

	private LoginService loginService;

	private List<LoginModuleHandler<LoginModuleConfiguration>> configurationHandlers;

	public LoginModuleConfiguration[] getModuleConfigurations() {
		return this.loginService.getLoginConfiguration().getModuleConfigurations();
	}

	/**
	 * Builds the (combined if multiple) token provider(s) for the configured module configurations.
	 *
	 * @return TokenProvider for the configuration
	 */
	public LoginTokenProvider buildLoginProvider() {
		// The configuration is fetched from the backend service on each call, not cached.
		LoginModuleConfiguration[] moduleConfigurations = getModuleConfigurations();
		if (moduleConfigurations == null || moduleConfigurations.length == 0) {
			throw new IllegalArgumentException("No login module configuration available!");
		}
		// A single module is returned as-is, with no chooser wrapped around it, so no selection
		// dialog appears.
		if (moduleConfigurations.length == 1) {
			return buildLoginProvider(moduleConfigurations[0]);
		}
		LoginTokenProvider[] providers = new LoginTokenProvider[moduleConfigurations.length];
		for (int i = 0; i < moduleConfigurations.length; i++) {
			providers[i] = buildLoginProvider(moduleConfigurations[i]);
		}
		// With several modules the user picks among them; for example, two configurations give a
		// chooser with two options, in configuration order.
		return new ChoosingTokenProvider(providers);
	}

	/**
	 * Builds token provider by delegating to appropriate {@link LoginModuleHandler}
	 *
	 * @param conf Configuration
	 * @return TokenProvider for the configuration
	 */
	private LoginTokenProvider buildLoginProvider(LoginModuleConfiguration conf) {
		// Handlers are tried in list order and the first one whose supports() accepts the exact
		// configuration class wins, so ordering matters when handlers overlap.
		for (LoginModuleHandler<LoginModuleConfiguration> handler : this.configurationHandlers) {
			if (handler.supports(conf.getClass())) {
				return handler.buildTokenProvider(conf);
			}
		}
		throw new IllegalArgumentException("No configuration handler available for '" + conf.getClass() + "'");
	}

	public void setLoginService(LoginService loginService) {
		this.loginService = loginService;
	}

	public void setConfigurationHandlers(List<LoginModuleHandler<LoginModuleConfiguration>> configurationHandlers) {
		this.configurationHandlers = configurationHandlers;
	}

}
