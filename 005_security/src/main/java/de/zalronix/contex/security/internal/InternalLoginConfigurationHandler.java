package de.zalronix.contex.security.internal;

import de.zalronix.contex.security.login.LoginTokenProvider;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Configuration handler used for JAAS login with username and password over configured {@link UserDetailsService}.
 */
public class InternalLoginConfigurationHandler implements LoginModuleHandler<InternalLoginConfiguration> {

    private PasswordEncoder passwordEncoder;


    /**
     * The configuration is not read because it carries no options. Every call returns a new
     * provider.
     */
    @Override
    public LoginTokenProvider buildTokenProvider(final InternalLoginConfiguration configuration) {
        InternalLoginTokenProvider provider = new InternalLoginTokenProvider();

        // The encoder is passed on only when set. Otherwise the provider keeps its own BCrypt
        // default.
        if (this.passwordEncoder != null) {
            provider.setPasswordEncoder(this.passwordEncoder);
        }

        return provider;
    }


    @Override
    public boolean supports(final Class<? extends LoginModuleConfiguration> configurationClass) {
        // Subclasses of InternalLoginConfiguration are handled too.
        return InternalLoginConfiguration.class.isAssignableFrom(configurationClass);
    }


    /**
     * Sets the {@link PasswordEncoder} instance to be used to encode and verify passwords.
     * If not set, the password will be compared using {@link org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder#matches(CharSequence, String)}
     *
     * @param passwordEncoder must not be {@code null}.
     */
    public void setPasswordEncoder(final PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }
}
