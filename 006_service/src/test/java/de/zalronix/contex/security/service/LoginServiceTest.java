/*
 * Starts one login service from the example conf and checks it from several sides. The tests cover
 * the published RMI endpoint, start failures on a broken conf, and a client login through the
 * ContexServiceLocator. They also check the service's AuthenticationManager directly on internal,
 * system and signed Contex tokens. The system password property is set before the service starts
 * and cleared after it stops, so client and service share one value. assertStartFails points
 * ityx.conf at a broken copy and always sets it back to the example conf.
 */
package de.zalronix.contex.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.cx.ContexAuthenticationToken;
import de.zalronix.contex.security.internal.InternalLoginConfiguration;
import de.zalronix.contex.security.internal.InternalLoginConfigurationHandler;
import de.zalronix.contex.security.internal.InternalLoginToken;
import de.zalronix.contex.security.internal.InternalLoginTokenProvider;
import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginManager;
import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.LoginServiceLoginHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;
import de.zalronix.contex.security.login.PrefilledLoginCallbackHandler;
import de.zalronix.contex.security.login.config.LoginConfigurationManager;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;
import de.zalronix.contex.security.system.SystemLoginCallbackHandler;
import de.zalronix.contex.security.system.SystemLoginToken;
import de.zalronix.contex.security.system.SystemLoginTokenProvider;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.contex.service.EndpointProvider;
import de.zalronix.contex.security.service.conf.LoginServiceConfig;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Login service start, client login through the ContexServiceLocator, the service's authentication.
 */
public class LoginServiceTest {

	/**
	 * A single service instance is shared by all tests in the class.
	 */
	private static AnnotationConfigApplicationContext service;

