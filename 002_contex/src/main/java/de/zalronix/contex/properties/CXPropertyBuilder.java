/*
 * Builds one Properties set from local properties and a chain of PropertyConfigurators, then runs
 * PropertyPostProcessors over it. The result is handed to CXProperties once Spring has set the
 * bean's properties. Configurators run in list order, so later ones overwrite earlier keys.
 * localOverride decides whether the local properties go in before the configurators or after them.
 * The built set is cached and reused unless caching is turned off.
 */
package de.zalronix.contex.properties;

import de.zalronix.contex.CXProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class CXPropertyBuilder implements InitializingBean {
	
    private static Logger logger = LoggerFactory.getLogger( CXPropertyBuilder.class );

	private List<PropertyConfigurator> configurators = new ArrayList<PropertyConfigurator>();
	private List<PropertyPostProcessor> postProcessors = new ArrayList<PropertyPostProcessor>();
	
	private Properties properties;

	private boolean localOverride = false;
	
	private Properties cachedProperties;
	private boolean cacheProperties = true;
	
	protected void buildProperties( Properties properties ) throws IOException {
		// With localOverride false, local values go in first, so a configurator that sets the same
		// key replaces them.
		if ( !localOverride && this.properties != null ) {
			properties.putAll( this.properties );
		}
		
		for (PropertyConfigurator configurator : configurators) {
			configurator.configureProperties( properties );
		}
		
		if ( localOverride && this.properties != null ) {
			properties.putAll( this.properties );
		}
	}
	
	public Properties loadProperties() throws IOException {
		
		// A rebuild happens on the first call, or on every call when caching is off. The setters
		// do not clear the cache, so with caching on, changes made after the first load are not
		// seen.
		if ( cachedProperties == null || !cacheProperties ) {
			cachedProperties = new Properties();
			buildProperties( cachedProperties );
			postProcessProperties( cachedProperties );
		}
		
		return cachedProperties;
	}
	
	private void postProcessProperties( Properties properties ) {
		if (postProcessors != null) {
			for ( PropertyPostProcessor processor : postProcessors ) {
				processor.processProperties( properties );
			}
		}
	}


	public List<PropertyConfigurator> getConfigurators() {
		return configurators;
	}


	public void setConfigurators(List<PropertyConfigurator> configurators) {
		this.configurators = configurators;
	}


	public List<PropertyPostProcessor> getPostProcessors() {
		return postProcessors;
	}


	public void setPostProcessors(List<PropertyPostProcessor> postProcessors) {
		this.postProcessors = postProcessors;
	}

	public void setProperties( Properties properties ) {
		this.properties = properties;
	}

	public void setLocalOverride( boolean localOverride ) {
		this.localOverride = localOverride;
	}

	public void setCacheProperties( boolean cacheProperties ) {
		this.cacheProperties = cacheProperties;
	}
	
	
	public void initializeCXProperties() throws Exception {
		logger.info( "Initializing CXProperties..." );
		CXProperties.initWithProperties( loadProperties() );
		logger.info( "...done initializing CXProperties\r\n" );
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		initializeCXProperties();
	}
	
}
