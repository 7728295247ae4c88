/*
 * Starts the server modules of this manager's module type and updates the database schema of
 * persistent modules, taking both lists from the shared CXServerModuleRepository singleton.
 * initializeModules filters the modules by type, sorts them with OrderComparator, and initializes
 * each enabled module that agrees to start, all within one guarded call. updateModulePersistence
 * lets each persistent module decide for itself whether it updates. A failing module stops either
 * loop with an exception unless the error-ignore system property is set, in which case it is
 * logged and skipped.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXModuleUpdateException;
import de.zalronix.contex.module.CXPersistentModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.util.predicate.EnabledByNameP;
import de.zalronix.contex.module.util.predicate.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Spezieller ModulManager für Service Module des ContEx Servers. Die Module werden aus dem
 * {@link CXServerModuleRepository} bezogen.
 * <p>
 * Auch kann nach Code-Updates die Persistenz der bei ConTex registrierten Module geupdatet werden.
 */
public class CXServerModuleManager extends AbstractModuleManager {

    private static final String MODULES_SYSTEM_PROPERTY = "de.zalronix.contex.modules.service";

    /**
     * Built from the system property above; initializeModules applies it to each module name
     * before starting that module.
     */
    public static final Predicate<String> MODULE_ENABLED = EnabledByNameP.fromSystemProperty(MODULES_SYSTEM_PROPERTY);

    /**
     * Read once at class load; Boolean.getBoolean yields true only when the property equals
     * "true", ignoring case. When true, failing modules are logged and skipped instead of ending
     * the loop.
     */
    private static boolean ignoreErrors =
            Boolean.getBoolean("de.zalronix.contex.modules.init.error.ignore");

    private static final Logger logger = LoggerFactory.getLogger(CXServerModuleManager.class);

    private boolean initialized;

    CXServerModuleManager(final ModuleType moduleType, final String baseConfigPattern, final String configPattern) {
        super(moduleType, baseConfigPattern, configPattern);
        // Creating the repository here triggers module discovery at construction time, so later
        // calls find the modules already loaded.
        CXServerModuleRepository.getInstance();
    }


    /**
     * Walks every module in the repository without filtering by type or sorting; the type only
     * goes to performUpdate, which decides whether that persistent module updates. update and drop
     * are passed to each module unchanged.
     */
    public void updateModulePersistence(final Properties connectionProperties, final boolean update,
            final boolean drop) {
        logger.info("Updating modules of type [{}]", moduleType.toString());
        List<CXServerModule> modules = CXServerModuleRepository.getInstance().getModules();
        for (CXServerModule cxServiceModule : modules) {
            if (cxServiceModule instanceof CXPersistentModule) {
                CXPersistentModule persistentModule = (CXPersistentModule) cxServiceModule;
                if (persistentModule.performUpdate(moduleType)) {
                    try {
                        logger.info("\tUpdating module [{}] ...", persistentModule.getModuleName());
                        persistentModule.updateDatabase(connectionProperties, update, drop);
                        logger.info("\tUpdating module [{}] done.\r\n", persistentModule.getModuleName());
                    } catch (Exception e) {
                        logger.error("\tCannot update module persistence for [{}]!\r\n",
                                persistentModule.getModuleName(), e);
                        // Without the flag, the first failure ends the loop, so modules later in
                        // the list are not updated.
                        if (!ignoreErrors) {
                            throw new CXModuleUpdateException(
                                    "Updating module " + persistentModule.getModuleName() + " failed!", e);
                        }

                    }
                }
            }
        }
        logger.info("Done updating modules of type [{}]\r\n", moduleType.toString());
    }

    /**
     * synchronized together with the initialized flag makes this run once. The flag is set only
     * after the whole loop finishes, so an exception leaves it false and a later call walks all
     * modules again, including ones already initialized.
     */
    @Override
    public synchronized void initializeModules() {
        if (!initialized) {
            logger.info("Initializing modules of type [{}]", moduleType.toString());
            ApplicationContext ctx = getCommonConfiguration();
            // Collections.sort reorders in place, so sorting a copy leaves the repository's list
            // untouched.
            List<CXServerModule> modules =
                    new ArrayList<CXServerModule>(CXServerModuleRepository.getInstance().getModules());
            // Lower order values come first; modules without an order sort near the end.
            Collections.sort(modules, new OrderComparator());
            for (CXServerModule cxModule : modules) {
                if (cxModule.getModuleType().equals(moduleType)) {
                    String moduleName = cxModule.getModuleName();
                    try {
                        // Because of the short circuit, start() is only called on enabled modules.
                        // If start() returns false, the module is logged as disabled and is not
                        // initialized.
                        if (MODULE_ENABLED.apply(moduleName) && cxModule.start()) {
                            logger.info("\tInitializing module [{}] ...", moduleName);
                            cxModule.initialize(ctx);
                            logger.info("\tModule [{}] initialized.\r\n", moduleName);
                        } else {
                            logger.info("\tService module [{}] disabled\r\n", moduleName);
                        }
                    } catch (Exception e) {
                        // Catches failures from both start() and initialize(ctx) for this one
                        // module.
                        logger.error("\tCannot initialize module [{}]!\r\n", moduleName, e);
                        if (!ignoreErrors) {
                            throw new RuntimeException("Cannot initialize module [" + moduleName + "]!", e);
                        }
                    }
                }
            }
            logger.info("Done initializing modules of type [{}]\r\n", moduleType.toString());

            initialized = true;
        }
    }

}
