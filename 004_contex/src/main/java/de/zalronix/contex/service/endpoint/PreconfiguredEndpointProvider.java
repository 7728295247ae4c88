package de.zalronix.contex.service.endpoint;

import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.EndpointProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endpoint provider that reads list of available endpoints from jaxb
 * configuration file. It does not have a own subscriber mechanism for
 * endpoints; published and unpublished endpoints are ignored. Therefore the
 * mechanism will return all possible endpoints on every call.
 */
@Deprecated
public class PreconfiguredEndpointProvider implements EndpointProvider {

	/**
	 * An entry whose comma-separated names include "ALL" matches every service; under a "!"
	 * prefix, as in "!ALL", it matches none.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PreconfiguredEndpointProvider.class);
	
	private static final String ALL = "ALL"; 

	/**
	 * Stores all read endpoints
	 */
	private List<PreconfiguredEndpoint> endpoints;

	/**
	 * Leaves the endpoint list null, which lookups treat as empty, so nothing is returned until
	 * setEndpoints is called.
	 */
	public PreconfiguredEndpointProvider() {
		logger.info("Initializing empty endpoint provider");	
	}
	
	/**
	 * The list must not be null, since its size is read here. It is kept as given, not copied.
	 */
	public PreconfiguredEndpointProvider(List<PreconfiguredEndpoint> endpoints) {
		logger.info("Initializing endpoint provider with [{}] preconfigured endpoint definitions", endpoints.size());	
		this.setEndpoints(endpoints);
	}

	/**
	 * Expects a root "endpoints" element with one "endpoint" child per entry. A read failure is
	 * logged and rethrown, so no provider exists with a partly read list.
	 */
	public PreconfiguredEndpointProvider(final String configFilename)
	throws JAXBException {
		logger.info("Initializing endpoints from [{}]", configFilename);
		try {
			final JAXBContext ctx = JAXBContext.newInstance(PreconfiguredEnpointCollection.class);
			final Unmarshaller unmarshaller = ctx.createUnmarshaller();
			final PreconfiguredEnpointCollection collection = (PreconfiguredEnpointCollection) unmarshaller.unmarshal(new File(configFilename));
			this.endpoints = collection.getEndpoints();
		} catch (final JAXBException e) {
			logger.error("Unable to read preconfigured endpoints from file [{}]!", configFilename, e);
			throw e;
		}
	}

	/**
	 * Publish and unpublish events never change the configured list, so lookups always see every
	 * configured entry.
	 */
	@Override
	public void unpublishEndpoint(final CXServiceEndpoint endpoint) {
		logger.debug("Ignoring unpublished endpoint [{}] due to preconfigured endpoint configuration.",
				endpoint);
	}

	@Override
	public void publishEndpoint(final CXServiceEndpoint endpoint) {
		logger.debug("Ignoring published endpoint [{}] due to preconfigured endpoint configuration.", endpoint);
	}

	/**
	 * Builds a new list on every call, so shuffling spreads callers across the matching endpoints
	 * without reordering the configuration. If nothing matches, the iterator is empty.
	 */
	@Override
	public Iterator<CXServiceEndpoint> iterator(final String serviceName) {
		final List<CXServiceEndpoint> endpointsForServiceName = this
				.buildEndpoints(serviceName, this.endpoints);

		Collections.shuffle(endpointsForServiceName);
		return endpointsForServiceName.iterator();
	}

	/**
	 * With no name filter, each endpoint keeps its raw definition string as its service name, for
	 * example "!a,b".
	 */
	@Override
	public Collection<CXServiceEndpoint> getAllEndPoints() {
		return Collections
				.unmodifiableList(this.buildEndpoints(null, this.endpoints));
	}

	@Override
	public void endpointsPublished() {
		logger.debug("Ignoring enpointsPublished message due to preconfigured endpoint configuration.");
	}

	/**
	 * Sets the list of preconfigured endpoints.
	 * 
	 * @param endpoints
	 */
	public void setEndpoints(final List<PreconfiguredEndpoint> endpoints) {
		// Stored by reference, so later changes to the caller's list show up in subsequent
		// lookups.
		this.endpoints = endpoints;
		
		if ( logger.isDebugEnabled() ) {
			for ( PreconfiguredEndpoint preconfiguredEndpoint: endpoints ) {
				logger.debug("Registering preconfigured endpoint: [{}]", preconfiguredEndpoint);
			}			
		}		
	}

