package de.zalronix.contex.properties;

import java.util.Properties;

/**
 * Contract for a step that rewrites entries of an already built Properties set in place.
 */
public interface PropertyPostProcessor {

	void processProperties( Properties properties );
}
