package de.zalronix.contex.security.login;

import de.zalronix.contex.security.login.config.LoginConfiguration;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * The login service performs the necessary steps on the backend side to authenticate
 * the user.
 *
 */
public interface LoginService {

	/**
	 * @return LoginConfiguration as used by the backend
	 */
	LoginConfiguration getLoginConfiguration();

	/**
	 * Handles the authentication on the backend side.
	 * @param authentication provided by the {@link LoginTokenProvider} on the client side
	 * @return The backend Authentication
	 * @throws AuthenticationException if an authentication error occurred on the backend side
	 */
	Authentication authenticate(Authentication authentication) throws AuthenticationException;
}
