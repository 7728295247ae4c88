/*
 * Supplies module classes for the discovery, manager and enable-list tests, each reaching
 * CXServerModule by a different path: directly, through a sub-interface or through an abstract
 * superclass. Impl gives them the simple class name as module name and the Service type. Its
 * initialize throws CXModuleException for the module named by test.fail and otherwise appends the
 * name to the static LOG. Persistent logs its database updates the same way, and Client registers
 * a Spring bean with the registry it is handed.
 */
package de.zalronix.contex.module.testmods;

import de.zalronix.contex.module.CXModuleException;
import de.zalronix.contex.module.CXModuleUpdateException;
import de.zalronix.contex.module.CXOrderedModule;
import de.zalronix.contex.module.CXPersistentModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.impl.AbstractSpringCXServiceModuleClient;
import de.zalronix.contex.module.manager.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Modules found on the test classpath. Each records what is done to it in {@link #LOG}; the one
 * named by the system property "test.fail" fails.
 */
public class TestModules {

    /**
     * Plain shared list; entries appear in the order modules are initialized or updated, which
     * tests assert on, and tests clear it themselves.
     */
    public static final List<String> LOG = new ArrayList<String>();

    /**
     * The property is read on each call, so tests can change the failing module between calls;
     * while it is unset no name matches.
     */
    static boolean fails(String name) {
        return name.equals(System.getProperty("test.fail"));
    }

    /** Implements no module type itself. */
    public abstract static class Impl {
        /**
         * The simple class name is the module name, so Late is looked up as "Late".
         */
        public String getModuleName() { return getClass().getSimpleName(); }
        public boolean start() { return true; }
        public ModuleType getModuleType() { return ModuleType.Service; }

        /**
         * Failure is checked before logging, so a failing module leaves no LOG entry.
         */
        public void initialize(ApplicationContext common) throws CXModuleException {
            if (fails(getModuleName())) {
                throw new CXModuleException(getModuleName(), "failed", null);
            }
            LOG.add(getModuleName());
        }
    }

    public abstract static class Base extends Impl implements CXServerModule { }

    public interface OrderedServerModule extends CXServerModule, CXOrderedModule { }

    /** A server module directly. */
    public static class Plain extends Impl implements CXServerModule { }

    /** Through an interface; its negative order counts as 0. */
    public static class Early extends Impl implements OrderedServerModule {
        /**
         * Tests expect this to sort ahead of Late's 5.
         */
        public int order() { return Integer.MIN_VALUE; }
    }

    /** Through its superclass. */
    public static class Late extends Base implements CXOrderedModule {
        public int order() { return 5; }
    }

    /**
     * The only Management module, so the management manager initializes just this one.
     */
    public static class Mgmt extends Base {
        @Override
        public ModuleType getModuleType() { return ModuleType.Management; }
    }

    /**
     * Disabled only by the service list that ModulesTest sets; with no list, as in
     * ModulesIgnoreErrorsTest, it initializes and logs.
     */
    public static class Disabled extends Base { }

    /**
     * Its name stays enabled even under an exclusion list, as the enable-list test checks.
     */
    public static class LegacyContexServiceModuleCollection extends Base { }

    public static class Persistent extends Base implements CXPersistentModule {
        /**
         * Only Service updates run, so the management manager's update passes over this module.
         */
        public boolean performUpdate(ModuleType type) { return type == ModuleType.Service; }

        /**
         * Records the URL property and both flags as one entry, for example "update jdbc:x true
         * false".
         */
        public void updateDatabase(Properties props, boolean batchMode, boolean strict) {
            if (fails(getModuleName())) {
                throw new CXModuleUpdateException("failed");
            }
            LOG.add("update " + props.getProperty("url") + " " + batchMode + " " + strict);
        }
    }

    /** Cannot be instantiated: skipped by discovery. */
    public static class NoDefaultConstructor extends Base {
        /**
         * With only this constructor the class has no no-argument constructor, and discovery
         * leaves it out.
         */
        public NoDefaultConstructor(String arg) { }
    }

    /** A client module offering a StringBuilder named "greeter". */
    public static class Client extends AbstractSpringCXServiceModuleClient {
        /**
         * Set in initialize; null before that.
         */
        private GenericApplicationContext ctx;

        public String getModuleName() { return "client"; }
        public ModuleType getModuleType() { return ModuleType.Service; }
        protected ApplicationContext getApplicationContext() { return ctx; }

        public void initialize(ApplicationContext common, ServiceRegistry registry) {
            // The child context has common as its parent, so beans of the common configuration are
            // visible from it.
            ctx = new GenericApplicationContext(common);
            // The bean is built from the constructor argument "hello", which the registry tests
            // compare against.
            ctx.registerBean("greeter", StringBuilder.class, "hello");
            ctx.refresh();
            // Registered under the bean's name and class, with this module as provider.
            registry.registerCXService("greeter", StringBuilder.class, this);
        }
    }
}
