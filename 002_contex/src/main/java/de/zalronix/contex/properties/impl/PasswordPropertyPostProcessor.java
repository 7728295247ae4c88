package de.zalronix.contex.properties.impl;

import de.zalronix.commons.tools.encoder.CryptTool;
import de.zalronix.contex.properties.PropertyPostProcessor;

import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Post processor that replaces the value of every property whose name contains "password" with the
 * result of CryptTool.decryptPassword on that value.
 */
public class PasswordPropertyPostProcessor implements PropertyPostProcessor {
	
    private static final Logger logger = LoggerFactory.getLogger( PasswordPropertyPostProcessor.class );

	@Override
	public void processProperties( Properties properties ) {
        // stringPropertyNames returns a set not backed by the Properties object, so putting new
        // values during the loop does not disturb the iteration.
        Set<String> propertyNames = properties.stringPropertyNames();
		
        for ( String key: propertyNames ) {
        	// The match is case-sensitive: "db.password" qualifies, while "DB_PASSWORD" does not.
        	if ( key.matches( ".*password.*" ) ) {
        		logger.debug( "Replacing property [{}]", key );
        		String password = properties.getProperty( key, "" );
            	String decryptedPassword = CryptTool.decryptPassword( password );
            	properties.put( key, decryptedPassword );
        	}
        }
	}
}
