/*
 * Runs Kerberos logins end to end against an in-process KDC and a login service started from a
 * temporary copy of the Kerberos example conf. The KDC and the copied conf are created once per
 * class. The user store is copied fresh before each test and the service restarted, because one
 * test rewrites the store. Helpers get a ticket from the KDC with a name and password and hand it
 * to the service. The test checks the roles granted and the exception type for each kind of
 * refused login.
 */
package de.zalronix.contex.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.cx.ContexAuthenticationFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationToken;
import de.zalronix.contex.security.kerberos.KerberosAuthenticationProvider;
import de.zalronix.contex.security.kerberos.KerberosAuthenticationToken;
import de.zalronix.contex.security.kerberos.KerberosLoginConfiguration;
import de.zalronix.contex.security.kerberos.KerberosLoginConfigurationHandler;
import de.zalronix.contex.security.kerberos.ServiceTicketValidator;
import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.PrefilledLoginCallbackHandler;
import de.zalronix.contex.stubs.kdc.LocalKdc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Kerberos: KerberosLoginConfigurationHandler -> KerberosLoginTokenProvider (name and password, no ticket cache)
 * -> KerberosAuthenticationToken -> the login service of the Kerberos example conf (006_service/conf-kerberos) ->
 * KerberosAuthenticationProvider with ServiceTicketValidator, against an in-process KDC (stubs/kdc) on
 * 127.0.0.1:88.
 */
public class KerberosLoginTest {

	/**
	 * This path is relative to the working directory, so the tests expect to run from the module
	 * folder.
	 */
	private static final File EXAMPLE = new File("conf-kerberos");
	/**
	 * This file is copied separately before each test, so a test can strip it without affecting
	 * the others.
	 */
	private static final String USER_STORE = "login-service/kerberos-authentication-configuration.xml";

	/**
	 * A class rule, so the folder lasts as long as the KDC and the copied conf.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static File conf;
	private static SimpleKdcServer kdc;
	private AnnotationConfigApplicationContext service;

	/** A copy of the Kerberos example conf (KDC on 127.0.0.1:88: the login names no port) with the key tab in the temp folder, and its KDC. */
	@BeforeClass
	public static void startKdc() throws Exception {
		conf = temp.newFolder();
		// Only these files are copied here; the user store is copied per test.
		for (String file : new String[] { "contex.properties", "login-service/rolemapping.xml",
				"login-service/login-service.properties" }) {
			Files.createDirectories(conf.toPath().resolve(file).getParent());
			Files.copy(new File(EXAMPLE, file).toPath(), conf.toPath().resolve(file));
		}
		Path properties = conf.toPath().resolve("login-service/login-service.properties");
		// Paths pointing into the build folder are redirected to the temp root, so the key tab is
		// written there. The file is read and written as ISO-8859-1, the encoding of properties
		// files, so no other characters change.
		String settings = new String(Files.readAllBytes(properties), "ISO-8859-1")
				.replace("file:006_service/target/kerberos/", "file:" + temp.getRoot().toURI().getPath());
		Files.write(properties, settings.getBytes("ISO-8859-1"));
		// The KDC knows two principals, alice and carol, each with its own password.
		kdc = LocalKdc.start(conf, "alice", "alice-pw", "carol", "carol-pw");
	}

	@AfterClass
	public static void stopKdc() throws Exception {
		kdc.stop();
	}

