/*
 * Obtains a Kerberos service ticket for the first principal of a JAAS Subject by starting a
 * GSS-API security context while running as that Subject. The service name, KDC and realm come
 * from the java.security.krb5 system properties, a KerberosLoginConfiguration or the setters.
 * generateServiceTicket passes the principal's name to an inner privileged action. That action
 * reads those fields when it runs and returns the token bytes, which are paired with the name in a
 * ServiceTicket.
 */
package de.zalronix.contex.security.kerberos;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ServiceTicketGenerator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTicketGenerator.class);

	private String serviceName;

	private String kdc;

	private String realm;

	public ServiceTicketGenerator() {
		// Here kdc and realm come only from system properties and stay null when those are unset;
		// serviceName stays null until setServiceName is called, and no validation runs.
		this.kdc = System.getProperty("java.security.krb5.kdc");
		this.realm = System.getProperty("java.security.krb5.realm");
	}

	ServiceTicketGenerator(KerberosLoginConfiguration conf) {
		// A set system property wins over the configuration value, which is only the fallback;
		// validate then rejects any field still null with IllegalArgumentException.
		this.kdc = System.getProperty("java.security.krb5.kdc", conf.getKdc());
		this.realm = System.getProperty("java.security.krb5.realm", conf.getRealm());
		this.serviceName = conf.getServiceName();
		this.validate();
	}

	public ServiceTicket generateServiceTicket(Subject subject) throws LoginException {
		Set<Principal> principals = subject.getPrincipals();
		if(principals == null || principals.isEmpty()){
			throw new LoginException("No principals found in subject!");
		}
		// Only the first name the principal set's iterator yields is used, so with several
		// principals the choice follows the set's iteration order.
		String principal = principals.iterator().next().getName();
		try {
			// Subject.doAs runs the action as this Subject, so JGSS can use the Subject's Kerberos
			// credentials; any failure inside reaches the catch below as
			// PrivilegedActionException.
			byte[] ticket = Subject.doAs(subject, new ServiceTicketGeneratorAction(principal));
			return new ServiceTicket(principal, ticket);
		} catch(PrivilegedActionException e) {
			LOGGER.error("Unable to create service ticket for user [{}]", principal, e);
			throw new LoginException("Unable to create service ticket for user [" + principal +  "]");
		}
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setKdc(String kdc) {
		this.kdc = kdc;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	private void validate() {
		Assert.notNull(this.serviceName, "Property 'serviceName' must be specified.");
		Assert.notNull(this.kdc, "Property 'kdc' must be specified. Set 'kdc' explicitly or use 'java.security.krb5.kdc' system property.");
		String jaasKDC = System.getProperty("java.security.krb5.kdc", this.kdc);
		// Warns only when the system property is set and differs from the stored value; when it is
		// unset, the default makes the two equal.
		if (!this.kdc.equals(jaasKDC)) {
			LOGGER.warn("Specified kdc [{}] is different to 'java.security.krb5.kdc' [{}]. Kerberos authentication may not work!", this.kdc, jaasKDC);
		}
		Assert.notNull(this.realm, "Property 'realm' must be specified.  Set 'realm' explicitly or use 'java.security.krb5.realm' system property.");
		String jaasRealm = System.getProperty("java.security.krb5.realm", this.realm);
		if (!this.realm.equals(jaasRealm)) {
			LOGGER.warn("Specified realm [{}] is different to 'java.security.krb5.realm' [{}]. Kerberos authentication may not work!", this.realm, jaasRealm);
		}
	}

	@SuppressWarnings("unused")
	public class ServiceTicket {
		private String principal;
		private byte[] ticket;
		public ServiceTicket(String principal, byte[] ticket) {
			this.principal = principal;
			this.ticket = ticket;
		}

		public String getPrincipal() {
			return this.principal;
		}

		public byte[] getTicket() {
			return this.ticket;
		}
	}

	private class ServiceTicketGeneratorAction implements PrivilegedExceptionAction<byte[]> {

		private final String userName;

		public ServiceTicketGeneratorAction(String principal) {
			this.userName = principal;
		}

		public byte[] run() throws Exception {
			LOGGER.debug("Acquire Service Ticket for service [{}] with user [{}]", serviceName, this.userName);
			try {
				Oid kerberos5Oid = new Oid("1.2.840.113554.1.2.2");
				GSSManager gssManager = GSSManager.getInstance();
				GSSName gssClientName = gssManager.createName(userName, GSSName.NT_USER_NAME);
				// The target is built as serviceName/kdc@realm, so 'svc', 'host' and 'REALM' give
				// 'svc/host@REALM'; a null name type leaves parsing to the GSSManager default.
				GSSName gssServiceName = gssManager.createName(serviceName + "/" + kdc + "@" + realm, null);
				GSSCredential clientCredentials = gssManager.createCredential(gssClientName, GSSCredential.INDEFINITE_LIFETIME, kerberos5Oid, GSSCredential.INITIATE_ONLY);
				GSSContext gssContext = gssManager.createContext(gssServiceName, kerberos5Oid, clientCredentials, GSSContext.DEFAULT_LIFETIME);
				// An empty input token starts context establishment; the first output token is
				// returned as the ticket, and the context is disposed because no further exchange
				// happens here.
				byte[] serviceTicket = gssContext.initSecContext(new byte[0], 0, 0);
				gssContext.dispose();
				return serviceTicket;
			} catch (Exception ex) {
				throw new PrivilegedActionException(ex);
			}
		}
	}
}
