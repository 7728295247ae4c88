package de.zalronix.contex.security.login;

/**
 * Container for the username and password a {@link LoginCallbackHandler} collects for a
 * {@link LoginTokenProvider}.
 *
 */
public class LoginCallback {

	private String username;

	/**
	 * A char array can be overwritten after use, unlike a String.
	 */
	private char[] password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

}
