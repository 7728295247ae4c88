/*
 * Authenticates InternalLoginToken requests against users loaded from a UserDetailsService, using
 * the flow of Spring's AbstractUserDetailsAuthenticationProvider. The parent's authenticate calls
 * retrieveUser, then additionalAuthenticationChecks to compare the passwords, then
 * createSuccessAuthentication to build the result. Authorities of the loaded user are normalized
 * by one shared SimpleAuthorityMapper. The final token comes from the ContexAuthenticationFactory
 * instead of the parent's default token. Both the factory and the user service must be set before
 * the PostConstruct check runs.
 */
package de.zalronix.contex.security.internal;

import de.zalronix.contex.security.cx.ContexAuthenticationFactory;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.mapping.SimpleAuthorityMapper;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Provides authentication for {@link InternalLoginToken}s, loading users from the {@link UserDetailsService} and checking
 * passwords with the {@link PasswordEncoder}.
 */
@Component
public class InternalAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(InternalAuthenticationProvider.class);

    private ContexAuthenticationFactory contexAuthenticationFactory;
    private UserDetailsService userDetailsService;
    /**
     * BCrypt unless setPasswordEncoder replaces it; it is used only for the comparison in
     * additionalAuthenticationChecks.
     */
    private PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
    /**
     * The same instance is handed to the parent in the constructor and used directly in
     * createSuccessAuthentication.
     */
    private SimpleAuthorityMapper authoritiesMapper = new SimpleAuthorityMapper();

    public InternalAuthenticationProvider() {
        // Upper-casing happens before the prefix check, so "admin" becomes "ROLE_ADMIN" and
        // "role_user" becomes "ROLE_USER" without a doubled prefix.
        this.authoritiesMapper.setConvertToUpperCase(true);
        this.authoritiesMapper.setPrefix("ROLE_");

        setAuthoritiesMapper(authoritiesMapper);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void additionalAuthenticationChecks(final UserDetails userDetails,
                                                  final UsernamePasswordAuthenticationToken authentication)
            throws AuthenticationException {
        // A token without credentials gets the same bad-credentials message as a wrong password,
        // so the caller cannot tell the two cases apart.
        if (authentication.getCredentials() == null) {
            LOGGER.debug("Authentication failed: No credentials provided for [{}]", authentication);

            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials",
                    "Bad credentials"), userDetails);
        }

        String presentedPassword = authentication.getCredentials().toString();
        String storedPassword = userDetails.getPassword();

        // The stored password is passed as the raw value and the presented credential as the
        // encoded one. InternalLoginTokenProvider encodes the typed password before building the
        // token, so the credential arriving here is already encoded.
        if (passwordEncoder.matches(storedPassword, presentedPassword)) {
            return;
        }

        throw new BadCredentialsException(messages.getMessage(
                "AbstractUserDetailsAuthenticationProvider.badCredentials",
                "Bad credentials"), userDetails);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Authentication createSuccessAuthentication(final Object principal, final Authentication authentication, final UserDetails user) {
        // Maps the authorities of the loaded user, not those of the incoming token, which is built
        // without any.
        Collection<? extends GrantedAuthority> authorities = this.authoritiesMapper.mapAuthorities(user.getAuthorities());

        // The name is taken from the presented token, that is, the login name as it was entered.
        String name = authentication.getName();

        return contexAuthenticationFactory.createToken(name, authorities);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supports(final Class<?> authentication) {
        // Only InternalLoginToken and its subclasses reach this provider; a plain
        // UsernamePasswordAuthenticationToken is left to other providers.
        return InternalLoginToken.class.isAssignableFrom(authentication);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected UserDetails retrieveUser(final String username, final UsernamePasswordAuthenticationToken authentication)
            throws AuthenticationException {
        // An unknown user surfaces as UsernameNotFoundException, which the parent by default
        // reports as bad credentials.
        return userDetailsService.loadUserByUsername(username);
    }


    @Autowired
    public void setContexAuthenticationFactory(final ContexAuthenticationFactory contexAuthenticationFactory) {
        this.contexAuthenticationFactory = contexAuthenticationFactory;
    }


    /**
     * Not autowired, so it must be set explicitly before validate runs, or bean initialization
     * fails.
     */
    public void setUserDetailsService(final UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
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


    @PostConstruct
    public void validate() {
        // Assert.notNull throws IllegalArgumentException, so a missing dependency stops the bean
        // from starting.
        Assert.notNull(contexAuthenticationFactory);
        Assert.notNull(userDetailsService);

        LOGGER.info("InteralAuthenticationProvider initialized");
    }
}
