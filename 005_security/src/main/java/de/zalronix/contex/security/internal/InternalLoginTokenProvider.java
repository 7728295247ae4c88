package de.zalronix.contex.security.internal;

import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginCallbackHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;

import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Login module that uses the internal {@link UserDetailsService}.
 */
public class InternalLoginTokenProvider implements LoginTokenProvider {

    /**
     * BCrypt is the default unless setPasswordEncoder is called, for example by
     * InternalLoginConfigurationHandler.
     */
    private PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();


    /**
     * Creates an {@link InternalLoginToken} with the provided username and password.
     *
     * @param user will be used as principal
     * @param password will be used as credential with configured {@link PasswordEncoder}. If not set, password will be encode
     *                 with {@link BCryptPasswordEncoder}.
     * @return InternalLoginToken
     */
    private Authentication getToken(final String user, final String password) {
        // The password passes through the encoder before it is stored as the token's credentials.
        return new InternalLoginToken(user, passwordEncoder.encode(password));
    }


    /**
     * Sets the {@link PasswordEncoder} instance to be used to encode passwords.
     *
     * @param passwordEncoder must not be {@code null}.
     */
    public void setPasswordEncoder(final PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Authentication getAuthentication(final LoginCallbackHandler callbackHandler) {
        LoginCallback callback = new LoginCallback();
        // The handler fills the callback. A null choice means the user cancelled, and then null is
        // returned instead of a token.
        LoginTokenProvider choice = callbackHandler.handle(callback, this);

        if (choice != null) {
            // A non-null choice is taken to mean that both username and password were filled in.
            return getToken(callback.getUsername(), new String(callback.getPassword()));
        }

        return null;
    }


    /**
     * This login module requires user credentials and therefore needs interactive authentication.
     *
     * @return {@code false}
     */
    @Override
    public boolean supportsNonInteractiveLogin() {
        // Credentials must always come from the user, so this provider never logs in silently.
        return false;
    }


    /**
     * {@inheritDoc}
     *
     * @return name always returns <code>Internal</code>.
     */
    @Override
    public String name() {
        return "Internal";
    }


    /**
     * {@inheritDoc}
     *
     * @return name
     */
    @Override
    public String toString() {
        return this.name();
    }
}
