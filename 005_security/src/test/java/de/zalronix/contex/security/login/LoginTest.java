/*
 * Drives the client login path against an in-memory LoginService. configure fills the shared
 * configuration and builds a LoginConfigurationManager with the internal and Windows handlers, and
 * loginManager wires a provider and a LoginServiceLoginHandler to that same service. Answering
 * plays the user, and events and received record what the user was shown and what the backend got.
 * JUnit creates a fresh instance for each test, and the security context is cleared after each
 * one.
 */
package de.zalronix.contex.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.internal.InternalLoginConfiguration;
import de.zalronix.contex.security.internal.InternalLoginConfigurationHandler;
import de.zalronix.contex.security.internal.InternalLoginToken;
import de.zalronix.contex.security.internal.InternalLoginTokenProvider;
import de.zalronix.contex.security.kerberos.KerberosLoginConfiguration;
import de.zalronix.contex.security.login.config.LoginConfiguration;
import de.zalronix.contex.security.login.config.LoginConfigurationManager;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;
import de.zalronix.contex.security.login.config.LoginProviderFactoryBean;
import de.zalronix.contex.security.system.SystemLoginToken;
import de.zalronix.contex.security.system.SystemLoginTokenProvider;
import de.zalronix.contex.security.windows.WindowsLoginConfiguration;
import de.zalronix.contex.security.windows.WindowsLoginConfigurationHandler;
import de.zalronix.contex.security.windows.WindowsLoginToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Client login rules: LoginConfigurationManager/LoginProviderFactoryBean build the providers of the service's
 * configuration, LoginManager + LoginServiceLoginHandler log in, fail, cancel and log out.
 */
public class LoginTest {

	/**
	 * What the callback handler was offered and told, in order.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Returned by the service; configure replaces its modules.
	 */
	private final LoginConfiguration configuration = new LoginConfiguration();
	/**
	 * The last token the backend saw, so tests can check what was sent.
	 */
	private Authentication received;

	/** The backend: accepts user/secret (BCrypt hash) and the system user, refuses all else. */
	private final LoginService service = new LoginService() {
		@Override
		public LoginConfiguration getLoginConfiguration() {
			return configuration;
		}

		@Override
		public Authentication authenticate(Authentication authentication) {
			// Recorded before checking, so refused and cancelled attempts can be told apart.
			received = authentication;
			// matches treats the credentials as a BCrypt hash, so the internal provider must send
			// a hash of the typed password; Windows tokens are refused.
			boolean internal = authentication instanceof InternalLoginToken
					&& new BCryptPasswordEncoder().matches("secret", (String) authentication.getCredentials());
			if (internal || authentication instanceof SystemLoginToken) {
				return new UsernamePasswordAuthenticationToken(authentication.getName(), null,
						AuthorityUtils.createAuthorityList("ROLE_USER"));
			}
			throw new BadCredentialsException("Bad credentials");
		}
	};

	/** Answers like a user: types name and password and picks a provider (index), or cancels (-1). */
	private class Answering implements LoginCallbackHandler {
		private final String password;
		/**
		 * Index into the offered providers; -1 cancels.
		 */
		private final int choice;
		/**
		 * Counts handle calls, so a test can show the user was asked only once.
		 */
		private int asked;

		Answering(String password, int choice) {
			this.password = password;
			this.choice = choice;
		}

		@Override
		public void reset() {
		}

		@Override
		public LoginTokenProvider handle(LoginCallback callback, LoginTokenProvider... providers) {
			asked++;
			events.add("offered " + Arrays.toString(providers));
			if (choice < 0) {
				// Returning null is how the handler cancels.
				return null;
			}
			callback.setUsername("user");
			callback.setPassword(password.toCharArray());
			// The choice must be within the offered array.
			return providers[choice];
		}

		@Override
		public void loginFailed(String message) {
			events.add("failed " + message);
		}

		@Override
		public void loginSuccess(String username) {
			events.add("success " + username);
		}
	}

