/*
 * Fallback provider that has no configuration and returns null for every identifier.
 */
package de.zalronix.contex.config;

import java.util.Map;

public class DefaultConfigurationProvider implements ConfigurationProvider {

	@Override
	public Map<String, Object> getConfiguration(String uniqueUnitIdentifier) {
		return null;
	}

}
