/*
 * Authenticates ContexAuthenticationTokens for Spring Security. It checks each token's signature
 * through ContexAuthenticationFactory and, when the signature holds, returns a newly signed token
 * with the same name and authorities. A failed check becomes a BadCredentialsException.
 */
package de.zalronix.contex.security.cx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

public class ContexAuthenticationProvider implements AuthenticationProvider, InitializingBean {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContexAuthenticationProvider.class);

	@Autowired
	private ContexAuthenticationFactory contexAuthenticationFactory;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// a token's authenticated flag comes with it: its signature is checked in any case
		ContexAuthenticationToken auth = (ContexAuthenticationToken) authentication;

		// The cast above relies on supports, which limits this provider to
		// ContexAuthenticationToken and its subtypes.
		boolean valid = contexAuthenticationFactory.verify(auth);
		if (!valid) {
			throw new BadCredentialsException("Invalid authentication token [" + authentication + "]!");
		}

		LOGGER.debug("Authentication token [{}] is valid", authentication);
		// The result is signed again with a fresh salt, so it never carries the input's salt or
		// signature.
		return contexAuthenticationFactory.createToken(auth.getName(), auth.getAuthorities());
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return ContexAuthenticationToken.class.isAssignableFrom(authentication);
	}

	public void setContexAuthenticationFactory(ContexAuthenticationFactory contexAuthenticationFactory) {
		this.contexAuthenticationFactory = contexAuthenticationFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Startup fails with IllegalArgumentException when neither autowiring nor the setter has
		// supplied the factory.
		Assert.notNull(contexAuthenticationFactory, "'contexAuthenticationFactory' must not be null!");
		LOGGER.info("ContexAuthenticationProvider intitialized");
	}
}
