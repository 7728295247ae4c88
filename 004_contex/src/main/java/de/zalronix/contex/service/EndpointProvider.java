package de.zalronix.contex.service;

import java.util.Collection;
import java.util.Iterator;

/**
 * Publishes service endpoints and gives access to the published ones.
 */
public interface EndpointProvider {

	/** whether service affinity is enabled, read from a system property */
	public static final boolean USE_AFFINITY = Boolean.getBoolean("de.zalronix.contex.service.affinity.enabled");

	/**
	 * Unpublish an existing endpoint
	 *
	 * @param endpoint the endpoint
	 */
	public void unpublishEndpoint(final CXServiceEndpoint endpoint);

	/**
	 * Publish an endpoint.
	 *
	 * @param endpoint the endpoint
	 */
	public void publishEndpoint(final CXServiceEndpoint endpoint);

	/**
	 * Returns an iterator over all available (published) service endpoints
	 *
	 * @param serviceName the service name
	 * @return the endpoint iterator
	 */
	public Iterator<CXServiceEndpoint> iterator(String serviceName);


	public Collection<CXServiceEndpoint> getAllEndPoints();


	/**
	 * Called once all endpoints of a process have been published.
	 */
	public void endpointsPublished();




}
