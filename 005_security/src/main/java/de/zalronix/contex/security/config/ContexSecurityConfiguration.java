/*
 * Builds the security beans from a separate Spring XML context, and only when
 * SecurityConfigCondition.Enabled matches. At startup the nested Configuration picks one XML
 * resource and loads it into its own GenericXmlApplicationContext. It then hands out that
 * context's AuthenticationManager and LoginService as beans of this context. Both bean methods
 * read the context field, so initialize must have run before either is called.
 */
package de.zalronix.contex.security.config;

import de.zalronix.contex.security.login.LoginService;

import java.io.File;
import java.net.MalformedURLException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;

@org.springframework.context.annotation.Configuration
@Conditional({ SecurityConfigCondition.Enabled.class })
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class ContexSecurityConfiguration {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContexSecurityConfiguration.class);

	public static final String SERVICE_SECURITY_CONFIG_PROPERTY = "de.zalronix.service.security.config.path";

	public static class Configuration {
		private ApplicationContext ctx;

		@PostConstruct
		private void initialize() throws MalformedURLException {
			// An explicit path in this property wins over both the conf-directory file and the
			// classpath default.
			String configurationPath = System.getProperty(SERVICE_SECURITY_CONFIG_PROPERTY);
			if (configurationPath != null) {
				init(new File(configurationPath).toURI().toURL().toExternalForm());
			} else {
				// The conf directory is taken from ityx.conf and falls back to user.home when that
				// property is unset.
				String confDir = System.getProperty("ityx.conf", System.getProperty("user.home"));
				File confFile = new File(confDir, "service-security-configuration.xml");
				if (confFile.exists()) {
					init(confFile.toURI().toURL().toExternalForm());
				} else {
					LOGGER.warn("File [{}] does not exist. Using internal default configuration.",
							confFile.toURI().toURL().toExternalForm());
					// Reached only when the property is unset and the conf-directory file does not
					// exist.
					init("classpath:/default-service-security-configuration.xml");
				}
			}
		}

		private void init(String configResource) {
			LOGGER.info("Initializing security configuration from [{}]", configResource);
			// Each call builds a new context, and the bean methods look beans up in whichever
			// context was stored last.
			ctx = new GenericXmlApplicationContext(configResource);
		}

		@Bean(name = { "authenticationManager" })
		public AuthenticationManager getAuthenticationManager() {
			// The lookup is by type, so the XML context must hold exactly one
			// AuthenticationManager; otherwise getBean throws.
			return ctx.getBean(AuthenticationManager.class);
		}

		@Bean(name = { "loginService" })
		public LoginService getLoginService() {
			return ctx.getBean(LoginService.class);
		}
	}
}
