/*
 * Provides the systemAuthentication bean in both modes. With security enabled it imports the
 * security configuration and passes the system login token through LoginService. With security
 * disabled it exposes the token from ContexSecurityTool unchanged.
 */
package de.zalronix.contex.security.config;

import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.system.SystemLoginToken;
import de.zalronix.contex.security.util.ContexSecurityTool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Import;
import org.springframework.security.core.Authentication;

@org.springframework.context.annotation.Configuration
public class ContexSystemSecurityConfiguration {

	@Conditional({ SecurityConfigCondition.Enabled.class })
	@Import({ ContexSecurityConfiguration.class })
	public static class Configuration {

		@Autowired
		private LoginService loginService;

		@Bean(name = { "systemAuthentication" })
		public Authentication getAuthentication() {
			// get system login token
			SystemLoginToken systemAuthentication = ContexSecurityTool.getSystemAuthentication();
			// The bean is whatever LoginService returns for the system token, not the token
			// itself.
			return loginService.authenticate(systemAuthentication);
		}
	}

	@Conditional({ SecurityConfigCondition.Disabled.class })
	public static class NonConfiguration {
		@Bean(name = { "systemAuthentication" })
		public Authentication getAuthentication() {
			// No login service exists in this mode, so the token is published as it is.
			return ContexSecurityTool.getSystemAuthentication();
		}
	}
}
