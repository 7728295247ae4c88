package de.zalronix.contex.security.login;

import org.springframework.security.core.Authentication;

/**
 * The LoginHandler is responsible for setting up the Springsecurity Authentication
 * in the security context.
 *
 */
public interface LoginHandler {

	/**
	 * Handle login and set up security context.
	 * @param authToken Authentication provided by the selected {@link LoginTokenProvider}.
	 * @return Authenticated Authentication object as returned by the backend {@link LoginService}
	 */
	Authentication login(Authentication authToken);

	/**
	 * Handles the logout request.
	 */
	void logout();

}
