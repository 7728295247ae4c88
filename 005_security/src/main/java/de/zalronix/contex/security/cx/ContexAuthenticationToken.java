/*
 * Authentication that carries a principal name, a salt, a signature and a collection of
 * authorities. Both constructors mark the token authenticated, and the authenticated flag can
 * afterwards only be cleared. The salt and signature are what ContexAuthenticationFactory.verify
 * checks, and that check does not read the authenticated flag.
 */
package de.zalronix.contex.security.cx;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

public final class ContexAuthenticationToken implements Authentication {
	/**
	 * Required because Authentication is Serializable.
	 */
	private static final long serialVersionUID = -6390798194673202415L;

	private String principal;
	private byte[] salt;
	private byte[] signature;
	private Collection<? extends GrantedAuthority> authorities;

	private boolean authenticated = false;
	/**
	 * Set only by the constructor without a principal; the other constructor leaves it false.
	 */
	private boolean systemAuthentication = false;

	/**
	 * Constructor to create an authenticated authentication.
	 * 
	 * @param principal
	 * @param salt
	 * @param signature
	 * @param authorities
	 */
	public ContexAuthenticationToken(String principal, byte[] salt, byte[] signature,
			Collection<? extends GrantedAuthority> authorities) {
		this.principal = principal;
		this.salt = salt;
		this.signature = signature;
		// The unmodifiable view stops holders of the token from changing the signed authorities
		// through getAuthorities.
		this.authorities = Collections.unmodifiableCollection(authorities);

		this.authenticated = true;
	}

	/**
	 * Constructor to create an authenticated system authentication.
	 * 
	 * @param salt
	 * @param signature
	 * @param authorities
	 */
	public ContexAuthenticationToken(byte[] salt, byte[] signature,
			Collection<? extends GrantedAuthority> authorities) {
		// System tokens always carry the fixed name SYSTEM, and verify signs against that name.
		this.principal = "SYSTEM";
		this.systemAuthentication = true;
		this.salt = salt;
		this.signature = signature;
		this.authorities = Collections.unmodifiableCollection(authorities);

		this.authenticated = true;
	}

	@Override
	public String getName() {
		return principal;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	@Override
	public Object getCredentials() {
		// No credentials are exposed; the signature is reachable only through getSignature.
		return null;
	}

	@Override
	public Object getDetails() {
		return null;
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}

	@Override
	public boolean isAuthenticated() {
		return authenticated;
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getSalt() {
		return salt;
	}

	@Override
	public void setAuthenticated(boolean isAuthenticated) {
		// The flag can only be cleared: asking for true throws, and once the flag is false it
		// stays false.
		if (isAuthenticated) {
			throw new IllegalArgumentException("Setting authenticated to 'true' is not allowed!");
		}

		this.authenticated = false;
	}

	public boolean isSystemAuthentication() {
		return systemAuthentication;
	}

	@Override
	public String toString() {
		// Salt and signature are left out of this text, so logged tokens do not show them.
		return "ContexAuthenticationToken [principal=" + principal + ", authorities=" + authorities
				+ ", authenticated=" + authenticated + "]";
	}

}
