/*
 * Authenticates a client token through a LoginService and stores the result in Spring Security's
 * context, or clears that context on logout.
 */
package de.zalronix.contex.security.login;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class LoginServiceLoginHandler implements LoginHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginServiceLoginHandler.class);

	private LoginService loginService;

	public LoginServiceLoginHandler() {
		// MODE_GLOBAL is a static, JVM-wide setting, so one security context is shared by all
		// threads, including those outside this handler.
		SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_GLOBAL);
	}

	@Override
	public Authentication login(Authentication authToken) {
		// If authenticate throws, the exception propagates and the security context is left
		// unchanged.
		Authentication authentication = loginService.authenticate(authToken);
		//noinspection ConstantConditions
		SecurityContextHolder.getContext().setAuthentication(authentication);
		LOGGER.debug("Logged in as user [{}] with GrantedAuthorities: [{}]", authentication.getName(), authentication.getAuthorities());
		return authentication;
	}

	@Override
	public void logout() {
		// Logging out with no stored authentication only logs a warning and leaves the context
		// untouched.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication != null) {
			String user = authentication.getName();
			LOGGER.info("User [{}] logged out", user);
			SecurityContextHolder.clearContext();
		} else {
			LOGGER.warn("No principal found in SecurityContext!");
		}
	}

	public void setLoginService(LoginService loginService) {
		this.loginService = loginService;
	}

}
