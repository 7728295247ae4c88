/*
 * Accepts a Kerberos service ticket with the keys of a service principal taken from a keytab and
 * returns the client's principal name. The principal is parsed once from the keytab's first entry
 * and cached; the JAAS login through Krb5LoginModule is likewise done once, on first use, and its
 * Subject cached, so the keytab location must be set before the first call. validateTicket runs
 * GSS acceptance as that Subject, and getRealm cuts the realm from the cached principal. Both lazy
 * getters are synchronized, so concurrent first calls log in only once.
 */
package de.zalronix.contex.security.kerberos;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;

/**
 * Validates the Kerberos service tickets made by {@link ServiceTicketGenerator}: accepts them with
 * the keys of the service principal of the configured keytab (its first entry, which also gives
 * the realm) and returns the client principal.
 */
public class ServiceTicketValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTicketValidator.class);

	/**
	 * Must resolve to a file on disk, since its absolute path is handed to the login module.
	 */
	private Resource keyTabLocation;

	/**
	 * Cached "components@REALM", null until the keytab is first read.
	 */
	private String servicePrincipal;

	/**
	 * Logged-in service Subject, null until the first validation.
	 */
	private Subject serviceSubject;

	public String validateTicket(final byte[] ticket) {
		try {
			return Subject.doAs(serviceSubject(), new PrivilegedExceptionAction<String>() {
				@Override
				public String run() throws Exception {
					// A null credential makes GSS accept with default credentials, which inside
					// doAs are the service keys stored in the Subject.
					GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
					// The reply token returned here is discarded.
					context.acceptSecContext(ticket, 0, ticket.length);
					String user = context.getSrcName().toString();
					context.dispose();
					return user;
				}
			});
		} catch (PrivilegedActionException | LoginException | IOException e) {
			// GSS errors reach this point wrapped in PrivilegedActionException; all failures
			// become BadCredentialsException, and the cause is logged only at debug.
			LOGGER.debug("Kerberos ticket validation failed", e);
			throw new BadCredentialsException("Kerberos validation not successful", e);
		}
	}

	/**
	 * @return the realm of the keytab's service principal
	 */
	public String getRealm() {
		try {
			String principal = servicePrincipal();
			return principal.substring(principal.lastIndexOf('@') + 1);
		} catch (IOException e) {
			throw new AuthenticationServiceException("Unable to read the keytab " + keyTabLocation, e);
		}
	}

	public void setKeyTabLocation(Resource keyTabLocation) {
		this.keyTabLocation = keyTabLocation;
	}

	private synchronized Subject serviceSubject() throws LoginException, IOException {
		if (serviceSubject == null) {
			final Map<String, String> options = new HashMap<>();
			options.put("useKeyTab", "true");
			options.put("keyTab", keyTabLocation.getFile().getAbsolutePath());
			options.put("principal", servicePrincipal());
			options.put("storeKey", "true");
			options.put("doNotPrompt", "true");
			options.put("isInitiator", "false");
			// An empty name with an inline Configuration that returns the same entry for any name
			// means no JAAS config file is needed; the null callback handler is never used because
			// prompting is off.
			LoginContext lc = new LoginContext("", new Subject(), null, new Configuration() {
				@Override
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
							AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
				}
			});
			// If login throws, serviceSubject stays null and the next call tries again.
			lc.login();
			serviceSubject = lc.getSubject();
		}
		return serviceSubject;
	}

	/**
	 * The principal of the keytab's first entry (keytab format 0x502: version, entry size, number
	 * of components, realm, components).
	 */
	private synchronized String servicePrincipal() throws IOException {
		if (servicePrincipal == null) {
			try (DataInputStream in = new DataInputStream(keyTabLocation.getInputStream())) {
				// Skips the keytab version and the size of the first entry.
				in.readShort();
				in.readInt();
				int components = in.readUnsignedShort();
				String realm = readString(in);
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < components; i++) {
					name.append(i == 0 ? "" : "/").append(readString(in));
				}
				servicePrincipal = name + "@" + realm;
			}
		}
		return servicePrincipal;
	}

	private static String readString(DataInputStream in) throws IOException {
		// A 16-bit unsigned length followed by that many bytes, decoded as UTF-8; readFully throws
		// EOFException if the keytab is truncated.
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
