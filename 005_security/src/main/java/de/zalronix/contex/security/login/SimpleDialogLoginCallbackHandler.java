/*
 * Collects the login choice and credentials through Swing dialogs and reports success or failure
 * in message boxes.
 */
package de.zalronix.contex.security.login;

import javax.swing.JOptionPane;

public class SimpleDialogLoginCallbackHandler implements LoginCallbackHandler {

	@Override
	public LoginTokenProvider handle(final LoginCallback callback, final LoginTokenProvider... providers) {

		LoginTokenProvider choice;
		// A single provider skips the selection dialog. An empty array makes providers[0] below
		// throw ArrayIndexOutOfBoundsException. The dialog lists providers by their toString.
		if (providers.length == 1) {
			choice = providers[0];
		} else {
			choice = (LoginTokenProvider) JOptionPane.showInputDialog(null, "Choose", "Logintype", JOptionPane.PLAIN_MESSAGE, null, providers, providers[0]);
		}
		if (choice != null) {
			// Non-interactive providers are returned without asking for credentials.
			if (choice.supportsNonInteractiveLogin()) {
				return choice;
			}
			String username = JOptionPane.showInputDialog("Username");
			// Cancelling either prompt returns null without touching the callback.
			if (username != null) {
				String password = JOptionPane.showInputDialog("Password");
				if (password != null) {
					callback.setUsername(username);
					callback.setPassword(password.toCharArray());
					return choice;
				}
			}
		}
		return null;
	}


	@Override
	public void reset() {
	}

	@Override
	public void loginSuccess(String username) {
		JOptionPane.showMessageDialog(null, "Logged in as user: " + username, "Login successful" + username, JOptionPane.PLAIN_MESSAGE);
	}

	@Override
	public void loginFailed(String message) {
		JOptionPane.showMessageDialog(null, message, "Login failed", JOptionPane.PLAIN_MESSAGE);
	}

}
