/*
 * Creates a WindowsLoginTokenProvider for a Windows login configuration and passes along an
 * optional TextEncryptor, so the tokens it builds are encrypted with it. The
 * WindowsAuthenticationProvider that later reads those tokens needs an encryptor able to decrypt
 * what this one produces.
 */
package de.zalronix.contex.security.windows;

import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;

import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Builds token providers for {@link WindowsLoginConfiguration}s.
 * 
 */
public class WindowsLoginConfigurationHandler implements LoginModuleHandler<WindowsLoginConfiguration> {

	private TextEncryptor encryptor;
	
	/**
	 * {@inheritDoc}
	 * The authentication built is an {@link WindowsLoginToken}.
	 */
	@Override
	public WindowsLoginTokenProvider buildTokenProvider(final WindowsLoginConfiguration config) {
		WindowsLoginTokenProvider windowsLoginTokenProvider = new WindowsLoginTokenProvider();
		// When no encryptor was set, the provider keeps its noOpText default and tokens carry
		// plain values.
		if (encryptor != null)
			windowsLoginTokenProvider.setEncryptor(encryptor);
		return windowsLoginTokenProvider;
	}

	/**
	 * Pairing {@link WindowsLoginConfiguration}.
	 */
	@Override
	public boolean supports(final Class<? extends LoginModuleConfiguration> configurationClass) {
		return WindowsLoginConfiguration.class.isAssignableFrom(configurationClass);
	}

	public void setEncryptor(TextEncryptor encryptor) {
		this.encryptor = encryptor;
	}

}
