package de.zalronix.contex.service;

import java.io.Serializable;

/**
 * Where a service can be reached: the host and port of its RMI registry and the name it is bound
 * under. Endpoints are replicated between nodes and used as map keys, so they compare by value.
 */
public class CXServiceEndpoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;
    private int port;
    private String serviceName;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the URL of the service in the registry on host and port, <code>rmi://host:port/serviceName</code>
     */
    public String toRMIUrl() {
        return "rmi://" + host + ":" + port + "/" + serviceName;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash both come from the URL and must stay in step. Two endpoints with equal
        // host, port and name are one map key.
        return obj instanceof CXServiceEndpoint && toRMIUrl().equals(((CXServiceEndpoint) obj).toRMIUrl());
    }

    @Override
    public int hashCode() {
        return toRMIUrl().hashCode();
    }

    @Override
    public String toString() {
        return "CXServiceEndpoint[" + toRMIUrl() + "]";
    }
}