	/**
	 * A per-test folder, so each copied conf starts empty.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// client and service both take the system user's password from the documented property
		System.setProperty(ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY, "changed system password");
		service = TestLoginService.start();
	}

	@AfterClass
	public static void stop() {
		// The service is closed before the password property is cleared.
		service.close();
		System.clearProperty(ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY);
	}

	@Test
	public void startsFromTheExampleConfAndPublishesTheRmiEndpoint() throws Exception {
		Iterator<CXServiceEndpoint> endpoints = service.getBean(EndpointProvider.class).iterator("LoginService");
		// The first endpoint is the RMI URL on loopback at the test registry port.
		assertEquals("rmi://127.0.0.1:" + TestLoginService.registryPort + "/LoginService", endpoints.next().toRMIUrl());
		// The lookup confirms that the service is actually bound in the registry, not just listed.
		assertNotNull(LocateRegistry.getRegistry("127.0.0.1", TestLoginService.registryPort).lookup("LoginService"));
		LoginModuleConfiguration[] modules = service.getBean(LoginService.class).getLoginConfiguration().getModuleConfigurations();
		// The example conf enables only the internal login module.
		assertEquals(1, modules.length);
		assertTrue(modules[0] instanceof InternalLoginConfiguration);
	}

	@Test
	public void startFailsWithoutMethodOrRoleMap() throws Exception {
		File conf = copyOfExampleConf();
		File properties = new File(conf, "login-service/login-service.properties");
		// This replaces the whole properties file with one line that turns off internal, the only
		// enabled method, so no method is left.
		Files.write(properties.toPath(), "internal.enabled=false\n".getBytes());
		assertStartFails(conf, "Have you disabled all authentication methods?");

		conf = copyOfExampleConf();
		// Without the role map the start must fail, with a message naming the file.
		assertTrue(new File(conf, "login-service/rolemapping.xml").delete());
		assertStartFails(conf, "rolemapping.xml");
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void clientLogsInThroughTheServiceLocator() {
		LoginService loginService = ContexServiceLocator.getServiceBean(LoginService.class);
		LoginConfigurationManager configManager = new LoginConfigurationManager();
		configManager.setLoginService(loginService);
		configManager.setConfigurationHandlers((List<LoginModuleHandler<LoginModuleConfiguration>>) (List) Arrays
				.asList(new InternalLoginConfigurationHandler()));
		LoginTokenProvider provider = configManager.buildLoginProvider();
		// With only the internal handler and an internal-only configuration, the built provider is
		// the internal one.
		assertTrue(provider instanceof InternalLoginTokenProvider);
		LoginServiceLoginHandler loginHandler = new LoginServiceLoginHandler();
		loginHandler.setLoginService(loginService);
		LoginManager loginManager = new LoginManager();
		loginManager.setLoginHandler(loginHandler);
		loginManager.setLoginTokenProvider(provider);

		// admin/admin is an account in the example store.
		assertTrue(loginManager.login(typed("admin", "admin")));
		Authentication admin = SecurityContextHolder.getContext().getAuthentication();
		assertTrue(admin instanceof ContexAuthenticationToken);
		assertEquals("admin", admin.getName());
		assertEquals("[ROLE_ADMIN, ROLE_USER]", admin.getAuthorities().toString());
		loginManager.logout();
		try {
			// The refusal is thrown out of login and leaves no authentication in the context.
			loginManager.login(typed("admin", "wrong"));
			fail("wrong password accepted");
		} catch (BadCredentialsException e) {
			assertEquals(null, SecurityContextHolder.getContext().getAuthentication());
		}

		// the system user logs in without asking anybody
		loginManager.setLoginTokenProvider(new SystemLoginTokenProvider());
		// The system provider takes its password from the property set in start, which the service
		// uses as well.
		assertTrue(loginManager.login(new SystemLoginCallbackHandler()));
		ContexAuthenticationToken system = (ContexAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
		assertTrue(system.isSystemAuthentication());
		// The system login gets both ROLE_ADMIN and ROLE_SYSTEM.
		assertEquals("[ROLE_ADMIN, ROLE_SYSTEM]", system.getAuthorities().toString());
		loginManager.logout();
	}

	@Test
	public void serviceAuthenticatesInternalSystemAndContexTokens() {
		AuthenticationManager manager = service.getBean("authManager", AuthenticationManager.class);
		BCryptPasswordEncoder bcrypt = new BCryptPasswordEncoder();
		ContexAuthenticationToken user = (ContexAuthenticationToken) manager
				.authenticate(new InternalLoginToken("user", bcrypt.encode("secret")));
		assertEquals("[ROLE_USER]", user.getAuthorities().toString());
		// The password check is case sensitive, so "Secret" is refused.
		assertRefused(manager, new InternalLoginToken("user", bcrypt.encode("Secret")));
		assertRefused(manager, new InternalLoginToken("nobody", bcrypt.encode("secret")));
		assertRefused(manager, new InternalLoginToken("user", null));
		assertRefused(manager, new SystemLoginToken(bcrypt.encode("not the system password")));
		// The default system password is refused because the property replaced it.
		assertRefused(manager, new SystemLoginToken(bcrypt.encode(ContexSecurityTool.DEFAULT_SYSTEM_USER_PASSWORD)));

		// a Contex token is re-checked (its signature over name, salt and authorities), also while
		// it says it is authenticated
		Authentication rechecked = manager.authenticate(user);
		assertTrue(rechecked.isAuthenticated());
		assertEquals("user", rechecked.getName());
		assertEquals("[ROLE_USER]", rechecked.getAuthorities().toString());
		assertNotEquals(user, rechecked);
		// Reusing a valid salt and signature with a different name or different authorities breaks
		// the signature, so both tokens are refused.
		assertRefused(manager, new ContexAuthenticationToken("admin", user.getSalt(), user.getSignature(),
				AuthorityUtils.createAuthorityList("ROLE_USER")));
		assertRefused(manager, new ContexAuthenticationToken("user", user.getSalt(), user.getSignature(),
				AuthorityUtils.createAuthorityList("ROLE_ADMIN", "ROLE_USER")));
	}

	private static PrefilledLoginCallbackHandler typed(String user, String password) {
		LoginCallback callback = new LoginCallback();
		callback.setUsername(user);
		callback.setPassword(password.toCharArray());
		return new PrefilledLoginCallbackHandler(callback);
	}

	/**
	 * Only BadCredentialsException counts as a refusal; any other exception escapes and fails the
	 * test.
	 */
	private static void assertRefused(AuthenticationManager manager, Authentication authentication) {
		try {
			manager.authenticate(authentication);
			fail(authentication + " accepted");
		} catch (BadCredentialsException e) {
			// refused
		}
	}

	/**
	 * Copies the example's login-service files into a fresh folder, so a test can damage them
	 * freely.
	 */
	private File copyOfExampleConf() throws Exception {
		File conf = temp.newFolder();
		File loginService = new File(conf, "login-service");
		assertTrue(loginService.mkdir());
		for (File file : new File(TestLoginService.EXAMPLE_CONF, "login-service").listFiles()) {
			Files.copy(file.toPath(), new File(loginService, file.getName()).toPath());
		}
		return conf;
	}

	private static void assertStartFails(File conf, String message) {
		// ityx.conf chooses the conf directory for the new context.
		System.setProperty("ityx.conf", conf.getPath());
		try {
			// If the start unexpectedly succeeds, the context is closed before the test fails.
			new AnnotationConfigApplicationContext(LoginServiceConfig.class).close();
			fail("started without " + message);
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Walks the cause chain until a message contains the text or the root cause is
			// reached. String.valueOf turns a null message into "null" instead of throwing.
			while (cause.getCause() != null && !String.valueOf(cause.getMessage()).contains(message)) {
				cause = cause.getCause();
			}
			assertTrue(cause.toString(), String.valueOf(cause.getMessage()).contains(message));
		} finally {
			// Set back to the example conf, so the other tests keep using it.
			System.setProperty("ityx.conf", TestLoginService.EXAMPLE_CONF.getPath());
		}
	}
}
