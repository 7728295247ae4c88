/*
 * ServiceRegistry that builds a new RMI client proxy on every lookup, backed by a
 * CXRmiServiceResolver that finds its target through the EndpointProvider. The settings held here
 * are copied into each resolver, with these defaults: stubs cached, no lookup at startup, bad
 * providers kept published and the stub refreshed on connect failure. A lookup by class alone uses
 * the interface's simple name, matching the default name under which CXRmiServiceExporter
 * publishes.
 */
package de.zalronix.contex.service;

import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.manager.ServiceRegistry;

import org.springframework.remoting.support.RemoteInvocationFactory;

public class GenericRMIServiceRegistry implements ServiceRegistry {
	private EndpointProvider endpointProvider;
	private RemoteInvocationFactory remoteInvocationFactory;
	private boolean cacheStub = true;
	private boolean lookupStubOnStartup = false;
	private boolean removeBadProdivers = false;
	private boolean refreshStubOnConnectFailure = true;

	/**
	 * Creates a dynamic proxy for a particular service interface
	 * @param <T> The class of the service
	 * @param serviceInterface the Interface of the service
	 * @param serviceName the name of the service
	 *
	 * @return The proxy.
	 */
	private <T> T getServiceProxy(final Class<T> serviceInterface, final String serviceName) {
		if (serviceInterface == null) {
			throw new IllegalArgumentException("Service interface must not be null!");
		}
		if (serviceName == null || serviceName.isEmpty()) {
			throw new IllegalArgumentException("Service name must not be null or empty!");
		}
		// Nothing is cached here, so each getService call creates a separate resolver and proxy.
		CXRmiServiceResolver invoker = new CXRmiServiceResolver();
		invoker.setHostProvider(endpointProvider);
		invoker.setServiceInterface(serviceInterface);
		invoker.setRemoteInvocationFactory(remoteInvocationFactory);
		invoker.setCacheStub(cacheStub);
		invoker.setLookupStubOnStartup(lookupStubOnStartup);
		invoker.setRemoveBadProdivers(removeBadProdivers);
		invoker.setRefreshStubOnConnectFailure(refreshStubOnConnectFailure);
		invoker.setServiceName(serviceName);
		// Called by hand because the resolver is not a container bean; it throws when
		// endpointProvider is null, so setEndpointProvider must be called first.
		invoker.afterPropertiesSet();
		return serviceInterface.cast(invoker.getObject());
	}

	public void registerCXService(String serviceName, Class<?> serviceClass, CXClientModule cxModuleClient) {
		// intentionally empty
	}

	@Override
	public <T> T getService(Class<T> clazz) {
		// A class OrderService, for example, is looked up under the name "OrderService".
		return getServiceProxy(clazz, clazz.getSimpleName());
	}

	@Override
	public <T> T getService(String name, Class<T> clazz) {
		return getServiceProxy(clazz, name);
	}

	public Object getService(String name) {
		throw new UnsupportedOperationException();
	}

	public void setEndpointProvider(final EndpointProvider endpointProvider) {
		this.endpointProvider = endpointProvider;
	}

	public void setRemoteInvocationFactory(final RemoteInvocationFactory remoteInvocationFactory) {
		this.remoteInvocationFactory = remoteInvocationFactory;
	}

	public void setCacheStub(final boolean cacheStub) {
		this.cacheStub = cacheStub;
	}

	public void setLookupStubOnStartup(final boolean lookupStubOnStartup) {
		this.lookupStubOnStartup = lookupStubOnStartup;
	}

	public void setRemoveBadProdivers(final boolean removeBadProdivers) {
		this.removeBadProdivers = removeBadProdivers;
	}

	public void setRefreshStubOnConnectFailure(final boolean refreshStubOnConnectFailure) {
		this.refreshStubOnConnectFailure = refreshStubOnConnectFailure;
	}

}
