package de.zalronix.contex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** The start path of the Contex server with the test modules of {@link TestModules}. */
public class ContexServerStartTest {

    @Test
    public void startInitializesManagementThenServiceModulesOnceInOrderAndTellsTheProvider() throws Exception {
        // This must be set before the first getInstance, which starts the server with this
        // configuration.
        System.setProperty("de.zalronix.common.service.config.path",
                "classpath:/de/zalronix/contex/service/recording-service-config.xml");
        ContexServiceExporter server = ContexServiceExporter.getInstance();
        assertSame(server, ContexServiceExporter.getInstance());
        // Client management module first, then server modules by type. Among service modules, the
        // ordered one (3) comes before the unordered one. The provider is told last.
        assertEquals(Arrays.asList("client Management", "server Management", "server Service 3", "server Service",
                "endpointsPublished"), TestModules.EVENTS);

        // a second start initializes no module again
        new ContexServiceExporter();
        // The second start adds only a new endpointsPublished, at index 5.
        assertEquals(6, TestModules.EVENTS.size());
        assertEquals("endpointsPublished", TestModules.EVENTS.get(5));
    }
}
