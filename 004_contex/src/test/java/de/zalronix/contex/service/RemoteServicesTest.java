package de.zalronix.contex.service;

import static de.zalronix.contex.service.TestModules.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.cache.CXCacheManager;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.service.TestModules.EchoService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/** J7: services exported and called over RMI on loopback, endpoints in the one-node cache cluster. */
public class RemoteServicesTest {

    private static final List<CXRmiServiceExporter> EXPORTERS = new ArrayList<>();

    /** Tells who called it: the caller's authentication and execution context reach it. */
    static class Echo implements EchoService {
        private final String id;

        Echo(String id) {
            this.id = id;
        }

        public String echo(String text) {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            return id + ":" + text + ":" + (auth == null ? null : auth.getName()) + ":"
                    + ExecutionContextHolder.get().get("k");
        }
    }

    @BeforeClass
    public static void oneNodeCluster() throws Exception {
        int port = freePort();
        System.setProperty("contex.jgroups.bind.port", String.valueOf(port));
        System.setProperty("contex.jgroups.initial.hosts", "127.0.0.1[" + port + "]");
        Properties properties = new Properties();
        properties.setProperty("de.zalronix.service.cluster.name", "test-" + UUID.randomUUID());
        CXProperties.initWithProperties(properties);
    }

    @AfterClass
    public static void unexport() throws RemoteException {
        for (CXRmiServiceExporter exporter : EXPORTERS) {
            exporter.destroy();
        }
    }

    @After
    public void clearContexts() {
        ExecutionContextHolder.clear();
        SecurityContextHolder.clearContext();
    }

    static CXRmiServiceExporter export(String name, String id, EndpointProvider provider) throws Exception {
        CXRmiServiceExporter exporter = new CXRmiServiceExporter();
        exporter.setService(new Echo(id));
        exporter.setServiceInterface(EchoService.class);
        if (name != null) {
            exporter.setServiceName(name);
        }
        exporter.setServiceHost("127.0.0.1");
        exporter.setRegistryPort(freePort());
        exporter.setHostProvider(provider);
        exporter.afterPropertiesSet();
        EXPORTERS.add(exporter);
        return exporter;
    }

    static CXServiceEndpoint endpoint(int port, String name) {
        CXServiceEndpoint endpoint = new CXServiceEndpoint();
        endpoint.setHost("127.0.0.1");
        endpoint.setPort(port);
        endpoint.setServiceName(name);
        return endpoint;
    }

    @Test
    public void exportedServiceIsPublishedAndCalledThroughTheLocator() throws Exception {
        InfinispanEndpointProvider provider = new InfinispanEndpointProvider();
        CXRmiServiceExporter exporter = export(null, "A", provider);
        CXServiceEndpoint published = endpoint(exporter.getServicePort(), "EchoService");
        assertEquals(Arrays.asList(published), provider.getAllEndPoints());

        ExecutionContextHolder.get().set("k", "v");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("alice", "pw", AuthorityUtils.createAuthorityList("ROLE_U")));
        EchoService service = ContexServiceLocator.getServiceBean(EchoService.class);
        assertEquals("A:hi:alice:v", service.echo("hi"));

        exporter.destroy();
        EXPORTERS.remove(exporter);
        assertFalse(provider.iterator("EchoService").hasNext());
        try {
            service.echo("hi");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No endpoint found"));
        }
    }

    @Test
    public void callsFailOverToTheNextEndpointAndRemoveBadOnesOnlyWhenAsked() throws Exception {
        InfinispanEndpointProvider provider = new InfinispanEndpointProvider();
        export("Failover", "B", provider);
        CXServiceEndpoint dead = endpoint(freePort(), "Failover");
        provider.publishEndpoint(dead);
        GenericRMIServiceRegistry registry = new GenericRMIServiceRegistry();
        registry.setEndpointProvider(provider);
        for (int i = 0; i < 8; i++) {
            assertEquals("B:x:null:null", registry.getService("Failover", EchoService.class).echo("x"));
        }
        assertTrue(provider.getAllEndPoints().contains(dead));

        registry.setRemoveBadProdivers(true);
        for (int i = 0; i < 60 && provider.getAllEndPoints().contains(dead); i++) {
            assertEquals("B:x:null:null", registry.getService("Failover", EchoService.class).echo("x"));
        }
        assertFalse(provider.getAllEndPoints().contains(dead));

        provider.publishEndpoint(endpoint(freePort(), "Gone"));
        try {
            registry.getService("Gone", EchoService.class).echo("x");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No service provider reachable"));
        }
    }

    @Test
    public void endpointCachesAreKeptPerTenant() {
        InfinispanEndpointProvider provider = new InfinispanEndpointProvider();
        CXServiceEndpoint first = endpoint(1, "Tenanted");
        provider.publishEndpoint(first);
        provider.publishEndpoint(endpoint(1, "Tenanted"));
        assertEquals(first, provider.iterator("Tenanted").next());

        ExecutionContextHolder.get().setTenant("u2", "m");
        assertFalse(provider.iterator("Tenanted").hasNext());
        CXServiceEndpoint second = endpoint(2, "Tenanted");
        provider.publishEndpoint(second);
        assertTrue(CXCacheManager.getInstance().getCacheNames().containsAll(Arrays.asList("DEFAULT/Tenanted", "u2/Tenanted")));
        assertTrue(provider.getAllEndPoints().containsAll(Arrays.asList(first, second)));

        provider.unpublishEndpoint(second);
        assertFalse(provider.iterator("Tenanted").hasNext());
        assertTrue(provider.getAllEndPoints().contains(first));
    }
}
