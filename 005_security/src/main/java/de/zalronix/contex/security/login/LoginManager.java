package de.zalronix.contex.security.login;

import org.springframework.security.core.Authentication;

/**
 * The login manager performs the login by obtaining a login authentication from
 * the configured {@link LoginTokenProvider} and setting it up
 * in the application context with the {@link LoginHandler}.
 * The login manager may leverage user interaction via the provided {@link LoginCallbackHandler}.
 *
 */
public class LoginManager {

	private LoginTokenProvider loginTokenProvider;

	private LoginHandler loginHandler;

	private LoginCallbackHandler callbackHandler;

	/**
	 * Starts the login using the provided callback handler.
	 *
	 * @param callbackHandler {@link LoginCallbackHandler} to use for this login attempt.
	 * @return true if the login succeeded, false if it was canceled
	 */
	public boolean login(LoginCallbackHandler callbackHandler) {
		return performLogin(callbackHandler);
	}

	/**
	 * Starts the login using the configured callback handler.
	 *
	 * @return true if the login succeeded, false if it was canceled
	 */
	public boolean login() {
		if (callbackHandler == null) {
			throw new IllegalStateException("No LoginCallbackHandler configured!");
		}
		return performLogin(callbackHandler);
	}

	/**
	 * Performs actual login by obtaining credentials with the tokenProvider and delegating
	 * the authentication to the {@link LoginHandler}.
	 */
	private boolean performLogin(LoginCallbackHandler callbackHandler) {
		try {
			// A null result means the user cancelled, and it yields false without calling the
			// login handler.
			Authentication authentication = loginTokenProvider.getAuthentication(callbackHandler);
			if (authentication == null) {
				//Authentication canceled or not performed
				return false;
			}
			Authentication login = loginHandler.login(authentication);
			// If the backend returns null, this throws, and the catch reports it as a failed
			// login.
			callbackHandler.loginSuccess(login.getName());
			return true;
		} catch(Exception e) {
			callbackHandler.loginFailed(e.getMessage());
			throw e;
		}
	}

	public void logout() {
		loginHandler.logout();
	}

	public void setCallbackHandler(LoginCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}

	public void setLoginTokenProvider(LoginTokenProvider loginTokenProvider) {
		this.loginTokenProvider = loginTokenProvider;
	}

}
