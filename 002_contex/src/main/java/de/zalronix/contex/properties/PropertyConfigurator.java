package de.zalronix.contex.properties;

import java.io.IOException;
import java.util.Properties;

/**
 * Contract for a step that adds or changes entries in a shared Properties object.
 */
public interface PropertyConfigurator {

	void configureProperties( Properties properties ) throws IOException;
}
