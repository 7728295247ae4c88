/*
 * Lets the callback handler pick one of several token providers and obtains the authentication
 * from that choice, reusing any username and password the handler already collected.
 */
package de.zalronix.contex.security.login;

import org.springframework.security.core.Authentication;

/**
 * {@link LoginTokenProvider} that delegates to arbitrary selected TokenProviders.
 *
 */
public class ChoosingTokenProvider implements LoginTokenProvider {

	private LoginTokenProvider[] choices;

	public ChoosingTokenProvider(LoginTokenProvider... choices) {
		this.choices = choices;
	}

	@Override
	public Authentication getAuthentication(LoginCallbackHandler callbackHandler) {
		LoginCallback callback = new LoginCallback();
		LoginTokenProvider choice = callbackHandler.handle(callback, choices);
		if (choice != null) {
			if (choice.supportsNonInteractiveLogin()) {
				return choice.getAuthentication(callbackHandler);
			}
			// Interactive providers get a PrefilledLoginCallbackHandler over the callback just
			// filled, so they read the same credentials instead of prompting again.
			return choice.getAuthentication(new PrefilledLoginCallbackHandler(callback));
		}
		// A null choice means the user aborted, which LoginManager treats as a cancelled login.
		return null;
	}

	@Override
	public boolean supportsNonInteractiveLogin() {
		return false;
	}

	@Override
	public String name() {
		return null;
	}

	public String toString(){
		return this.name();
	}

}
