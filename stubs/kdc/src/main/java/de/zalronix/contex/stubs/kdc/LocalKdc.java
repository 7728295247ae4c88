package de.zalronix.contex.stubs.kdc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * Stand-in for the Kerberos KDC of the login service's Kerberos method (these machines have none): Apache Kerby's
 * simple KDC, run in-process on a loopback address. It follows the kerberos.* keys of a login service conf dir
 * (login-service/login-service.properties): it serves the realm on the address kerberos.kdc at the Kerberos port 88
 * (TCP and UDP: the login's java.security.krb5.kdc carries no port) and writes the key tab kerberos.keytab.location
 * (a file: location) with the service principal kerberos.servicename/kerberos.kdc@realm, the one
 * ServiceTicketGenerator asks tickets for. The users are given with their passwords.
 */
public final class LocalKdc {

	private LocalKdc() {
	}

	/**
	 * Starts the KDC of the conf dir with the users (name, password, name, password, ...).
	 */
	public static SimpleKdcServer start(File confDir, String... usersAndPasswords) throws Exception {
		Properties conf = new Properties();
		try (InputStream in = new FileInputStream(new File(confDir, "login-service/login-service.properties"))) {
			conf.load(in);
		}
		String realm = conf.getProperty("kerberos.realm");
		String kdc = conf.getProperty("kerberos.kdc");
		File keyTab = new File(conf.getProperty("kerberos.keytab.location").replaceFirst("^file:", ""));

		SimpleKdcServer server = new SimpleKdcServer();
		server.setWorkDir(Files.createTempDirectory("kdc").toFile());
		server.setKdcRealm(realm);
		server.setKdcHost(kdc);
		server.setAllowUdp(true);
		server.setKdcTcpPort(88);
		server.setKdcUdpPort(88);
		server.init();
		// Kerby points the JVM's Kerberos at its own krb5.conf: the logins take their settings from the conf dir only
		System.clearProperty("java.security.krb5.conf");
		String service = conf.getProperty("kerberos.servicename") + "/" + kdc + "@" + realm;
		server.createPrincipal(service);
		keyTab.getParentFile().mkdirs();
		keyTab.delete();
		server.exportPrincipal(service, keyTab);
		for (int i = 0; i + 1 < usersAndPasswords.length; i += 2) {
			server.createPrincipal(usersAndPasswords[i] + "@" + realm, usersAndPasswords[i + 1]);
		}
		server.start();
		return server;
	}

	/**
	 * {@code LocalKdc <conf dir> <user> <password> [<user> <password> ...]}: serves until stopped.
	 */
	public static void main(String[] args) throws Exception {
		String[] users = new String[args.length - 1];
		System.arraycopy(args, 1, users, 0, users.length);
		SimpleKdcServer server = start(new File(args[0]), users);
		System.out.println("KDC of realm " + server.getKdcSetting().getKdcRealm() + " on "
				+ server.getKdcSetting().getKdcHost() + ":88 (TCP and UDP), users: " + (users.length / 2));
		Thread.currentThread().join();
	}
}
