/*
 * Spring properties persister that runs the configured post processors over each loaded batch
 * before merging it into the target. Each of the three load methods reads into a fresh Properties,
 * processes it, then copies it into props with putAll.
 */
package de.zalronix.contex.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

import org.springframework.util.DefaultPropertiesPersister;

public class PostProcessingPropertiesPersister extends DefaultPropertiesPersister {

	private List<PropertyPostProcessor> postProcessors;
	
	@Override
	public void load( Properties props, InputStream is ) throws IOException {
		// Loading into a separate object means the processors only see this batch, never entries
		// already in props. Processed values then overwrite equal keys in props.
		Properties p = new Properties();
		super.load( p, is );
		postProcessProperties( p );
		props.putAll( p );
	}
	
	@Override
	public void load( Properties props, Reader reader ) throws IOException {
		Properties p = new Properties();
		super.load( p, reader );
		postProcessProperties( p );
		props.putAll( p );
	}
	
	@Override
	public void loadFromXml( Properties props, InputStream is ) throws IOException {
		Properties p = new Properties();
		super.loadFromXml( p, is );
		postProcessProperties( p );
		props.putAll( p );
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
