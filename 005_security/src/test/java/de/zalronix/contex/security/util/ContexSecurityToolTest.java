/*
 * Tests the static helpers of ContexSecurityTool and the shared security context that
 * SecurityContextConfiguration sets up. The tests cover the system login token, authority checks,
 * explicit authentication and running code as a given user. Tests change a system property and the
 * holder strategy, so reset puts both back after each one.
 */
package de.zalronix.contex.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.system.SystemLoginToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Security utilities: ContexSecurityTool and SecurityContextConfiguration.
 */
public class ContexSecurityToolTest {

	/**
	 * The first test builds a SecurityContextConfiguration, which makes the context visible to all
	 * threads. Without restoring thread-local mode and clearing the password property, later tests
	 * would see its SYSTEM authentication.
	 */
	@After
	public void reset() {
		System.clearProperty(ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY);
		SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_THREADLOCAL);
	}

	/**
	 * The three-argument token constructor marks the token authenticated and gives it the name
	 * "user", no credentials and the given roles, for example user("ROLE_USER").
	 */
	private static Authentication user(String... roles) {
		return new UsernamePasswordAuthenticationToken("user", null, AuthorityUtils.createAuthorityList(roles));
	}

	@Test
	public void systemAuthenticationCarriesTheHashOfTheSystemPassword() {
		// The property must be set before getSystemAuthentication, because the token's credentials
		// are derived from it.
		System.setProperty(ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY, "s3cret");
		SystemLoginToken token = ContexSecurityTool.getSystemAuthentication();
		assertEquals("SYSTEM", token.getName());
		// The system token is only a login request, so it is not yet authenticated.
		assertFalse(token.isAuthenticated());
		// BCrypt hashes are salted, so the credentials can only be checked with matches, never by
		// comparing strings.
		assertTrue(new BCryptPasswordEncoder().matches("s3cret", (String) token.getCredentials()));

		// the global context: set in one thread, seen in all
		new SecurityContextConfiguration();
		assertEquals("SYSTEM", ContexSecurityTool.getCurrentAuthentication().getName());
		// The one-element array lets the anonymous thread hand its result back to the test.
		final Authentication[] seen = new Authentication[1];
		Thread other = new Thread() {
			@Override
			public void run() {
				seen[0] = ContexSecurityTool.getCurrentAuthentication();
			}
		};
		other.start();
		try {
			// Joining also makes the other thread's write to seen visible here.
			other.join();
		} catch (InterruptedException e) {
			fail();
		}
		assertEquals("SYSTEM", seen[0].getName());
	}

	@Test
	public void adminHasEveryAuthorityOthersOnlyTheirOwn() {
		// Before any authenticate call, the context holds no authentication, so every check is
		// false.
		assertFalse(ContexSecurityTool.currentUserHasAdminPrivileges());
		assertFalse(ContexSecurityTool.currentUserHasAuthority("USER"));

		ContexSecurityTool.authenticate(user("ROLE_USER"));
		assertFalse(ContexSecurityTool.currentUserHasAdminPrivileges());
		// Authority checks accept the role with or without the ROLE_ prefix.
		assertTrue(ContexSecurityTool.currentUserHasAuthority("USER"));
		assertTrue(ContexSecurityTool.currentUserHasAuthority("ROLE_USER"));
		assertFalse(ContexSecurityTool.currentUserHasAuthority("EDITOR"));
		assertEquals(new HashSet<>(Arrays.asList("ROLE_USER")), ContexSecurityTool.getCurrentUsersAuthorities());

		// authenticate replaces the previous user's authentication.
		ContexSecurityTool.authenticate(user("ROLE_ADMIN"));
		assertTrue(ContexSecurityTool.currentUserHasAdminPrivileges());
		// ROLE_ADMIN passes every authority check, even EDITOR, which it was never granted.
		assertTrue(ContexSecurityTool.currentUserHasAuthority("EDITOR"));
		ContexSecurityTool.clearAuthentication();
		// Once cleared, the authority set is empty rather than null.
		assertTrue(ContexSecurityTool.getCurrentUsersAuthorities().isEmpty());

		try {
			ContexSecurityTool.authenticate(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Authentication object must not be null!", e.getMessage());
		}
	}

	@Test
	public void executeAuthenticatedRunsAsTheGivenUserAndClearsAfterwardsAlsoOnError() throws Exception {
		final Authentication user = user("ROLE_USER");
		// executeAuthenticated returns whatever the callable returns; here that is the exact
		// instance that was current during the call.
		assertSame(user, ContexSecurityTool.executeAuthenticated(user, new Callable<Authentication>() {
			@Override
			public Authentication call() {
				return ContexSecurityTool.getCurrentAuthentication();
			}
		}));
		// The authentication is removed again once the callable has finished.
		assertNull(ContexSecurityTool.getCurrentAuthentication());
		try {
			// When the callable throws, the exception reaches the caller unchanged, and the
			// context is still cleared.
			ContexSecurityTool.executeAuthenticated(user, new Callable<Object>() {
				@Override
				public Object call() {
					throw new IllegalStateException("failed");
				}
			});
			fail();
		} catch (IllegalStateException e) {
			assertNull(ContexSecurityTool.getCurrentAuthentication());
		}
	}
}
