/*
 * Wraps a username and password in a distinct token type, so that WindowsAuthenticationProvider,
 * whose supports accepts only this class, is the one that handles it.
 */
package de.zalronix.contex.security.windows;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * Extension of the {@link UsernamePasswordAuthenticationToken} to distinguish between tokens from different sources.
 * 
 */
public final class WindowsLoginToken extends UsernamePasswordAuthenticationToken {

	private static final long serialVersionUID = 689587580360518156L;

	public WindowsLoginToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities) {
		super(principal, credentials, authorities);
	}

	public WindowsLoginToken(Object principal, Object credentials) {
		super(principal, credentials);
	}

	@Override
	public String toString() {
		// Prints only the name, keeping the credentials out of the debug log written when
		// authentication starts.
		return "WindowsLoginToken [principal=" + getName() + "]";
	}

}
