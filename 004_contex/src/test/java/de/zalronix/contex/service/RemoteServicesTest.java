/*
 * Exports Echo services with CXRmiServiceExporter on free loopback ports, publishes their
 * endpoints through InfinispanEndpointProvider or a file-based PreconfiguredEndpointProvider, and
 * calls them through ContexServiceLocator or GenericRMIServiceRegistry. Along the way it checks
 * failover, per-tenant endpoint caches and the passing of authentication and execution context.
 * The cluster settings must be in place before the first cache is used, hence the BeforeClass
 * setup. The endpoint caches, the EXPORTERS list and the held contexts outlive single tests, so
 * each test uses its own service names and the contexts are cleared after every test.
 */
package de.zalronix.contex.service;

import static de.zalronix.contex.service.TestModules.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.cache.CXCacheManager;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.module.manager.ServiceRegistry;
import de.zalronix.contex.service.TestModules.EchoService;
import de.zalronix.contex.service.endpoint.PreconfiguredEndpointProvider;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.infinispan.Cache;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import javax.xml.bind.JAXBException;

/** Services exported and called over RMI on loopback, endpoints in the one-node cache cluster. */
public class RemoteServicesTest {

    private static final List<CXRmiServiceExporter> EXPORTERS = new ArrayList<>();

    /** Tells who called it: the caller's authentication and execution context reach it. */
    static class Echo implements EchoService {
        private final String id;

        Echo(String id) {
            this.id = id;
        }

        /**
         * Result id:text:user:k, e.g. A:hi:alice:v when the caller set alice and k=v, or
         * B:x:null:null when the caller set nothing.
         */
        public String echo(String text) {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            return id + ":" + text + ":" + (auth == null ? null : auth.getName()) + ":"
                    + ExecutionContextHolder.get().get("k");
        }
    }

    @BeforeClass
    public static void oneNodeCluster() throws Exception {
        // Bind port and the only initial host point at the same free port, so this node forms a
        // cluster with itself; the random cluster name keeps it apart from other runs, and Member
        // reuses all three values.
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearContexts() {
        // Clears what a test set, such as the tenant u2, so the next test starts in the default
        // tenant without authentication.
        ExecutionContextHolder.clear();
        SecurityContextHolder.clearContext();
    }

    static CXRmiServiceExporter export(String name, String id, EndpointProvider provider) throws Exception {
        // With no name set, the exporter keeps its own default, which the first test expects to be
        // EchoService. afterPropertiesSet runs last, after every setter, and exports the service
        // and, given a provider, publishes it.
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

    /**
     * Endpoints compare by RMI URL, so this builds one equal to what an exporter publishes.
     */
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
        // The default name is the interface's simple name.
        CXServiceEndpoint published = endpoint(exporter.getServicePort(), "EchoService");
        assertEquals(Arrays.asList(published), provider.getAllEndPoints());

        ExecutionContextHolder.get().set("k", "v");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("alice", "pw", AuthorityUtils.createAuthorityList("ROLE_U")));
        // The locator finds the endpoint through the cluster cache, and the call carries alice and
        // k=v to the callee.
        EchoService service = ContexServiceLocator.getServiceBean(EchoService.class);
        assertEquals("A:hi:alice:v", service.echo("hi"));

        exporter.destroy();
        EXPORTERS.remove(exporter);
        // destroy also unpublishes, so the proxy fetched before fails on its next call with No
        // endpoint found.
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
        // Nothing listens on this free port, so every call to dead fails to connect.
        CXServiceEndpoint dead = endpoint(freePort(), "Failover");
        provider.publishEndpoint(dead);
        GenericRMIServiceRegistry registry = new GenericRMIServiceRegistry();
        registry.setEndpointProvider(provider);
        // Eight calls all succeed whichever endpoint is tried first, because a failed one falls
        // over to B.
        for (int i = 0; i < 8; i++) {
            assertEquals("B:x:null:null", registry.getService("Failover", EchoService.class).echo("x"));
        }
        // Without removeBadProdivers the unreachable endpoint stays published.
        assertTrue(provider.getAllEndPoints().contains(dead));

        registry.setRemoveBadProdivers(true);
        // The loop stops once dead is gone and allows up to 60 calls for it to be picked and
        // removed.
        for (int i = 0; i < 60 && provider.getAllEndPoints().contains(dead); i++) {
            assertEquals("B:x:null:null", registry.getService("Failover", EchoService.class).echo("x"));
        }
        assertFalse(provider.getAllEndPoints().contains(dead));

        // Gone has only a dead endpoint, so this fails with No service provider reachable, unlike
        // No endpoint found when none is published.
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
        // An equal duplicate; the check holds whichever of the two the iterator yields.
        provider.publishEndpoint(endpoint(1, "Tenanted"));
        assertEquals(first, provider.iterator("Tenanted").next());

        // Under tenant u2 the provider reads and writes u2/Tenanted instead of DEFAULT/Tenanted,
        // so the default tenant's entry is not visible here.
        ExecutionContextHolder.get().setTenant("u2", "m");
        assertFalse(provider.iterator("Tenanted").hasNext());
        CXServiceEndpoint second = endpoint(2, "Tenanted");
        provider.publishEndpoint(second);
        assertTrue(CXCacheManager.getInstance().getCacheNames().containsAll(Arrays.asList("DEFAULT/Tenanted", "u2/Tenanted")));
        // getAllEndPoints spans the caches of both tenants.
        assertTrue(provider.getAllEndPoints().containsAll(Arrays.asList(first, second)));
        // a cache of the manager that holds other values adds nothing
        CXCacheManager.getInstance().getCache("Other").put("key", "not an endpoint");
        assertFalse(provider.getAllEndPoints().contains("not an endpoint"));

        // Runs under tenant u2, so only second goes; first stays in the DEFAULT cache.
        provider.unpublishEndpoint(second);
        assertFalse(provider.iterator("Tenanted").hasNext());
        assertTrue(provider.getAllEndPoints().contains(first));
    }

