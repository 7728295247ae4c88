/*
 * Stand-in for the ERMS host's servlet base, which is not available here: only the switch for
 * the host's cloud mode (system property mediatrix.cloud; off by default).
 */
package de.zalronix.base;

public class BaseServlet {

	public static boolean CLOUD_MODE = Boolean.getBoolean("mediatrix.cloud");
}
