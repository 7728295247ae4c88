/*
 * Stand-in for the ERMS client's register of shared objects, which is not available here.
 */
package de.zalronix.mediatrix.client.util;

import java.util.HashMap;
import java.util.Map;

public class Repository {

	private static final Map<String, Object> OBJECTS = new HashMap<String, Object>();

	public static synchronized void putObject(String key, Object object) {
		OBJECTS.put(key, object);
	}

	public static synchronized Object getObject(String key) {
		return OBJECTS.get(key);
	}
}
