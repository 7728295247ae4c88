package de.zalronix.contex.properties.impl;

import de.zalronix.contex.properties.PropertyConfigurator;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderSupport;

/**
 * PropertyConfigurator that uses Spring's PropertiesLoaderSupport to load its configured locations
 * and local properties. It then copies the merged result into the shared set, overwriting equal
 * keys.
 */
public class LocalFilesystemPropertyConfigurator extends PropertiesLoaderSupport implements PropertyConfigurator {
	
    private static final Logger logger = LoggerFactory.getLogger( LocalFilesystemPropertyConfigurator.class );
    
    @Override
    public void configureProperties( Properties properties ) throws IOException {
    	logger.info( "Reading local properties" );
    	// mergeProperties applies the loader's own settings, such as localOverride and
    	// ignoreResourceNotFound.
    	Properties loadedProperties = mergeProperties();
    	properties.putAll( loadedProperties );
    }
}
