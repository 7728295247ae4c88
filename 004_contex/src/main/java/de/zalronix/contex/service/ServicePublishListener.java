/*
 * On each context refresh, publishes an endpoint through the configured EndpointProvider for every
 * CXRmiServiceExporter bean in the refreshed context. The endpoint takes the exporter's host and
 * port, while the name comes from the service interface's simple name and not from a configured
 * serviceName.
 */
package de.zalronix.contex.service;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * ApplicationListener which awaits ContextRefreshedEvent events
 */
public class ServicePublishListener implements ApplicationListener<ContextRefreshedEvent> {

	private EndpointProvider hostProvider;

	/**
	 * Implementation of the <code>ApplicationListener</code> interface
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext ctx = event.getApplicationContext();
		// Only beans of the refreshed context itself are found, not those of its parent contexts.
		String[] beanNamesForType = ctx.getBeanNamesForType(CXRmiServiceExporter.class);
		for (String name : beanNamesForType) {
			try {
				CXRmiServiceExporter bean = ctx.getBean(name, CXRmiServiceExporter.class);
				String host = bean.getServiceHost();
				int port = bean.getServicePort();
				String serviceName = bean.getServiceInterface().getSimpleName();
				CXServiceEndpoint endpoint = new CXServiceEndpoint();
				endpoint.setHost(host);
				endpoint.setPort(port);
				endpoint.setServiceName(serviceName);
				publishServiceProvider(endpoint);
			} catch (BeansException e) {
				// A failing bean is printed and skipped; the remaining exporters are still
				// published.
				e.printStackTrace();
			}
		}
	}

	private void publishServiceProvider(CXServiceEndpoint endpoint) {
		// hostProvider must be set beforehand, because there is no null check here.
		hostProvider.publishEndpoint(endpoint);
	}
 
	public EndpointProvider getHostProvider() {
		return hostProvider;
	}

	public void setHostProvider(EndpointProvider hostProvider) {
		this.hostProvider = hostProvider;
	}

}
