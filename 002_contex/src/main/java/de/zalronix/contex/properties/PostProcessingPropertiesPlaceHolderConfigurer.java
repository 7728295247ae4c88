/*
 * Placeholder configurer that, after Spring loads its properties, passes the whole set through the
 * post processors in list order.
 */
package de.zalronix.contex.properties;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PostProcessingPropertiesPlaceHolderConfigurer extends PropertyPlaceholderConfigurer {

	private List<PropertyPostProcessor> postProcessors;
	
	@Override
	protected void loadProperties( Properties props ) throws IOException {
		super.loadProperties( props );
		// The processors run on the same props object after all locations are loaded into it, so
		// they see every loaded entry at once. A null list skips this step.
		postProcessProperties( props );
	}
	
	protected void postProcessProperties( Properties properties ) {
		if (postProcessors != null) {
			for ( PropertyPostProcessor processor : postProcessors ) {
				processor.processProperties( properties );
			}
		}
	}

	public List<PropertyPostProcessor> getPostProcessors() {
		return postProcessors;
	}

	public void setPostProcessors( List<PropertyPostProcessor> postProcessors ) {
		this.postProcessors = postProcessors;
	}
	
	
}
