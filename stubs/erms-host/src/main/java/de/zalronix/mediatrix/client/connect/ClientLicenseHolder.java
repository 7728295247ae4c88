/*
 * Stand-in for the ERMS client's licence holder, which is not available here. No licence can be
 * had here: no module is licensed, always.
 */
package de.zalronix.mediatrix.client.connect;

import java.util.Collection;
import java.util.Collections;

public class ClientLicenseHolder {

	public static Collection<String> getAvailableModules() {
		return Collections.emptySet();
	}
}
