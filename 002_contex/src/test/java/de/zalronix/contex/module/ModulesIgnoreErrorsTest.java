/*
 * Checks that a module whose initialization fails is skipped when the init-error-ignore property
 * is set, while the other service modules still initialize. It also checks that a failing
 * persistence update then returns normally. The property is set in a static block so it is in
 * place before the managers load.
 */
package de.zalronix.contex.module;

import static de.zalronix.contex.module.testmods.TestModules.LOG;
import static org.junit.Assert.*;

import de.zalronix.contex.module.manager.CXModuleManagerFactory;
import de.zalronix.contex.module.manager.CXServerModuleManager;

import java.util.Properties;

import org.junit.Test;

/** With errors ignored a failing module is skipped and the others still run (own JVM). */
public class ModulesIgnoreErrorsTest {

    static {
        System.setProperty("de.zalronix.contex.modules.init.error.ignore", "true");
    }

    @Test
    public void failingModulesAreSkipped() {
        CXServerModuleManager manager = CXModuleManagerFactory.getInstance().getServiceModuleManager();
        // Only Late fails here; its name must be absent from LOG while Early, Disabled and
        // Persistent logged themselves.
        System.setProperty("test.fail", "Late");
        manager.initializeModules();
        assertFalse(LOG.contains("Late"));
        assertTrue(LOG.contains("Early") && LOG.contains("Disabled") && LOG.contains("Persistent"));

        System.setProperty("test.fail", "Persistent");
        // With Persistent failing, this call must return normally, because any exception would
        // fail the test; the property is cleared afterwards.
        manager.updateModulePersistence(new Properties(), true, true);
        System.clearProperty("test.fail");
    }
}
