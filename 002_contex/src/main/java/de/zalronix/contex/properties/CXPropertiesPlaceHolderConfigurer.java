/*
 * Spring placeholder configurer that also merges the CXProperties values into the properties used
 * for placeholder resolution. The flag sets the order. By default CXProperties are added after the
 * configured sources, so they win on equal keys. When the flag is false they go in first and the
 * sources overwrite them.
 */
package de.zalronix.contex.properties;

import de.zalronix.contex.CXProperties;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class CXPropertiesPlaceHolderConfigurer extends PropertyPlaceholderConfigurer
{
	private static Logger logger = LoggerFactory.getLogger(CXPropertiesPlaceHolderConfigurer.class );

	private boolean cxPropertiesOverride = true;

	@Override
	protected void loadProperties( Properties props ) throws IOException 
	{
		if( !cxPropertiesOverride )
		{
			loadCXProperties( props );
		}
		
		super.loadProperties( props );
		
		if( cxPropertiesOverride )
		{
			loadCXProperties( props );
		}
	}
	
	
	public boolean isCxPropertiesOverride() 
	{
		return cxPropertiesOverride;
	}

	public void setCxPropertiesOverride( boolean cxPropertiesOverride ) 
	{
		this.cxPropertiesOverride = cxPropertiesOverride;
	}



	private void loadCXProperties( Properties props ) throws IOException 
	{
		// Copies every entry of CXProperties.getProperties() into props, replacing any equal keys.
		props.putAll(CXProperties.getProperties());
	}
}
