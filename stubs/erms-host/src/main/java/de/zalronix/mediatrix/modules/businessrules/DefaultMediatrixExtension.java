/*
 * Stand-in for the ERMS host's base of server extensions, which is not available here: of its
 * hooks only load is called through it; by default an extension adds nothing to a loaded object.
 */
package de.zalronix.mediatrix.modules.businessrules;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

import java.sql.Connection;

public class DefaultMediatrixExtension {

	public IErpsData load(Connection con, IErpsData data) {
		return data;
	}
}
