package de.zalronix.contex.security.login;

/**
 * Callback handler for presenting the user with login specific interactions.
 *
 */
public interface LoginCallbackHandler {

	/**
	 * Resets the callback handler state.
	 */
	void reset();

	/**
	 * Handle interactions with user. <br/>
	 * Produces one of the following results:
	 * <ul>
	 * <li> a TokenProvider</li>
	 * <li> a username (possibly with a password) in the provided callback</li>
	 * <li> Null -> Log-In aborted by user</li>
	 * </ul>
	 * @param callback {@link LoginCallback} container for username and password provided by user
	 * @param providers TokenProviders available for login
	 * @return The TokenProvider that the user wants to use for login
	 */
	LoginTokenProvider handle(final LoginCallback callback, final LoginTokenProvider... providers);

	/**
	 * Called when a login attempt failed.
	 * @param message Message describing the error.
	 */
	void loginFailed(String message);
	/**
	 * Called when a login attempt succeeded.
	 * @param username The name of the logged-in user.
	 */
	void loginSuccess(String username);
}