	/** The login service with the example's user store (alice: CONTEX-ADMINS). */
	@Before
	public void startService() throws Exception {
		// REPLACE_EXISTING restores the full store even after a test has stripped it.
		Files.copy(new File(EXAMPLE, USER_STORE).toPath(), new File(conf, USER_STORE).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Each test gets its own service instance on the copied conf.
		service = TestLoginService.start(conf);
	}

	@After
	public void stopService() {
		service.close();
	}

	@Test
	public void logsInWithRolesFromTheUserStoreOrTheDefaultRole() throws Exception {
		ContexAuthenticationToken alice = (ContexAuthenticationToken) login(ticket("alice", "alice-pw"));
		// Kerberos names come back with the realm appended.
		assertEquals("alice@CONTEX.EXAMPLE", alice.getName());
		assertEquals("[ROLE_ADMIN, ROLE_USER]", alice.getAuthorities().toString());
		// The returned token carries a signature from the service's own factory.
		assertTrue(service.getBean(ContexAuthenticationFactory.class).verify(alice));

		// without the user store every Kerberos user gets kerberos.defaultrole
		Path userStore = new File(conf, USER_STORE).toPath();
		// The (?s) flag lets . match line breaks, and the greedy match runs from the first "<bean
		// " to the last "</bean>", so every bean is removed at once.
		String withoutStore = new String(Files.readAllBytes(userStore), "UTF-8").replaceAll("(?s)<bean .*</bean>", "");
		Files.write(userStore, withoutStore.getBytes("UTF-8"));
		// The service reads the store only at start, so it must be restarted to see the change.
		service.close();
		service = TestLoginService.start(conf);
		// carol is not in the original store, yet now gets ROLE_USER from the default role.
		assertEquals("[ROLE_USER]", login(ticket("carol", "carol-pw")).getAuthorities().toString());
	}

	@Test
	public void refusesWrongPasswordNoOrBadTicketUnknownUserAndNoAuthority() throws Exception {
		try {
			// The KDC already refuses the wrong password while the ticket is requested, before the
			// service is involved.
			ticket("alice", "wrong");
			fail("wrong password accepted by the KDC");
		} catch (BadCredentialsException e) {
			// the KDC refused
		}
		// A token without a ticket is refused with a service error rather than bad credentials.
		assertRefused(new KerberosAuthenticationToken("alice", null), AuthenticationServiceException.class);
		byte[] ticket = ticket("alice", "alice-pw").getTicket();
		// Flipping the lowest bit of the last byte corrupts the ticket, so validation fails as bad
		// credentials.
		ticket[ticket.length - 1] ^= 1;
		assertRefused(new KerberosAuthenticationToken("alice", ticket), BadCredentialsException.class);
		// While the user store is present, a valid ticket for a user missing from it is refused as
		// an unknown user; the default role does not apply.
		assertRefused(ticket("carol", "carol-pw"), UsernameNotFoundException.class);

		// A provider built with only a validator and a factory has neither a user store nor a
		// default role, so a valid user gets no authorities.
		KerberosAuthenticationProvider provider = new KerberosAuthenticationProvider();
		provider.setTicketValidator(service.getBean(ServiceTicketValidator.class));
		provider.setContexAuthenticationFactory(service.getBean(ContexAuthenticationFactory.class));
		try {
			provider.authenticate(ticket("alice", "alice-pw"));
			fail("logged in without user store and default role");
		} catch (AuthenticationServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("has no authorities"));
		}
	}

	/**
	 * Reads the first module configuration of the running service as the Kerberos one and gets a
	 * ticket from the KDC with the given credentials; a wrong password throws here.
	 */
	private KerberosAuthenticationToken ticket(String user, String password) {
		KerberosLoginConfiguration configuration = (KerberosLoginConfiguration) loginService().getLoginConfiguration()
				.getModuleConfigurations()[0];
		LoginCallback typed = new LoginCallback();
		typed.setUsername(user);
		typed.setPassword(password.toCharArray());
		return (KerberosAuthenticationToken) new KerberosLoginConfigurationHandler().buildTokenProvider(configuration)
				.getAuthentication(new PrefilledLoginCallbackHandler(typed));
	}

	private Authentication login(Authentication token) {
		return loginService().authenticate(token);
	}

	private LoginService loginService() {
		return service.getBean(LoginService.class);
	}

	/**
	 * The exact class is compared, so a subclass of the expected exception also fails the test.
	 */
	private void assertRefused(Authentication token, Class<? extends Exception> refusal) {
		try {
			login(token);
			fail(token + " accepted");
		} catch (RuntimeException e) {
			assertEquals(refusal, e.getClass());
		}
	}
}
