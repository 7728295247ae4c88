/*
 * Boots the login service's Spring configuration inside the test JVM against a configuration
 * directory, after choosing two free local ports and publishing the directory, the RMI registry
 * port, the JGroups bind port and a one-host JGroups list as system properties. start() with no
 * argument uses the conf folder resolved against the working directory. registryPort holds the
 * port chosen by the last start, for tests that reach the registry.
 */
package de.zalronix.contex.security.service;

import de.zalronix.contex.security.service.conf.LoginServiceConfig;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the login service of the example conf dir (006_service/conf, or another) in the test JVM, on free ports.
 */
final class TestLoginService {

	static final File EXAMPLE_CONF = new File("conf").getAbsoluteFile();

	static int registryPort;

	private TestLoginService() {
	}

	static AnnotationConfigApplicationContext start() throws IOException {
		return start(EXAMPLE_CONF);
	}

	static AnnotationConfigApplicationContext start(File conf) throws IOException {
		registryPort = freePort();
		int clusterPort = freePort();
		// The properties must be set before the context is created, because this constructor
		// registers the configuration and refreshes it at once.
		System.setProperty("ityx.conf", conf.getPath());
		System.setProperty("de.zalronix.rmi.registry.port", String.valueOf(registryPort));
		System.setProperty("contex.jgroups.bind.port", String.valueOf(clusterPort));
		System.setProperty("contex.jgroups.initial.hosts", "127.0.0.1[" + clusterPort + "]");
		return new AnnotationConfigApplicationContext(LoginServiceConfig.class);
	}

	/**
	 * Binding a server socket to port 0 makes the system pick an unused port; the socket closes on
	 * return, so only the number is kept.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
