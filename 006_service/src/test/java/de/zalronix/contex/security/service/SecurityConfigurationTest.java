/*
 * Checks the condition that switches between an enabled and a disabled service security setup.
 * Disabled, the system authentication is a plain unauthenticated SystemLoginToken and there is no
 * login service bean. Enabled, with a real login service running, it exposes a signed system
 * token, a remote LoginService and method security. That security refuses a user without the role,
 * re-checks an unauthenticated token through the service and rejects a forged one. The clear
 * method resets the properties and the context after each test.
 */
package de.zalronix.contex.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.config.ContexSecurityConfiguration;
import de.zalronix.contex.security.config.ContexSystemSecurityConfiguration;
import de.zalronix.contex.security.config.SecurityConfigCondition;
import de.zalronix.contex.security.cx.ContexAuthenticationToken;
import de.zalronix.contex.security.internal.InternalLoginToken;
import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.system.SystemLoginToken;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * ContexSecurityConfiguration/ContexSystemSecurityConfiguration switched by SecurityConfigCondition; enabled, the
 * default configuration reaches the login service remotely and guards methods.
 */
public class SecurityConfigurationTest {

	/**
	 * Setting this property to "true" disables the configuration even when the configuration file
	 * exists.
	 */
	private static final String DISABLED = "de.zalronix.service.security.disabled";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Guarded {
		@PreAuthorize("hasRole('ROLE_ADMIN')")
		public String adminOnly() {
			return "done";
		}
	}

	@After
	public void clear() {
		System.clearProperty(DISABLED);
		System.clearProperty(ContexSecurityConfiguration.SERVICE_SECURITY_CONFIG_PROPERTY);
		SecurityContextHolder.clearContext();
	}

	@Test
	public void disabledWithoutConfigurationFileOrByProperty() throws Exception {
		// An empty conf folder contains no configuration file, so the setup is disabled.
		System.setProperty("ityx.conf", temp.getRoot().getPath());
		assertDisabled();
		assertTrue(new File(temp.getRoot(), "service-security-configuration.xml").createNewFile());
		// As called here, with null arguments, the condition depends only on the file and the
		// properties.
		assertTrue(new SecurityConfigCondition().matches(null, null));
		System.setProperty(DISABLED, "true");
		assertDisabled();
	}

	@Test
	public void enabledConfigurationAuthenticatesThroughTheLoginService() throws Exception {
		try (AnnotationConfigApplicationContext service = TestLoginService.start()) {
			File configuration = temp.newFile("security.xml");
			// The default configuration is copied out of the classpath, and the property then
			// points the context at the copy.
			try (InputStream in = getClass().getResourceAsStream("/default-service-security-configuration.xml")) {
				Files.copy(in, configuration.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			System.setProperty(ContexSecurityConfiguration.SERVICE_SECURITY_CONFIG_PROPERTY, configuration.getPath());
			try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
					ContexSystemSecurityConfiguration.class, Guarded.class)) {
				ContexAuthenticationToken system = context.getBean("systemAuthentication", ContexAuthenticationToken.class);
				assertTrue(system.isSystemAuthentication());

				Guarded guarded = context.getBean(Guarded.class);
				BCryptPasswordEncoder bcrypt = new BCryptPasswordEncoder();
				LoginService loginService = context.getBean(LoginService.class);
				Authentication user = loginService.authenticate(new InternalLoginToken("user", bcrypt.encode("secret")));
				// This user has only ROLE_USER, so the admin-only method is denied.
				SecurityContextHolder.getContext().setAuthentication(user);
				try {
					guarded.adminOnly();
					fail("user passed");
				} catch (AccessDeniedException e) {
					// ROLE_USER only
				}
				SecurityContextHolder.getContext().setAuthentication(system);
				assertEquals("done", guarded.adminOnly());

				// an unauthenticated token (as a call brings it in) is re-checked by the login service
				Authentication admin = loginService.authenticate(new InternalLoginToken("admin", bcrypt.encode("admin")));
				// Marked unauthenticated to look like a token arriving with a call; method
				// security then re-checks it through the login service and stores the
				// authenticated result.
				admin.setAuthenticated(false);
				SecurityContextHolder.getContext().setAuthentication(admin);
				assertEquals("done", guarded.adminOnly());
				assertTrue(SecurityContextHolder.getContext().getAuthentication().isAuthenticated());
				// The salt and signature are made up, so the service's signature check fails with
				// BadCredentialsException.
				ContexAuthenticationToken forged = new ContexAuthenticationToken("admin", new byte[32], new byte[46],
						AuthorityUtils.createAuthorityList("ROLE_ADMIN"));
				forged.setAuthenticated(false);
				SecurityContextHolder.getContext().setAuthentication(forged);
				try {
					guarded.adminOnly();
					fail("forged token passed");
				} catch (BadCredentialsException e) {
					// signature does not match
				}
			}
		}
	}

	/**
	 * Builds the system configuration under the current settings and checks that its disabled form
	 * was chosen.
	 */
	private static void assertDisabled() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				ContexSystemSecurityConfiguration.class)) {
			Authentication system = context.getBean("systemAuthentication", Authentication.class);
			assertTrue(system instanceof SystemLoginToken);
			assertFalse(system.isAuthenticated());
			assertFalse(context.containsBean("loginService"));
		}
	}
}