	@After
	public void clear() {
		// The context is bound to the thread, so without clearing, one test's logged-in user would
		// reach the next test.
		SecurityContextHolder.clearContext();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private LoginConfigurationManager configure(LoginModuleConfiguration... modules) {
		configuration.setModuleConfigurations(modules);
		LoginConfigurationManager manager = new LoginConfigurationManager();
		manager.setLoginService(service);
		// Raw cast because the handlers are generic over different configuration types.
		manager.setConfigurationHandlers((List<LoginModuleHandler<LoginModuleConfiguration>>) (List) Arrays.asList(
				new InternalLoginConfigurationHandler(), new WindowsLoginConfigurationHandler()));
		return manager;
	}

	private LoginManager loginManager(LoginTokenProvider provider) {
		LoginServiceLoginHandler handler = new LoginServiceLoginHandler();
		handler.setLoginService(service);
		LoginManager loginManager = new LoginManager();
		loginManager.setLoginHandler(handler);
		loginManager.setLoginTokenProvider(provider);
		return loginManager;
	}

	@Test
	public void oneMethodLogsInWithRightPasswordAndFailsWithWrongOne() {
		// A single module yields its own provider directly, with no choosing wrapper.
		LoginTokenProvider provider = configure(new InternalLoginConfiguration()).buildLoginProvider();
		assertTrue(provider instanceof InternalLoginTokenProvider);
		LoginManager loginManager = loginManager(provider);

		assertTrue(loginManager.login(new Answering("secret", 0)));
		assertEquals("user", SecurityContextHolder.getContext().getAuthentication().getName());
		// the BCrypt hash of the typed password is sent, never the password
		assertNotEquals("secret", received.getCredentials());
		assertEquals(Arrays.asList("offered [Internal]", "success user"), events);
		loginManager.logout();
		assertNull(SecurityContextHolder.getContext().getAuthentication());

		try {
			// On a wrong password, the handler is told of the failure and the exception still
			// reaches the caller, with nothing left in the context.
			loginManager.login(new Answering("wrong", 0));
			fail("wrong password accepted");
		} catch (BadCredentialsException e) {
			assertEquals("failed Bad credentials", events.get(events.size() - 1));
			assertNull(SecurityContextHolder.getContext().getAuthentication());
		}
	}

	@Test
	public void severalMethodsAreOfferedAndTheChoiceIsReplayedWithoutAskingAgain() throws Exception {
		LoginProviderFactoryBean factory = new LoginProviderFactoryBean();
		// Two modules make the factory bean return a ChoosingTokenProvider.
		factory.setConfigManager(configure(new InternalLoginConfiguration(), new WindowsLoginConfiguration()));
		LoginTokenProvider provider = factory.getObject();
		assertTrue(provider instanceof ChoosingTokenProvider);

		Answering internal = new Answering("secret", 0);
		assertTrue(loginManager(provider).login(internal));
		// The choice and the credentials come from one handle call, so asked stays at 1.
		assertEquals(1, internal.asked);
		assertEquals("offered [Internal, Windows]", events.get(0));
		assertTrue(received instanceof InternalLoginToken);

		Answering windows = new Answering("secret", 1);
		Authentication token = provider.getAuthentication(windows);
		assertTrue(token instanceof WindowsLoginToken);
		assertEquals("user", token.getName());
		// Unlike the internal token, the Windows token carries the typed password itself; the
		// backend is not involved here.
		assertEquals("secret", token.getCredentials());
		assertEquals(1, windows.asked);

		// a provider that needs no input (system) is asked directly
		token = new ChoosingTokenProvider(new InternalLoginTokenProvider(), new SystemLoginTokenProvider())
				.getAuthentication(new Answering("ignored", 1));
		assertTrue(token instanceof SystemLoginToken);

		// cancelling logs nobody in and calls no backend
		received = null;
		events.clear();
		// Cancelling returns false, calls no backend and records only the offer, with neither
		// failure nor success.
		assertFalse(loginManager(provider).login(new Answering("secret", -1)));
		assertNull(received);
		assertEquals(Arrays.asList("offered [Internal, Windows]"), events);
	}

	@Test
	public void configurationErrors() {
		try {
			// No modules at all is refused.
			configure().buildLoginProvider();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No login module configuration available!", e.getMessage());
		}
		try {
			// Kerberos is configured, but neither of the two handlers serves it.
			KerberosLoginConfiguration kerberos = new KerberosLoginConfiguration();
			kerberos.setKdc("127.0.0.1");
			kerberos.setRealm("EXAMPLE.ORG");
			kerberos.setServiceName("contex");
			configure(kerberos).buildLoginProvider();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("No configuration handler available for"));
		}
		// an invalid module configuration is refused and the previous ones stay
		LoginModuleConfiguration[] before = configuration.getModuleConfigurations();
		try {
			// An incomplete Kerberos module is refused by the setter, and the very same earlier
			// array stays in place.
			configuration.setModuleConfigurations(new LoginModuleConfiguration[] { new KerberosLoginConfiguration() });
			fail();
		} catch (IllegalArgumentException e) {
			assertSame(before, configuration.getModuleConfigurations());
		}
		try {
			// login without arguments needs a callback handler set on the manager, and none is set
			// here.
			loginManager(new InternalLoginTokenProvider()).login();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("No LoginCallbackHandler configured!", e.getMessage());
		}
	}
}
