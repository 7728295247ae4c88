/*
 * Covers the module managers against the modules in testmods: classpath discovery, initialization
 * order and idempotence, enable lists, failure when errors are not ignored, common Spring
 * configuration, client modules with the service registry, and persistence updates. The static
 * block sets the service enable list before any manager loads, so Disabled is never initialized by
 * the service manager here. Each test starts and ends with an empty LOG and without the failure
 * and services-enabled properties. This matters because the test modules append to that shared
 * list and read those properties at call time.
 */
package de.zalronix.contex.module;

import static de.zalronix.contex.module.testmods.TestModules.LOG;
import static org.junit.Assert.*;

import de.zalronix.contex.module.manager.CXClientModuleManagerFactory;
import de.zalronix.contex.module.manager.CXModuleManagerFactory;
import de.zalronix.contex.module.manager.CXServerModuleManager;
import de.zalronix.contex.module.manager.ServiceRegistry;
import de.zalronix.contex.module.testmods.TestModules;
import de.zalronix.contex.module.util.ServiceUtil;
import de.zalronix.contex.module.util.predicate.EnabledByNameP;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Discovery, order, enable lists, errors not ignored, common configuration, registry, persistence. */
public class ModulesTest {

    static {
        // read once when the managers load
        System.setProperty("de.zalronix.contex.modules.service", "Plain, Early, Late, Mgmt, Persistent");
    }

    /**
     * Source of the service and management managers used by several tests below.
     */
    private final CXModuleManagerFactory factory = CXModuleManagerFactory.getInstance();

    @Before
    @After
    public void reset() {
        LOG.clear();
        System.clearProperty("test.fail");
        System.clearProperty("de.zalronix.contex.services.enabled");
    }

