package de.zalronix.contex.security.login;

import org.springframework.security.core.Authentication;

/**
 * Token provider that allows to obtain the necessary authentication credentials.
 *
 */
public interface LoginTokenProvider {

	/**
	 * Callback for obtaining an {@link Authentication}.
	 *
	 * @param callbackHandler - LoginCallbackHandler to be used to get an authentication object.
	 * @return The set-up authentication
	 */
	Authentication getAuthentication(LoginCallbackHandler callbackHandler);

	/**
	 * Determines whether this provider can initialize itself without user interaction.
	 *
	 * @return Non-interactive login is supported or not
	 */
	boolean supportsNonInteractiveLogin();

	/**
	 * @return The name of the token provider
	 */
	String name();

}
