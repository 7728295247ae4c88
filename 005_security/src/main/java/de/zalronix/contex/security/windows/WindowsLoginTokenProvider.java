/*
 * Asks a LoginCallbackHandler to collect a username and password and packs both, encrypted with
 * its TextEncryptor, into a WindowsLoginToken.
 */
package de.zalronix.contex.security.windows;

import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginCallbackHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;

import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Builds {@link WindowsLoginToken}s.
 * 
 */
public class WindowsLoginTokenProvider implements LoginTokenProvider {

	/** The encryptor instance. */
	private TextEncryptor encryptor = Encryptors.noOpText();
	
	/**
	 * {@inheritDoc}
	 * The authentication built is a {@link WindowsLoginToken}.
	 */
	@Override
	public Authentication getAuthentication(final LoginCallbackHandler callbackHandler) {
		LoginCallback callback = new LoginCallback();
		// The handler fills the callback and returns a non-null provider when this login should
		// proceed; a null choice yields a null authentication, so callers must allow for it.
		LoginTokenProvider choice = callbackHandler.handle(callback, this);
		if (choice != null) {
			// The char array password becomes a String before encryption; both values stay
			// encrypted until WindowsAuthenticationProvider decrypts them.
			return new WindowsLoginToken(this.encryptor.encrypt(callback.getUsername()), this.encryptor.encrypt(new String(callback.getPassword())));
		}
		return null;
	}

	/**
	 * Sets the {@link TextEncryptor}.
	 * 
	 * @param encryptor
	 *            the {@link TextEncryptor}.
	 */
	public void setEncryptor(final TextEncryptor encryptor) {
		this.encryptor = encryptor;
	}

	@Override
	public boolean supportsNonInteractiveLogin() {
		return false;
	}

	@Override
	public String name() {
		return "Windows";
	}

	@Override
	public String toString() {
		// Reuses name, so the provider shows as Windows wherever it is printed.
		return name();
	}
}
