/*
 * Test modules of both kinds, server and client, for Management and Service, plus an endpoint
 * provider, each appending a fixed entry to the shared EVENTS list when called during a start.
 * Tests read from that list which modules were initialized and in what order. Server modules need
 * an EndpointProvider bean in the common context before they record; client modules register a
 * LocalEcho named echo in the ServiceRegistry. freePort and EchoService are shared with the remote
 * service tests.
 */
package de.zalronix.contex.service;

import de.zalronix.contex.module.CXOrderedModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.impl.AbstractSpringCXServiceModuleClient;
import de.zalronix.contex.module.manager.ServiceRegistry;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Modules found on the test classpath by the module discovery; each records its initialization in
 * {@link #EVENTS}.
 */
public class TestModules {

    /**
     * Static and appended to by every module here; nothing in this class clears it, and
     * synchronizedList makes each single add or get synchronized.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** A port that was free a moment ago. */
    public static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port; it is released again when the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public interface EchoService {
        String echo(String text);
    }

    public static class LocalEcho implements EchoService {
        @Override
        public String echo(String text) {
            return "local " + text;
        }
    }

    static class ServerModule implements CXServerModule {
        private final ModuleType type;

        ServerModule(ModuleType type) {
            this.type = type;
        }

        public String getModuleName() {
            // E.g. server Management or server Service.
            return "server " + type;
        }

        public boolean start() {
            return true;
        }

        public ModuleType getModuleType() {
            return type;
        }

        public void initialize(ApplicationContext common) {
            // the common configuration of the module type hands on the endpoint provider
            common.getBean(EndpointProvider.class);
            // Recorded only after getBean returned; getBean throws when no EndpointProvider bean
            // exists, so nothing is recorded then.
            EVENTS.add(getModuleName());
        }
    }

    public static class ServerManagementModule extends ServerModule implements CXOrderedModule {
        public ServerManagementModule() {
            super(ModuleType.Management);
        }

        public int order() {
            // The start test expects server Management before server Service 3 and server Service,
            // although 9 is above 3.
            return 9;
        }
    }

    public static class ServerServiceModule extends ServerModule {
        public ServerServiceModule() {
            super(ModuleType.Service);
        }
    }

    public static class EarlyServerServiceModule extends ServerModule implements CXOrderedModule {
        public EarlyServerServiceModule() {
            super(ModuleType.Service);
        }

        public String getModuleName() {
            return "server Service 3";
        }

        /**
         * The start test expects this module before the unordered ServerServiceModule of the same
         * type.
         */
        public int order() {
            return 3;
        }
    }

    public static class ClientModule extends AbstractSpringCXServiceModuleClient {
        private StaticApplicationContext ctx;

        public String getModuleName() {
            // Uses getModuleType, so ClientServiceModule records client Service without overriding
            // the name.
            return "client " + getModuleType();
        }

        public ModuleType getModuleType() {
            return ModuleType.Management;
        }

        public void initialize(ApplicationContext common, ServiceRegistry registry) {
            // A fresh context on each initialize holds the LocalEcho; the registry receives this
            // module with the name echo, and the tests get that LocalEcho back.
            ctx = new StaticApplicationContext();
            ctx.registerSingleton("echo", LocalEcho.class);
            registry.registerCXService("echo", EchoService.class, this);
            EVENTS.add(getModuleName());
        }

        protected ApplicationContext getApplicationContext() {
            return ctx;
        }
    }

    public static class ClientServiceModule extends ClientModule {
        public ModuleType getModuleType() {
            return ModuleType.Service;
        }
    }

    /** Endpoint provider that records the end of the start. */
    public static class RecordingProvider implements EndpointProvider {
        /**
         * Publishing and unpublishing do nothing and lookups yield nothing; only the end-of-start
         * call leaves a trace.
         */
        public void unpublishEndpoint(CXServiceEndpoint endpoint) {
        }

        public void publishEndpoint(CXServiceEndpoint endpoint) {
        }

        public Iterator<CXServiceEndpoint> iterator(String serviceName) {
            return Collections.<CXServiceEndpoint>emptyList().iterator();
        }

        public Collection<CXServiceEndpoint> getAllEndPoints() {
            return Collections.emptyList();
        }

        public void endpointsPublished() {
            EVENTS.add("endpointsPublished");
        }
    }
}