	/**
	 * Helper method to create a list of CXServiceEndpoint objects from
	 * {@link PreconfiguredEndpoint} list. If an serviceName is given only
	 * matching service will be added
	 * 
	 * @param serviceName
	 *            only endpoints for this service name will be created. If null
	 *            no filtering is performed and all available endpoints are
	 *            created.
	 * @param preconfiguredEndpoints
	 *            list of preconfigured endpoints from which all endpoints are
	 *            created
	 * @return
	 */
	private List<CXServiceEndpoint> buildEndpoints(final String serviceName,
			final List<PreconfiguredEndpoint> preconfiguredEndpoints) {

		// A null source list yields an empty result rather than an exception.
		final List<CXServiceEndpoint> endpoints = new ArrayList<CXServiceEndpoint>();

		if (preconfiguredEndpoints != null) {
			for (final PreconfiguredEndpoint preconfiguredEndpoint : preconfiguredEndpoints) {
				if (this.isEndpointForService(serviceName, preconfiguredEndpoint)) {
					endpoints.add(this.createCXServiceEndpoint(serviceName, preconfiguredEndpoint));
				}
			}
		}

		return endpoints;
	}

	/**
	 * Factory Method for CxServiceEndpoint
	 * 
	 * @param serviceName
	 * @param preconfiguredEndpoint
	 * @return
	 */
	private CXServiceEndpoint createCXServiceEndpoint(final String serviceName,
			final PreconfiguredEndpoint preconfiguredEndpoint) {

		final CXServiceEndpoint endpoint = new CXServiceEndpoint();
		// When a name was requested, the endpoint carries that name, not the raw definition. An
		// entry "a,b" matched for "a" gives an endpoint named "a".
		endpoint.setServiceName((serviceName != null)?serviceName:preconfiguredEndpoint.getServiceName());
		endpoint.setHost(preconfiguredEndpoint.getHost());
		endpoint.setPort(preconfiguredEndpoint.getPort());
		return endpoint;
	}

	/**
	 * Does given endpoint implement given service. The endpoint definition may
	 * contain more than one service name seperated by ",". Also a endpoint
	 * definition may specify which services are <em>not</em> served by an
	 * endpoint by starting the definition with "!" character.
	 * 
	 * @param requiredServiceName
	 *            the service that should be implemented by the endpoint
	 * @param endpoint
	 *            endpoint definition
	 * @return true if endpoint implementes requiredServiceName
	 */
	private boolean isEndpointForService(final String requiredServiceName,
			final PreconfiguredEndpoint endpoint) {

		// A null name means no filtering, so even "!" entries are returned.
		if (requiredServiceName == null) {
			return true;
		}

		// When a name is requested, each entry must have a non-null service name, since it is
		// dereferenced here.
		final String rawEndpointServiceName = endpoint.getServiceName();

		// "!" negates the whole list. With "!a,b", a request for "c" matches, while a request for
		// "a" or "b" does not.
		if (rawEndpointServiceName.startsWith("!")) {
			return !this.matchServiceName(requiredServiceName,
					rawEndpointServiceName.substring(1));
		}

		return this.matchServiceName(requiredServiceName,
				rawEndpointServiceName);
	}

	/**
	 * Is there amatch between parameter values
	 * 
	 * @param requiredServiceName
	 *            name of service that should be implemented by endpoint
	 * @param rawEndpointServiceName
	 *            name of service that is implemented by endpoint - may contain
	 *            more than one service (declaration is seperated by ",")
	 * 
	 * @return true if endpoint implements at least one service that maches
	 *         requiredServiceName
	 */
	private boolean matchServiceName(final String requiredServiceName,
			final String rawEndpointServiceName) {

		// Spaces around each name are ignored, and names are compared case-sensitively, so " a , b
		// " serves "a" but not "A".
		final String[] endpointServiceNames = rawEndpointServiceName.split(",");

		for (final String endpointServiceName : endpointServiceNames) {
			
			final String serviceName = endpointServiceName.trim();
			
			if (serviceName.equals(requiredServiceName)) {
				return true;
			}
			
			if (serviceName.equals(PreconfiguredEndpointProvider.ALL)) {
				return true;
			}
		}

		return false;
	}

	public static void main(final String[] args) throws JAXBException {
	}
}
