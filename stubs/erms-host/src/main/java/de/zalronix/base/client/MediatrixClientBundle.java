/*
 * Stand-in for the ERMS client's resource bundle loader, which is not available here: the bundle
 * of the given path (slashes or dots) for the default locale, through the given class loader.
 */
package de.zalronix.base.client;

import java.util.Locale;
import java.util.ResourceBundle;

public class MediatrixClientBundle {

	public static ResourceBundle getBundle(String name, ClassLoader loader) {
		return ResourceBundle.getBundle(name.replace('/', '.'), Locale.getDefault(), loader);
	}
}
