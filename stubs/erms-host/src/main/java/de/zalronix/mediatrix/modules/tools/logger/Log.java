/*
 * Stand-in for the ERMS host's logger, which is not available here: messages go to standard
 * output, warnings and exceptions to standard error.
 */
package de.zalronix.mediatrix.modules.tools.logger;

public class Log {

	public static void message(String message) {
		System.out.println(message);
	}

	public static void debug(String message) {
		System.out.println("DEBUG " + message);
	}

	public static void logwarn(String message) {
		System.err.println("WARN " + message);
	}

	public static void exception(Exception e) {
		e.printStackTrace();
	}

	public static void exceptionThrowable(Throwable t) {
		t.printStackTrace();
	}
}
