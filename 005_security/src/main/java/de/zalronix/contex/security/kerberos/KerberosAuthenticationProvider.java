package de.zalronix.contex.security.kerberos;

import de.zalronix.contex.security.RoleMapperAuthorityFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationFactory;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Provides authentication for {@link KerberosAuthenticationToken}s and validates Kerberos service ticket.
 * <p>
 * If a {@link UserDetailsService } is configured, it will search the user details for the username in the ticket. Creates {@link ContexAuthenticationToken ContexAuthenticationToken} with granted authorities.
 *
 */
@Component
public class KerberosAuthenticationProvider implements AuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(KerberosAuthenticationProvider.class);

    private UserDetailsService userDetailsService;
    private ServiceTicketValidator ticketValidator;
    private ContexAuthenticationFactory contexAuthenticationFactory;
    private String defaultGrantedAuthorityPrefix = "ROLE_";
    private String defaultGrantedAuthority;
    private RoleMapperAuthorityFactory authorityFactory;


    /**
     * Checks whether the input authentication contains a valid Kerberos token and creates an {@link ContexAuthenticationToken}.
     *
     * @param authentication must not be {@code null}
     * @return Authentication containt a {@link ContexAuthenticationToken} with user information
     * @throws AuthenticationServiceException if authentication contains an invalid token or no user data are found
     */
    @Override
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException {
        // This cast relies on supports() to limit calls to KerberosAuthenticationToken. Any other
        // type would throw ClassCastException.
        KerberosAuthenticationToken auth = (KerberosAuthenticationToken) authentication;
        byte[] ticket = auth.getTicket();

        // A token without a ticket is rejected before the validator sees it.
        if (ticket == null) {
            throw new AuthenticationServiceException("Provided authentication does not contain a valid ticket!");
        }

        // The validator returns the principal name from the ticket. It may include the realm,
        // which createAuthoritiesForUser strips before the lookup.
        String username = ticketValidator.validateTicket(ticket);
        LOGGER.debug("Validated authentication for user [{}]", username);

        // This throws when the user is unknown, or when no user details service and no default
        // authority are configured.
        Collection<? extends GrantedAuthority> authorities = createAuthoritiesForUser(username);

        return contexAuthenticationFactory.createToken(username, authorities);
    }


    /**
     * Searches {@link UserDetails} for the provided username and maps the {@link GrantedAuthority}s with the
     * {@link RoleMapperAuthorityFactory}.
     * If no {@link UserDetailsService} is configured, the default authority set with
     * {@link #setDefaultGrantedAuthority(String)} is granted to the user.
     * <p>
     * Throws a {@code UsernameNotFoundException} if no user details are found and a {@code AuthenticationServiceException}
     * if no authority is granted.
     *
     * @param username current username
     */
    private Collection<? extends GrantedAuthority> createAuthoritiesForUser(final String username) {
        Collection<GrantedAuthority> authorities = new ArrayList<>();

        // When a user details service is set, the default authority is never used, even if one is
        // configured.
        if (userDetailsService != null) {
            try {
                String usernameWithoutRealm = username.replace("@" + ticketValidator.getRealm(), "");
                LOGGER.debug("Searching user details for [{}]", usernameWithoutRealm);

                UserDetails userDetails = userDetailsService.loadUserByUsername(usernameWithoutRealm);

                // Each stored authority goes through the role mapper and may expand into several
                // granted authorities.
                for (GrantedAuthority grantedAuthority : userDetails.getAuthorities()) {
                    authorities.addAll(authorityFactory.createGrantedAuthorities(grantedAuthority.getAuthority()));
                }
            } catch (UsernameNotFoundException e) {
                // The full name with realm is logged, and the exception is rethrown unchanged.
                LOGGER.warn("Unable to find user [{}] in user details service!", username, e);

                throw e;
            }
        } else {
            // Reached only without a user details service. Here the default authority is the sole
            // source of roles.
            if (defaultGrantedAuthority == null) {
                throw new AuthenticationServiceException(
                        "User [" + username + "] logged in successfully but has no authorities! Check UserDetails or provide default authority.");
            }

            String authority = defaultGrantedAuthority;

            // The prefix is added only if it is missing. For example "USER" becomes "ROLE_USER"
            // and "ROLE_USER" stays as it is. A null prefix turns this off.
            if (defaultGrantedAuthorityPrefix != null && !defaultGrantedAuthority
                    .startsWith(defaultGrantedAuthorityPrefix)) {
                authority = defaultGrantedAuthorityPrefix + authority;
            }

            authorities.add(new SimpleGrantedAuthority(authority));
        }

        return authorities;
    }


    @Override
    public boolean supports(final Class<?> authentication) {
        return KerberosAuthenticationToken.class.isAssignableFrom(authentication);
    }


    /**
     * Optional. When unset, setDefaultGrantedAuthority must be called, or validate() fails.
     */
    public void setUserDetailsService(final UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }


    @Autowired(required = true)
    public void setTicketValidator(final ServiceTicketValidator ticketValidator) {
        this.ticketValidator = ticketValidator;
    }


    /**
     * The authority factory is used only on the user details path.
     */
    @Autowired
    public void setAuthorityFactory(final RoleMapperAuthorityFactory authorityFactory) {
        this.authorityFactory = authorityFactory;
    }


    public void setDefaultGrantedAuthorityPrefix(final String defaultGrantedAuthorityPrefix) {
        this.defaultGrantedAuthorityPrefix = defaultGrantedAuthorityPrefix;
    }


    public void setDefaultGrantedAuthority(final String defaultGrantedAuthority) {
        this.defaultGrantedAuthority = defaultGrantedAuthority;
    }


    @Autowired
    public void setContexAuthenticationFactory(final ContexAuthenticationFactory contexAuthenticationFactory) {
        this.contexAuthenticationFactory = contexAuthenticationFactory;
    }


    /**
     * At least one source of authorities is required, along with the validator and the token
     * factory.
     */
    @PostConstruct
    public void validate() {
        Assert.isTrue(userDetailsService != null || defaultGrantedAuthority != null, "UserDetailsService or defaultGrantedAuthority is required!");
        Assert.notNull(ticketValidator, "TicketValidator is required!");
        Assert.notNull(contexAuthenticationFactory, "ContexAuthenticationFactory is required!");

        LOGGER.info("KerberosAuthenticationProvider initialized");
    }
}
