package de.zalronix.contex.security.system;

import de.zalronix.contex.security.login.LoginCallbackHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;
import de.zalronix.contex.security.util.ContexSecurityTool;

import org.springframework.security.core.Authentication;

/**
 * Supplies a system login without interaction. The callback handler is ignored, and each call
 * returns a new unauthenticated SystemLoginToken holding a fresh BCrypt hash of the system
 * password.
 */
public class SystemLoginTokenProvider implements LoginTokenProvider {

	@Override
	public Authentication getAuthentication(LoginCallbackHandler callbackHandler) {
		return ContexSecurityTool.getSystemAuthentication();
	}

	@Override
	public boolean supportsNonInteractiveLogin() {
		return true;
	}

	@Override
	public String name() {
		return "System";
	}
	
}
