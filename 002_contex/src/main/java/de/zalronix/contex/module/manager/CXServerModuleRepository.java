/*
 * Lazily created singleton that discovers all CXServerModule implementations once, when it is
 * created, and hands out their instances and classes. getInstance is synchronized, so concurrent
 * first calls create only one repository.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.GenericCXModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ModuleRepository für Server-Module.
 */
public class CXServerModuleRepository {

    private static final Logger logger = LoggerFactory.getLogger(CXServerModuleRepository.class);

    private static CXServerModuleRepository instance;

    /**
     * Module Manager.
     */
    private GenericCXModuleManager<CXServerModule> moduleManager;

    public static synchronized CXServerModuleRepository getInstance() {
        if (instance == null) {
            instance = new CXServerModuleRepository();
        }

        return instance;
    }


    /**
     * Private, so discovery runs only through getInstance and therefore at most once.
     */
    private CXServerModuleRepository() {
        logger.info("Initializing server module repository");
        moduleManager = new GenericCXModuleManager<CXServerModule>(CXServerModule.class);
        // Modules are discovered below the package root given by contex.modules.basedir, which
        // defaults to "de.zalronix".
        moduleManager.discoverModules(System.getProperty("contex.modules.basedir", "de.zalronix"));
    }

    public CXServerModule getModule(final Class<?> clazz) {
        return moduleManager.getModule(clazz);
    }

    /**
     * Keeps the discovered module classes that are assignable to the given type. asSubclass cannot
     * fail after the isAssignableFrom check. Passing CXPersistentModule.class, for example,
     * returns only the classes implementing it.
     */
    public <T> List<Class<? extends T>> getModulesAssignableTo(final Class<T> clazz) {
        List<Class<? extends T>> result = new ArrayList<Class<? extends T>>();
        List<Class<? extends CXServerModule>> moduleClasses = moduleManager.getModuleClasses();
        for (Class<? extends CXServerModule> moduleClass : moduleClasses) {
            if (clazz.isAssignableFrom(moduleClass)) {
                result.add(moduleClass.asSubclass(clazz));
            }
        }
        return result;
    }


    public List<CXServerModule> getModules() {
        return moduleManager.getModules();
    }
}
