/*
 * Spring Security Authentication for the fixed system user name. It is built either
 * unauthenticated, with a password as credentials, or authenticated, with a list of roles. Name,
 * principal and details all return that name, and setAuthenticated can revoke authentication but
 * never grant it.
 */
package de.zalronix.contex.security.system;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Authentication object for the system user.
 * 
 */
public final class SystemLoginToken implements Authentication {

	private static final long serialVersionUID = 6047133920543128198L;

	public static final String SYSTEM_USER_NAME = "SYSTEM";
	
	
	private final Collection<? extends GrantedAuthority> authorities;
	private boolean authenticated;
	private String credentials;

	
	/**
	 * Create a not-authenticated system authentication token.
	 * 
	 * @param password the password
	 */
	public SystemLoginToken(final String password) {
		// No authorities until an authenticated token is made with the roles constructor.
		this.authorities = Collections.emptySet();
		this.credentials = password;
		this.authenticated = false;
	}

	/**
	 * Credentials stay null here. A null roles array throws NullPointerException in the loop, and
	 * the wrapped list rejects changes from callers of getAuthorities.
	 */
	SystemLoginToken(final String[] roles) {
		List<GrantedAuthority> list = new ArrayList<>();
		for(String role : roles) {
			list.add(new SimpleGrantedAuthority(role));
		}
		this.authorities = Collections.unmodifiableList(list);
		this.authenticated = true;
	}

	
	@Override
	public String getName() {
		return SYSTEM_USER_NAME;
	}

	@Override
	public final Collection<? extends GrantedAuthority> getAuthorities() {
		return this.authorities;
	}

	@Override
	public final Object getCredentials() {
		return this.credentials;
	}

	@Override
	public Object getDetails() {
		return getName();
	}

	@Override
	public Object getPrincipal() {
		return getName();
	}

	@Override
	public final boolean isAuthenticated() {
		return this.authenticated;
	}

	@Override
	public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
		// Only the roles constructor can produce an authenticated token; true is refused so
		// callers cannot upgrade one.
		if(isAuthenticated) {
			throw new IllegalArgumentException("Setting authenticated to 'true' is not allowed!");
		}
		this.authenticated = false;
	}


	@Override
	public String toString() {
		return "SystemAuthentication [name=" + SYSTEM_USER_NAME + ", authenticated=" + this.authenticated + "]";
	}

}
