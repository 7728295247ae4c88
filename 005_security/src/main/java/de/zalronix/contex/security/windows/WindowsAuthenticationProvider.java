/*
 * Turns a Windows login token into the application's own authenticated token. authenticate
 * decrypts the username and password carried by the incoming token with its TextEncryptor, hands
 * them to a delegate provider for the actual Windows check, then maps each of the user's Windows
 * groups to authorities through the RoleMapperAuthorityFactory. When no authorities result, it
 * falls back to a single default authority. validate must run after injection, since it requires
 * the authentication factory and supplies a waffle delegate when none was set.
 */
package de.zalronix.contex.security.windows;

import de.zalronix.contex.security.RoleMapperAuthorityFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

import waffle.servlet.WindowsPrincipal;
import waffle.windows.auth.WindowsAccount;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

/**
 * {@link AuthenticationProvider} that processes {@link WindowsLoginToken}s.
 * Authenticates the user against Windows and loads further authorities assigned to the user's groups.
 */
@Component
public class WindowsAuthenticationProvider implements AuthenticationProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindowsAuthenticationProvider.class);

	private AuthenticationProvider delegate;

	private ContexAuthenticationFactory contexAuthenticationFactory;

	/** The encryptor instance. */
	private TextEncryptor encryptor = Encryptors.noOpText();

	/**
	 * Prepended to defaultGrantedAuthority unless the value already starts with it; null disables
	 * prefixing.
	 */
	private String defaultGrantedAuthorityPrefix = "ROLE_";

	/**
	 * Granted only when group mapping yields nothing; null means no fallback, so a user may end up
	 * with no authorities at all.
	 */
	private String defaultGrantedAuthority;

	private RoleMapperAuthorityFactory authorityFactory;

	@Override
	public Authentication authenticate(final Authentication authentication) throws AuthenticationException {
		LOGGER.debug("Trying to authenticate [{}]", authentication);
		// Values arrive encrypted by WindowsLoginTokenProvider, so this encryptor must be able to
		// reverse that one; with both left at noOpText they pass through unchanged.
		final String username = this.encryptor.decrypt(authentication.getName());
		final String password = this.encryptor.decrypt(authentication.getCredentials().toString());
		// The decrypted pair goes to the delegate as a plain UsernamePasswordAuthenticationToken,
		// and any AuthenticationException the delegate throws propagates unchanged.
		Authentication granted = this.delegate.authenticate(new UsernamePasswordAuthenticationToken(username, password));

		// The delegate must return a WindowsPrincipal here, otherwise this cast throws
		// ClassCastException.
		WindowsPrincipal principal = (WindowsPrincipal) granted.getPrincipal();
		Map<String, WindowsAccount> groups = principal.getGroups();
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		// Without an authority factory no group is looked up and the list stays empty, so only the
		// default authority can apply.
		if (authorityFactory != null) {
			for (String group : groups.keySet()) {
				LOGGER.debug("Looking up authorities for group [{}]", group);
				authorities.addAll(authorityFactory.createGrantedAuthorities(group));
			}
		}
		if (authorities.isEmpty() && defaultGrantedAuthority != null) {
			String authority = defaultGrantedAuthority;
			// For example, with prefix ROLE_ the default USER becomes ROLE_USER, while ROLE_ADMIN
			// is kept as is.
			if (defaultGrantedAuthorityPrefix != null && !authority.startsWith(defaultGrantedAuthorityPrefix))
				authority = defaultGrantedAuthorityPrefix + authority;
			authorities.add(new SimpleGrantedAuthority(authority));
		}
		// The returned token carries the Windows principal's name, not the username that was
		// submitted.
		return contexAuthenticationFactory.createToken(principal.getName(), authorities);
	}

	@Override
	public boolean supports(final Class<? extends Object> authentication) {
		// Claims only WindowsLoginToken, so plain UsernamePasswordAuthenticationTokens are left to
		// other providers.
		return WindowsLoginToken.class.isAssignableFrom(authentication);
	}

	/**
	 * The delegate {@link AuthenticationProvider} used to authenticate the user.
	 * If none is set, a waffle provider is created on initialization.
	 * 
	 * @param delegate
	 *            the {@link AuthenticationProvider} used to authenticate the user.
	 */
	public void setDelegate(AuthenticationProvider delegate) {
		this.delegate = delegate;
	}

	@Autowired
	public void setAuthorityFactory(RoleMapperAuthorityFactory authorityFactory) {
		this.authorityFactory = authorityFactory;
	}

	@Autowired
	public void setContexAuthenticationFactory(ContexAuthenticationFactory contexAuthenticationFactory) {
		this.contexAuthenticationFactory = contexAuthenticationFactory;
	}

	/**
	 * Sets the {@link TextEncryptor}. {@link Encryptors#noOpText()} by default.
	 * 
	 * @param encryptor
	 *            the {@link TextEncryptor}.
	 */
	public void setEncryptor(final TextEncryptor encryptor) {
		this.encryptor = encryptor;
	}

	public void setDefaultGrantedAuthority(String defaultGrantedAuthority) {
		this.defaultGrantedAuthority = defaultGrantedAuthority;
	}

	public void setDefaultGrantedAuthorityPrefix(String defaultGrantedAuthorityPrefix) {
		this.defaultGrantedAuthorityPrefix = defaultGrantedAuthorityPrefix;
	}

	/**
	 * Runs after the setters as a PostConstruct step, so a delegate given through setDelegate is
	 * kept; Assert.notNull stops startup with IllegalArgumentException when no authentication
	 * factory was injected.
	 */
	@PostConstruct
	public void validate() {
		Assert.notNull(contexAuthenticationFactory);
		if (this.delegate == null) {
			waffle.spring.WindowsAuthenticationProvider delegate = new waffle.spring.WindowsAuthenticationProvider();
			delegate.setAuthProvider(new WindowsAuthProviderImpl());
			this.delegate = delegate;
		}
		LOGGER.info("WindowsAuthenticationProvider initialized");
	}
}
