/*
 * Client-side RMI proxy that asks an EndpointProvider for the published endpoints of a service
 * name on each call, instead of using a fixed URL, and tries them in turn. invoke stores a
 * per-thread URL that the overridden getServiceUrl hands to the Spring RMI interceptor, so the
 * parent connects to the chosen endpoint. Connect and lookup failures move on to the next endpoint
 * and, when removeBadProdivers is set, unpublish the failed one; any other failure is rethrown at
 * once. afterPropertiesSet requires the provider.
 */
package de.zalronix.contex.service;

import java.rmi.RemoteException;
import java.util.Iterator;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class CXRmiServiceResolver extends RmiProxyFactoryBean {
	
	private static final Logger logger = LoggerFactory.getLogger(CXRmiServiceResolver.class);

	private boolean removeBadProdivers = false;
	private EndpointProvider endpointProvider;
	private String serviceName;
	/** The URL of the endpoint the current thread's call tries. */
	private final ThreadLocal<String> serviceUrl = new ThreadLocal<String>();

	public CXRmiServiceResolver() {
		// Gives the parent a non-null placeholder URL; the actual target is supplied per call
		// through getServiceUrl.
		super.setServiceUrl("");
	}

	private void removeBadServiceProviderFromCache(final CXServiceEndpoint endpoint) {
		// Off by default, in which case a failed endpoint is only skipped for this call and stays
		// published for everyone.
		if (removeBadProdivers) {
			logger.debug("Removing bad service enpoint [{}]", endpoint);
			endpointProvider.unpublishEndpoint(endpoint);
		}
	}

	/**
	 * Tries the published endpoints of the service one after another until one is reachable.
	 * 
	 * @see org.springframework.remoting.rmi.RmiClientInterceptor#invoke(MethodInvocation)
	 */
	@Override
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		// A fresh iterator is fetched per call, so every invocation starts over the provider's
		// full current list.
		Iterator<CXServiceEndpoint> iterator = endpointProvider.iterator(getServiceName());
		// An empty list fails before any attempt, with a configuration hint that differs from the
		// all-unreachable error at the end.
		if (!iterator.hasNext()) {
			throw new IllegalArgumentException("Service [" + getServiceName()
					+ "]: No endpoint found! EndpointProvider not configured properly or no service is running.");
		}
		while (iterator.hasNext()) {
			CXServiceEndpoint cxServiceEndpoint = iterator.next();
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Using service endpoint [{}]", cxServiceEndpoint);
				}
				// Kept per thread, so concurrent calls on the same proxy keep their own target.
				serviceUrl.set(cxServiceEndpoint.toRMIUrl());
				// do invoke
				return super.invoke(invocation);
			} catch (RemoteException e) {
				// Only connection-level RemoteExceptions, as judged by the Spring RMI interceptor,
				// fall through to the next endpoint; all others reach the caller unchanged.
				if (isConnectFailure(e)) {
					logger.warn("Service provider at " + getServiceUrl() + " not reachable!", e);
					removeBadServiceProviderFromCache(cxServiceEndpoint);
				} else {
					logger.error(cxServiceEndpoint.toString() + ": Service invocation threw exception!", e);
					throw e;
				}
			} catch (RemoteLookupFailureException e) {
				// Stub lookup failures are treated like unreachable endpoints but logged only at
				// debug level.
				logger.debug("Service provider at " + getServiceUrl() + " not reachable!", e);
				removeBadServiceProviderFromCache(cxServiceEndpoint);
			} catch (Throwable e) {
				// Any other error, including one thrown by the remote method itself, ends the loop
				// without trying further endpoints.
				logger.error(cxServiceEndpoint.toString() + ": Service invocation threw exception!", e);
				throw e;
			} 
		}
		// Reached only when every endpoint failed to connect or look up; with three endpoints,
		// three such failures lead here.
		throw new IllegalArgumentException("Service ["
				+ invocation.getMethod().getDeclaringClass().getName() + "]: No service provider reachable!");
	}

	@Override
	public String getServiceUrl() {
		// The value stays set after a call, so later reads on this thread see the last tried
		// endpoint; a thread that never invoked gets the empty placeholder.
		String url = serviceUrl.get();
		return url != null ? url : super.getServiceUrl();
	}

	public EndpointProvider getHostProvider() {
		return endpointProvider;
	}

	public void setHostProvider(EndpointProvider hostProvider) {
		this.endpointProvider = hostProvider;
	}

	public boolean isRemoveBadProdivers() {
		return removeBadProdivers;
	}

	public void setRemoveBadProdivers(boolean removeBadProdivers) {
		this.removeBadProdivers = removeBadProdivers;
	}

	public String getServiceName() {
		// The default matches the exporter's default name, so both sides use the same key for a
		// service interface.
		return serviceName != null ? serviceName : getServiceInterface().getSimpleName();
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() {
		super.afterPropertiesSet();
		// Checked after the parent's setup; invoke dereferences endpointProvider without a null
		// check.
		if (endpointProvider == null) {
			throw new IllegalArgumentException("Property 'hostProvider' is required!");
		}
	}

}
