package de.zalronix.contex.service.endpoint;

/**
 * One <code>endpoint</code> element of {@link PreconfiguredEnpointCollection}: the service name (or
 * several names separated by <code>,</code>, or names not served when it starts with <code>!</code>),
 * and the host and port of the registry serving them.
 */
public class PreconfiguredEndpoint {

    /**
     * This is the text as written in the file, not split. "A, B" stays one string, as
     * getAllEndPoints shows.
     */
    private String serviceName;
    private String host;
    private int port;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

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

    @Override
    public String toString() {
        // The raw name is printed, so a list or negation shows up as written, e.g. "A, B@h1:1".
        return serviceName + "@" + host + ":" + port;
    }
}
