/*
 * Stand-in for the ERMS host's API entry point, which is not available here: the client API of
 * this JVM (what the example gives it) and the server API (over the ERMS database).
 */
package de.zalronix.mediatrix.api;

public class API {

	private static final ClientAPI CLIENT = new ClientAPI();

	private static final ServerAPI SERVER = new ServerAPI();

	public static ClientAPI getClientAPI() {
		return CLIENT;
	}

	public static ServerAPI getServerAPI() {
		return SERVER;
	}
}
