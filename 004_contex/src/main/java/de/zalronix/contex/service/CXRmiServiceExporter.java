/*
 * Exports an RMI service through Spring's RmiServiceExporter and announces its host, port and name
 * to an EndpointProvider so that clients can find it. prepare settles the service name before the
 * parent exports, then publishes an endpoint that is built once and reused; destroy withdraws that
 * same endpoint before the parent unexports. The port comes only from setRegistryPort, the host
 * defaults to the local host address and the name defaults to the simple name of the service
 * interface.
 */
package de.zalronix.contex.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class CXRmiServiceExporter extends RmiServiceExporter {

	private static final Logger logger = LoggerFactory.getLogger(CXRmiServiceExporter.class);

	private String serviceHost;
	private int servicePort;
	private String serviceName;
	private CXServiceEndpoint localEndpoint;
	private EndpointProvider hostProvider;

	@Override
	public void prepare() throws RemoteException {
		// The parent must bind under the resolved name (explicit or the interface's simple name)
		// so that the registry binding and the published endpoint name agree.
		super.setServiceName(getServiceName());
		super.prepare();
		publishServiceDefinition(getLocalServiceEndpoint());
	}

	private void publishServiceDefinition(CXServiceEndpoint cxServiceEndpoint) {
	    logger.debug("Sending service endpoint [{}] to endpoint provider", cxServiceEndpoint);
		if (hostProvider != null) {
		   hostProvider.publishEndpoint(cxServiceEndpoint);
		} else {
		    logger.warn("No endpoint provider configured!");
		}
	}

	/**
	 * Built on first use and then cached, so destroy unpublishes an endpoint equal to the one
	 * prepare published; later changes to host, port or name do not alter it.
	 */
	private CXServiceEndpoint getLocalServiceEndpoint() {
		if (localEndpoint == null) {
			String serviceName = getServiceName();
			String host = getServiceHost();
			localEndpoint = new CXServiceEndpoint();
			localEndpoint.setHost(host);
			localEndpoint.setPort(servicePort);
			localEndpoint.setServiceName(serviceName);
		}
		return localEndpoint;
	}

	public String getServiceHost() {
		if (serviceHost == null) {
			try {
				// When the local host cannot be resolved no endpoint without a host is published.
				serviceHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				throw new IllegalStateException("Local host cannot be resolved!", e);
			}
		}
		return serviceHost;
	}

	public void setServiceHost(String serviceHost) {
		this.serviceHost = serviceHost;
	}

	@Override
	public void setRegistryPort(int registryPort) {
		// servicePort mirrors the registry port; if this setter is never called it stays 0 and the
		// published endpoint carries port 0.
		this.servicePort = registryPort;
		super.setRegistryPort(registryPort);
	}

	public int getServicePort() {
		return servicePort;
	}

	@Override
	public void setServiceName(String serviceName) {
		super.setServiceName(serviceName);
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		// The fallback needs getServiceInterface() to be set by the time prepare runs.
		return serviceName != null ? serviceName : getServiceInterface().getSimpleName();
	}

	public EndpointProvider getHostProvider() {
		return hostProvider;
	}

	public void setHostProvider(EndpointProvider hostProvider) {
		this.hostProvider = hostProvider;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	@Override
	public void destroy() throws RemoteException {
		// Without a provider nothing was published, so only the export itself is torn down.
		if (hostProvider != null) {
			hostProvider.unpublishEndpoint(getLocalServiceEndpoint());
		}
		super.destroy();
	}

}
