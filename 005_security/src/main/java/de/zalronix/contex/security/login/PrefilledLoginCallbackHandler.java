package de.zalronix.contex.security.login;

/**
 * {@link LoginCallbackHandler} that uses an internal callback to fill the pushed callback.
 * The first token provider is used for login.
 *
 */
public class PrefilledLoginCallbackHandler implements LoginCallbackHandler {

	private LoginCallback internalCallback;

	public PrefilledLoginCallbackHandler(LoginCallback internalCallback) {
		this.internalCallback = internalCallback;
	}

	@Override
	public void reset() {
	}

	@Override
	public LoginTokenProvider handle(LoginCallback callback, LoginTokenProvider... choices) {
		// The internal callback's values are copied into the callback passed in, so the target
		// provider sees them as if the user had just typed them.
		callback.setUsername(internalCallback.getUsername());
		callback.setPassword(internalCallback.getPassword());
		// Throws if no providers are passed in; the first provider is always chosen.
		return choices[0];
	}

	@Override
	public void loginFailed(String message) {
	}

	@Override
	public void loginSuccess(String username) {
	}

}
