/*
 * Decides whether a named service is enabled from a system property. The property holds "all", a
 * comma-separated list of enabled names, or a "!"-prefixed list of disabled names. The default is
 * "all".
 */
package de.zalronix.contex.module.util;

import java.util.Arrays;

public class ServiceUtil {

	/**
	 * @param serviceName
	 * @return whether the service by that name has been enabled.
	 */
	public static boolean isServiceEnabled(final String serviceName){
		final String provided_services = System.getProperty("de.zalronix.contex.services.enabled", "all");
		if (provided_services.equalsIgnoreCase("ALL"))  return true;
		
		boolean not = false;
		String provided_services_cleaned = provided_services;
		if (provided_services.startsWith("!")) {
			provided_services_cleaned = provided_services.substring(1);
			not  = true;
		}
		// Whitespace around commas is dropped. Only the word "all" is compared case-insensitively;
		// names must match exactly.
		final String[] split = provided_services_cleaned.split("\\s*,\\s*");
		final boolean contains = Arrays.asList(split).contains(serviceName);
		// The XOR flips the result for a negated list. With "!a,b", "a" is listed but negated, so
		// it gives false, and "c" gives true.
		return contains != not;
	}
}
