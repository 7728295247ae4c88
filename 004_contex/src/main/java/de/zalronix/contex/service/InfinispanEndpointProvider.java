package de.zalronix.contex.service;

import de.zalronix.contex.cache.CXCacheManager;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple HostProvider mechanism with a minimalistic load balancing implementation.
 */
public class InfinispanEndpointProvider implements EndpointProvider {

    /** Default logger */
    private static final Logger logger = LoggerFactory.getLogger(InfinispanEndpointProvider.class);


	/**
	 * Returns the service endpoints of the specified type
	 * 
	 * @param name the service name
	 * @return the endpoints, or null if none are published
	 */
	private List<CXServiceEndpoint> getServiceProvidersFromCache(String name) {
		// One cache per tenant unit and service name, keyed by RMI URL, so republishing the same
		// URL overwrites rather than duplicates.
		Cache<String, CXServiceEndpoint> cache = getCache(name);
		if (cache == null || cache.isEmpty()) {
			logger.warn("No service provider found for service type '" + name + "'!");
			return null;
		} else {
			return new ArrayList<>(cache.values());
		}
	}

	private void removeServiceProviderFromCache(final CXServiceEndpoint endpoint) {
		logger.info("Removing " + endpoint.toRMIUrl() + " from service lookup cache due to it is broken!");
		getCache(endpoint.getServiceName()).remove(endpoint.toRMIUrl());
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see de.zalronix.contex.service.EndpointProvider#iterator(java.lang.String)
	 */
	@Override
	public Iterator<CXServiceEndpoint> iterator(final String name) {
		List<CXServiceEndpoint> endpoints = getServiceProvidersFromCache(name);
		if (endpoints == null || endpoints.isEmpty()) {
			return new ArrayList<CXServiceEndpoint>().iterator();
		}
		// Random order spreads calls across providers; a fresh list is shuffled per call, leaving
		// the cache untouched.
		Collections.shuffle(endpoints);
		return endpoints.iterator();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see de.zalronix.contex.service.EndpointProvider#unpublishEndpoint(de.zalronix.contex.service.CXServiceEndpoint)
	 */
	@Override
	public void unpublishEndpoint(final CXServiceEndpoint endpoint) {
		logger.debug("Unpublishing endpoint [{}]", endpoint);
		removeServiceProviderFromCache(endpoint);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see de.zalronix.contex.service.EndpointProvider#publishEndpoint(de.zalronix.contex.service.CXServiceEndpoint)
	 */
	@Override
	public void publishEndpoint(final CXServiceEndpoint endpoint) {
		logger.debug("Publishing endpoint [{}]", endpoint);
		// Keyed by RMI URL so a later remove with the same endpoint deletes exactly this entry.
		getCache(endpoint.getServiceName()).put(endpoint.toRMIUrl(), endpoint);
	}

    /**
     * Gets a cache for the service name combined with the tenant unit (a default tenant if none is set).
     *
     * @param name the service name
     * @return the cache
     */
    private Cache<String, CXServiceEndpoint> getCache(String name) {
        // Reads the tenant of the current thread, so publishing and lookup must happen under the
        // same tenant to meet in one cache.
        Tenant tenant = ExecutionContextHolder.get().getTenant();
        if (tenant == null) {
            logger.warn("No tenant set in ExecutionContext. Using default!");
            tenant = new Tenant();
        }
        // Example: unit "u1" and service "OrderService" give cache name "u1/OrderService".
        String cacheName = tenant.getUnit() + "/" + name;
        return CXCacheManager.getInstance().getCache(cacheName);
    }


	
	@Override
    public Collection<CXServiceEndpoint> getAllEndPoints() {
		Collection<CXServiceEndpoint> result = new ArrayList<>();
        Set<String> cacheNames = CXCacheManager.getInstance().getCacheNames();
        // Covers every cache of the manager, of all tenants; only the endpoints in them are taken.
        for (String cacheName : cacheNames) {
            Cache<String, Object> cache = CXCacheManager.getInstance().getCache(cacheName);
            for (Object value : cache.values()) {
                if (value instanceof CXServiceEndpoint) {
                    result.add((CXServiceEndpoint) value);
                }
            }
        }
        return result;
    }


	@Override
	public void endpointsPublished() {
	}

}
