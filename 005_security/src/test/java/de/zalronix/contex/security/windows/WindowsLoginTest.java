/*
 * Logs Windows users in through the Contex Windows provider chain, with waffle's Spring provider
 * running against an in-memory account store. The login handler builds a token from a prefilled
 * name and password. The provider passes that token to waffle, maps group names to roles, and
 * signs the result with a ContexAuthenticationFactory. One test also shows that the user name is
 * encrypted when the handler has an encryptor, and that the provider can only read it if it holds
 * the same encryptor.
 */
package de.zalronix.contex.security.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.RoleMapperAuthorityFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationToken;
import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.PrefilledLoginCallbackHandler;
import de.zalronix.contex.security.signature.RandomKeyPairProvider;
import de.zalronix.contex.security.signature.SignatureProvider;
import de.zalronix.contex.stubs.windows.WindowsAccountStore;

import java.util.Collections;

import org.junit.Test;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Windows: WindowsLoginConfigurationHandler -> WindowsLoginTokenProvider -> WindowsAuthenticationProvider with
 * waffle's Spring provider on the Windows account store stand-in as delegate -> groups through the role mapper.
 */
public class WindowsLoginTest {

	@Test
	public void logsInThroughWaffleWithAndWithoutSharedEncryptor() throws Exception {
		// The store's domain "CONTEX" becomes the prefix of each authenticated name, as in
		// "CONTEX\alice".
		WindowsAccountStore store = new WindowsAccountStore("CONTEX");
		// alice belongs to the mapped admin group; bob belongs only to Everyone, which has no
		// mapping.
		store.addUser("alice", "secret", "CONTEX\\Contex-Admins", "Everyone");
		store.addUser("bob", "pw", "Everyone");
		waffle.spring.WindowsAuthenticationProvider waffle = new waffle.spring.WindowsAuthenticationProvider();
		waffle.setAuthProvider(store);
		RoleMapperAuthorityFactory roles = new RoleMapperAuthorityFactory();
		// The mapped roles come back with the ROLE_ prefix, so this entry gives alice ROLE_ADMIN
		// and ROLE_USER.
		roles.setRoleMap(Collections.singletonMap("CONTEX\\Contex-Admins", new String[] { "admin", "user" }));
		SignatureProvider signer = new SignatureProvider();
		signer.setKeyPairProvider(new RandomKeyPairProvider());
		// The signer gets its key pair and is initialised before the factory that uses it is
		// initialised.
		signer.afterPropertiesSet();
		ContexAuthenticationFactory factory = new ContexAuthenticationFactory();
		factory.setSigner(signer);
		factory.initialize();
		WindowsAuthenticationProvider provider = new WindowsAuthenticationProvider();
		provider.setDelegate(waffle);
		provider.setAuthorityFactory(roles);
		provider.setContexAuthenticationFactory(factory);
		// Users whose groups map to no role get this authority instead, which is why bob ends up
		// with ROLE_GUEST.
		provider.setDefaultGrantedAuthority("GUEST");
		// validate runs after every setter, so it sees the complete configuration.
		provider.validate();
		WindowsLoginConfigurationHandler handler = new WindowsLoginConfigurationHandler();

		ContexAuthenticationToken alice = (ContexAuthenticationToken) provider
				.authenticate(token(handler, "alice", "secret"));
		assertEquals("CONTEX\\alice", alice.getName());
		assertEquals("[ROLE_ADMIN, ROLE_USER]", alice.getAuthorities().toString());
		// verify checks the signature that the factory put on the token.
		assertTrue(factory.verify(alice));
		assertEquals("[ROLE_GUEST]", provider.authenticate(token(handler, "bob", "pw")).getAuthorities().toString());

		// The same encryptor instance is given to the handler here and to the provider later, so
		// both sides share one key.
		TextEncryptor shared = Encryptors.text("shared secret", "5c0448e345afacd6");
		handler.setEncryptor(shared);
		Authentication encrypted = token(handler, "alice", "secret");
		assertNotEquals("alice", encrypted.getName());
		try {
			// Without an encryptor, the provider passes the encrypted name straight to waffle, and
			// the store rejects it.
			provider.authenticate(encrypted);
			fail("encrypted name taken as it is");
		} catch (AuthenticationServiceException e) {
			// the account store does not know the encrypted name
		}
		// With the shared encryptor, the provider decrypts the name before delegating, so the same
		// token now logs in.
		provider.setEncryptor(shared);
		assertEquals("CONTEX\\alice", provider.authenticate(encrypted).getName());
		try {
			provider.authenticate(token(handler, "alice", "wrong"));
			fail("wrong password accepted");
		} catch (AuthenticationServiceException e) {
			// This message comes from the account store and is passed through to the caller.
			assertEquals("The user name or password is incorrect.", e.getMessage());
		}
	}

	/**
	 * Builds a login token the way a client would, through the handler's token provider with a
	 * default configuration, using prefilled credentials instead of a dialog.
	 */
	private static Authentication token(WindowsLoginConfigurationHandler handler, String user, String password) {
		LoginCallback typed = new LoginCallback();
		typed.setUsername(user);
		typed.setPassword(password.toCharArray());
		Authentication token = handler.buildTokenProvider(new WindowsLoginConfiguration())
				.getAuthentication(new PrefilledLoginCallbackHandler(typed));
		assertTrue(token instanceof WindowsLoginToken);
		return token;
	}
}
