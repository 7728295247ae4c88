/*
 * Tests that the key pair configuration, driven only by Spring properties, gives a random key pair
 * when nothing is set or one loaded from a PKCS12 key store, and that either way the signature
 * provider and the authentication factory sign and verify. Each case builds a fresh context with
 * context(), which puts its settings ahead of the default property sources. assertSigns then
 * checks raw signatures and user and system tokens. The key store case creates a real store with
 * the JDK's keytool, then restarts with an alias that is not in it and expects the start to fail.
 */
package de.zalronix.contex.security.service.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.security.cx.ContexAuthenticationFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationToken;
import de.zalronix.contex.security.signature.KeyPairProvider;
import de.zalronix.contex.security.signature.KeyStoreKeyPairProvider;
import de.zalronix.contex.security.signature.RandomKeyPairProvider;
import de.zalronix.contex.security.signature.SignatureProvider;
import de.zalronix.contex.security.util.ContexSecurityTool;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Signing: the key pair modes of KeyPairConfiguration, SignatureProvider and ContexAuthenticationFactory tokens.
 */
public class KeyPairConfigurationTest {

	/**
	 * A fresh directory per test, deleted afterwards; it holds the generated key store.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void randomKeyPairSignsTokens() {
		try (AnnotationConfigApplicationContext context = context()) {
			assertTrue(context.getBean(KeyPairProvider.class) instanceof RandomKeyPairProvider);
			assertSigns(context);
		}
	}

	@Test
	public void keyStoreKeyPairSignsTokensAndAMissingAliasStopsTheStart() throws Exception {
		File keyStore = new File(temp.getRoot(), "keys.p12");
		// keytool from the running JDK writes a 2048-bit RSA key pair with a self-signed
		// certificate under alias contex into a new PKCS12 file. inheritIO sends its output to the
		// test log, and exit code 0 is required before going on.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"contex", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=contex", "-validity", "2", "-storetype",
				"PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The alias has to stay the last entry, because the second half of the test overwrites
		// settings[settings.length - 1] to name a missing alias.
		String[] settings = { "keypair.mode=keystore", "keypair.keystore.type=PKCS12",
				"keypair.keystore.location=file:" + keyStore, "keypair.keystore.password=changeit",
				"keypair.keystore.key.password=changeit", "signature.algorithm=SHA256withRSA",
				"keypair.keystore.key.alias=contex" };
		try (AnnotationConfigApplicationContext context = context(settings)) {
			KeyPairProvider provider = context.getBean(KeyPairProvider.class);
			assertTrue(provider instanceof KeyStoreKeyPairProvider);
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keyStore)) {
				store.load(in, "changeit".toCharArray());
			}
			// The store is read back independently, so the provider's public key must equal the
			// certificate's key for alias contex.
			assertEquals(store.getCertificate("contex").getPublicKey(), provider.getKeypair().getPublic());
			assertSigns(context);
		}

		settings[settings.length - 1] = "keypair.keystore.key.alias=other";
		try {
			context(settings).close();
			fail("started without the key");
		} catch (RuntimeException e) {
			// Context start wraps the original exception in one or more others, so the message is
			// checked on the innermost cause, whatever the nesting depth.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("No private key with certificate for alias [other]!", cause.getMessage());
		}
	}

	private static void assertSigns(AnnotationConfigApplicationContext context) {
		SignatureProvider signer = context.getBean(SignatureProvider.class);
		try {
			byte[] signature = signer.sign("data".getBytes());
			assertTrue(signer.verify("data".getBytes(), signature));
			// "date" differs from "data" in one byte, so the same signature must not verify.
			assertFalse(signer.verify("date".getBytes(), signature));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ContexAuthenticationFactory factory = context.getBean(ContexAuthenticationFactory.class);
		ContexAuthenticationToken user = factory.createToken("alice", AuthorityUtils.createAuthorityList("ROLE_USER"));
		assertTrue(factory.verify(user));
		assertFalse(user.isSystemAuthentication());
		// The system token is built from ContexSecurityTool's system authentication rather than
		// from a name, and its name comes out as SYSTEM.
		ContexAuthenticationToken system = factory.createToken(ContexSecurityTool.getSystemAuthentication(),
				new String[] { "ROLE_SYSTEM" });
		assertTrue(system.isSystemAuthentication());
		assertEquals("SYSTEM", system.getName());
		assertTrue(factory.verify(system));
		// Alice's salt, signature and authorities under the name bob must fail, so the signature
		// depends on the name.
		assertFalse(factory.verify(new ContexAuthenticationToken("bob", user.getSalt(), user.getSignature(),
				user.getAuthorities())));
	}

	private static AnnotationConfigApplicationContext context(String... settings) {
		Properties properties = new Properties();
		for (String setting : settings) {
			// The limit of 2 keeps further '=' in the value: "a=b=c" gives key a and value "b=c".
			String[] keyValue = setting.split("=", 2);
			properties.setProperty(keyValue[0], keyValue[1]);
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Added first, before refresh, so these settings win over the system properties and
		// environment variables of the default environment.
		context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", properties));
		// Only these two classes are registered, so no other part of the login service starts.
		context.register(KeyPairConfiguration.class, ContexAuthenticationFactory.class);
		context.refresh();
		return context;
	}
}
