package de.zalronix.contex.security.internal;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/**
 * {@link Authentication Authentication} implementation indicating the user was authenticated with internal authentication provider.
 */
public class InternalLoginToken extends UsernamePasswordAuthenticationToken {

    private static final long serialVersionUID = 8685274360187325825L;


    /**
     * The token is created unauthenticated, because the two-argument superclass constructor leaves
     * the authenticated flag false.
     */
    public InternalLoginToken(final Object principal, final Object credentials) {
        super(principal, credentials);
    }
}
