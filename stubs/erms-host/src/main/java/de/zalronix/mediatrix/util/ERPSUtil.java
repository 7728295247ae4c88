/*
 * Stand-in for the ERMS client's utilities, which are not available here: the class loader that
 * loads extensions and their bundles.
 */
package de.zalronix.mediatrix.util;

public class ERPSUtil {

	public static ClassLoader myClassLoader = ERPSUtil.class.getClassLoader();
}
