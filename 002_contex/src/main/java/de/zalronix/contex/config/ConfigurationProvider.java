/*
 * Supplies a configuration map for the unit named by an identifier.
 */
package de.zalronix.contex.config;

import java.util.Map;

public interface ConfigurationProvider {
	Map<String, Object> getConfiguration(String uniqueUnitIdentifier);
}
