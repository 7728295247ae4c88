/*
 * Exposes the token provider built by LoginConfigurationManager as a Spring bean.
 */
package de.zalronix.contex.security.login.config;

import de.zalronix.contex.security.login.LoginTokenProvider;

import org.springframework.beans.factory.FactoryBean;

public class LoginProviderFactoryBean implements FactoryBean<LoginTokenProvider> {

	private LoginConfigurationManager configManager;

	@Override
	public LoginTokenProvider getObject() throws Exception {
		// Building queries the LoginService and picks a handler for each module configuration.
		return configManager.buildLoginProvider();
	}

	@Override
	public Class<?> getObjectType() {
		return LoginTokenProvider.class;
	}

	@Override
	public boolean isSingleton() {
		// Reporting a singleton lets Spring cache the first built provider instead of calling
		// getObject again.
		return true;
	}

	public void setConfigManager(LoginConfigurationManager configManager) {
		this.configManager = configManager;
	}

}