    @Test
    public void discoveryFindsConcreteModulesOnly() {
        // A fresh manager rather than a factory one, so discovery is tested without enable lists
        // or initialization.
        GenericCXModuleManager<CXServerModule> manager = new GenericCXModuleManager<CXServerModule>(CXServerModule.class);
        // Scans the testmods package: the abstract Impl and Base and NoDefaultConstructor are
        // absent from the expected names, while Disabled appears, so discovery does not apply the
        // enable list.
        manager.discoverModules(TestModules.class.getPackage().getName());
        HashSet<String> names = new HashSet<String>();
        for (CXServerModule module : manager.getModules()) {
            names.add(module.getModuleName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Plain", "Early", "Late", "Mgmt", "Disabled",
                "LegacyContexServiceModuleCollection", "Persistent")), names);
        // Lookup by name returns an instance of the matching class, and lookup by class gives the
        // very same object as lookup by name.
        assertTrue(manager.getModule("Late") instanceof TestModules.Late);
        assertSame(manager.getModule("Early"), manager.getModule(TestModules.Early.class));
    }

    @Test
    public void serviceModulesInitializedInOrderOnce() {
        CXServerModuleManager manager = factory.getServiceModuleManager();
        // Early and Late come first in that order, since Early's minimum order counts as 0 against
        // Late's 5. Plain, Persistent and the legacy collection follow in no fixed order; the
        // legacy collection runs although the list omits it. Mgmt is a management module and
        // Disabled is not listed.
        manager.initializeModules();
        assertEquals(Arrays.asList("Early", "Late"), LOG.subList(0, 2));
        assertEquals(new HashSet<String>(Arrays.asList("Plain", "LegacyContexServiceModuleCollection", "Persistent")),
                new HashSet<String>(LOG.subList(2, LOG.size())));
        // A second call must not initialize again, so LOG still has the five entries.
        manager.initializeModules();
        assertEquals(5, LOG.size());
        // a custom common-*-service.xml replaces the base one; management has only its base
        assertEquals("custom", manager.getCommonBean("origin", String.class));
        assertEquals("base-management", factory.getManagementModuleManager().getCommonBean(String.class));
    }

    @Test
    public void failingModuleStopsInitializationUntilRetried() {
        // The management manager initializes only Mgmt, which the failure property makes throw.
        CXServerModuleManager manager = factory.getManagementModuleManager();
        System.setProperty("test.fail", "Mgmt");
        try {
            // Without the ignore property, the module's CXModuleException reaches the caller
            // wrapped in a RuntimeException.
            manager.initializeModules();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof CXModuleException);
        }
        System.clearProperty("test.fail");
        // The failed attempt does not count as done, so a retry after clearing the property runs
        // Mgmt, and LOG holds only that entry because the failing call threw before logging.
        manager.initializeModules();
        assertEquals(Arrays.asList("Mgmt"), LOG);
    }

    @Test
    public void updateModulePersistence() {
        Properties props = new Properties();
        props.setProperty("url", "jdbc:x");
        // Persistent is the only persistent module and accepts only the Service type, so the
        // management call adds nothing and LOG has one entry with the URL and both flags.
        factory.getServiceModuleManager().updateModulePersistence(props, true, false);
        factory.getManagementModuleManager().updateModulePersistence(props, true, false);
        assertEquals(Arrays.asList("update jdbc:x true false"), LOG);
        System.setProperty("test.fail", "Persistent");
        try {
            // The module's CXModuleUpdateException reaches this caller because errors are not
            // ignored here.
            factory.getServiceModuleManager().updateModulePersistence(props, false, false);
            fail();
        } catch (CXModuleUpdateException expected) {
        }
    }

    @Test
    public void clientModulesAndServiceRegistry() {
        CXClientModuleManagerFactory clients = CXClientModuleManagerFactory.getInstance();
        // Initializing client modules lets Client register its greeter bean with this factory's
        // registry.
        clients.getServiceModuleManager().initializeModules();
        ServiceRegistry registry = clients.getRegistry();
        // The service is found by name, by class, or by both, each giving the StringBuilder
        // holding hello.
        assertEquals("hello", registry.getService("greeter").toString());
        assertEquals("hello", registry.getService(StringBuilder.class).toString());
        assertEquals("hello", registry.getService("greeter", StringBuilder.class).toString());
        // An unknown name, an unknown name with a type, and CharSequence each throw
        // ServiceException; StringBuilder implements CharSequence, so lookup by type does not
        // match supertypes.
        for (Runnable lookup : new Runnable[] {() -> registry.getService("none"),
                () -> registry.getService("none", StringBuilder.class), () -> registry.getService(CharSequence.class)}) {
            try {
                lookup.run();
                fail();
            } catch (ServiceException expected) {
            }
        }
        // An empty name and a null module are each rejected with IllegalArgumentException.
        for (Runnable register : new Runnable[] {() -> registry.registerCXService("", null, new TestModules.Client()),
                () -> registry.registerCXService("x", null, null)}) {
            try {
                register.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void enableLists() {
        // A null list and ALL both enable every name.
        EnabledByNameP all = EnabledByNameP.fromNameList(null);
        assertTrue(all.apply("x"));
        assertTrue(EnabledByNameP.fromNameList("ALL").apply("x"));
        // Entries are split at commas and trimmed, so "a , b" enables b but not c.
        EnabledByNameP some = EnabledByNameP.fromNameList("a , b");
        assertTrue(some.apply("b"));
        assertFalse(some.apply("c"));
        // A leading ! makes the whole list exclusions: both a and b are disabled while other names
        // stay enabled.
        EnabledByNameP none = EnabledByNameP.fromNameList("!a, b");
        assertFalse(none.apply("a"));
        assertFalse(none.apply("b"));
        assertTrue(none.apply("c"));
        // The legacy collection's name stays enabled even under an exclusion list.
        assertTrue(none.apply("LegacyContexServiceModuleCollection"));

        // With the property unset every service is enabled.
        assertTrue(ServiceUtil.isServiceEnabled("x"));
        System.setProperty("de.zalronix.contex.services.enabled", "a ,b");
        assertTrue(ServiceUtil.isServiceEnabled("b"));
        // Matching is case sensitive.
        assertFalse(ServiceUtil.isServiceEnabled("B"));
        System.setProperty("de.zalronix.contex.services.enabled", "!a,b");
        assertFalse(ServiceUtil.isServiceEnabled("b"));
        assertTrue(ServiceUtil.isServiceEnabled("c"));
        // Excluding the client module's name makes Client.start return false.
        System.setProperty("de.zalronix.contex.services.enabled", "!client");
        assertFalse(new TestModules.Client().start());
    }
}