    /** A second cluster member: joins, puts a key and ends the JVM as the client examples do. */
    public static class Member {
        /**
         * args[0] is the cluster name; the JGroups settings arrive as system properties on the
         * command line.
         */
        public static void main(String[] args) {
            Properties properties = new Properties();
            properties.setProperty("de.zalronix.service.cluster.name", args[0]);
            CXProperties.initWithProperties(properties);
            CXCacheManager.getInstance().getCache("Members").put("member", "joined");
            // Ends the JVM without closing the cache manager; the test checks that the member
            // still leaves at once.
            System.exit(0);
        }
    }

    @Test
    public void aMemberWhoseJvmEndsLeavesTheClusterAtOnce() throws Exception {
        Cache<String, String> cache = CXCacheManager.getInstance().getCache("Members");
        // Same java, class path and JVM arguments as this run, plus the JGroups settings and the
        // cluster name, so the child joins this node's cluster.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-Dcontex.jgroups.bind.port=" + System.getProperty("contex.jgroups.bind.port"),
                "-Dcontex.jgroups.initial.hosts=" + System.getProperty("contex.jgroups.initial.hosts"),
                Member.class.getName(), CXProperties.getProperty("de.zalronix.service.cluster.name")));
        // Exit code 0 means main reached System.exit(0) after its put.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // The child's put reached the shared cache on this node.
        assertEquals("joined", cache.get("member"));
        // left, not suspected: a suspected member is dropped only after VERIFY_SUSPECT's 2 s
        Thread.sleep(500);
        assertEquals(1, cache.getCacheManager().getMembers().size());
    }

    private static HashSet<String> urls(Iterator<CXServiceEndpoint> endpoints) {
        // A set of URLs, so the checks ignore iteration order.
        HashSet<String> urls = new HashSet<>();
        endpoints.forEachRemaining(e -> urls.add(e.toRMIUrl()));
        return urls;
    }

    @Test
    public void preconfiguredEndpointsComeFromTheirFileWithListsNegationAndAll() throws Exception {
        CXRmiServiceExporter exporter = export("Pre", "C", null);
        File file = tmp.newFile("endpoints.xml");
        Files.write(file.toPath(), ("<endpoints>"
                + "<endpoint><serviceName>A, B</serviceName><host>h1</host><port>1</port></endpoint>"
                + "<endpoint><serviceName>!A</serviceName><host>127.0.0.1</host><port>" + exporter.getServicePort() + "</port></endpoint>"
                + "<endpoint><serviceName>ALL</serviceName><host>h3</host><port>3</port></endpoint>"
                + "</endpoints>").getBytes(StandardCharsets.UTF_8));
        PreconfiguredEndpointProvider provider = new PreconfiguredEndpointProvider(file.getPath());
        String local = "rmi://127.0.0.1:" + exporter.getServicePort();
        assertEquals(new HashSet<>(Arrays.asList("rmi://h1:1/A", "rmi://h3:3/A")), urls(provider.iterator("A")));
        assertEquals(new HashSet<>(Arrays.asList("rmi://h1:1/B", local + "/B", "rmi://h3:3/B")), urls(provider.iterator("B")));
        // Publishing to this provider adds nothing: C still resolves only to the file's local and
        // h3 entries.
        provider.publishEndpoint(endpoint(9, "C"));
        assertEquals(new HashSet<>(Arrays.asList(local + "/C", "rmi://h3:3/C")), urls(provider.iterator("C")));
        // getAllEndPoints returns the file entries as written, with the raw service name lists.
        assertEquals(new HashSet<>(Arrays.asList("rmi://h1:1/A, B", local + "/!A", "rmi://h3:3/ALL")),
                urls(provider.getAllEndPoints().iterator()));

        GenericRMIServiceRegistry registry = new GenericRMIServiceRegistry();
        registry.setEndpointProvider(provider);
        // Pre matches the !A entry on the local exporter and ALL on h3, which is not reachable;
        // the call succeeds through the local exporter.
        assertEquals("C:x:null:null", registry.getService("Pre", EchoService.class).echo("x"));

        // Truncated XML: the constructor fails with JAXBException.
        Files.write(file.toPath(), "<endpoints>".getBytes(StandardCharsets.UTF_8));
        try {
            new PreconfiguredEndpointProvider(file.getPath());
            fail();
        } catch (JAXBException expected) {
        }
    }

    @Test
    public void publishListenerPublishesEveryExporterUnderItsInterfaceName() throws Exception {
        // A tenant of its own, but getAllEndPoints still spans other tenants' caches, so the check
        // filters on this test's port.
        ExecutionContextHolder.get().setTenant("listener", "m");
        InfinispanEndpointProvider provider = new InfinispanEndpointProvider();
        int port = freePort();
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.registerBean(CXRmiServiceExporter.class, () -> {
            CXRmiServiceExporter exporter = new CXRmiServiceExporter();
            exporter.setService(new Echo("D"));
            exporter.setServiceInterface(EchoService.class);
            exporter.setServiceHost("127.0.0.1");
            exporter.setRegistryPort(port);
            return exporter;
        });
        // On refresh the listener publishes each exporter bean through the provider under its
        // interface's simple name.
        ServicePublishListener listener = new ServicePublishListener();
        listener.setHostProvider(provider);
        ctx.addApplicationListener(listener);
        ctx.refresh();
        try {
            assertEquals(Arrays.asList(endpoint(port, "EchoService")), provider.getAllEndPoints().stream()
                    .filter(e -> e.getPort() == port).collect(java.util.stream.Collectors.toList()));
            GenericRMIServiceRegistry registry = new GenericRMIServiceRegistry();
            registry.setEndpointProvider(provider);
            // Lookup by type alone resolves the name EchoService.
            assertEquals("D:x:null:null", registry.getService(EchoService.class).echo("x"));
        } finally {
            ctx.close();
        }
    }

    @Test
    public void defaultRegistryConfiguratorStartsTheClientModules() {
        // Starts the client modules from TestModules, Management before Service; calls go to their
        // LocalEcho bean, by type or by the name echo, without RMI.
        ServiceRegistry registry = new DefaultServiceRegistryConfigurator().configureServiceRegistry();
        assertEquals(Arrays.asList("client Management", "client Service"), TestModules.EVENTS);
        assertEquals("local x", registry.getService(EchoService.class).echo("x"));
        assertEquals("local y", registry.getService("echo", EchoService.class).echo("y"));
    }
}
