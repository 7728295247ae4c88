/*
 * Lazily created singleton that holds the client modules found on the classpath. The first
 * getInstance runs the scan once in the constructor, and every later call reuses that result, so
 * classes added afterwards are not picked up. Lookups delegate to the underlying
 * GenericCXModuleManager.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.GenericCXModuleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CXClientModuleRepository {

	private static final Logger logger = LoggerFactory.getLogger(CXClientModuleRepository.class);

	private static CXClientModuleRepository instance;
    
    private GenericCXModuleManager<CXClientModule> moduleManager;

    /**
     * Synchronized so that concurrent first calls create a single instance and scan only once.
     */
    static synchronized public CXClientModuleRepository getInstance() {
        if(instance == null) {
        	instance = new CXClientModuleRepository();
        }
        return instance;
    }

    private CXClientModuleRepository() {
    	logger.info("Initializing client module repository");
        moduleManager = new GenericCXModuleManager<CXClientModule>(CXClientModule.class);
        // Scans the package given by contex.modules.basedir, by default "de.zalronix".
        moduleManager.discoverModules(System.getProperty("contex.modules.basedir", "de.zalronix"));
    }

    public CXClientModule getModule(Class<?> clazz) {
        return moduleManager.getModule(clazz);
    }

    /**
     * Filters the discovered module classes by type; passing CXOrderedModule, for example, returns
     * only the module classes that implement it, typed through asSubclass, or an empty list if
     * none do.
     */
    public <T> List<Class<? extends T>> getModulesAssignableTo(Class<T> clazz) {
        List<Class<? extends T>> result = new ArrayList<Class<? extends T>>();
        List<Class<? extends CXClientModule>> moduleClasses = moduleManager.getModuleClasses();
        for(Class<? extends CXClientModule> moduleClass : moduleClasses) {
            if(clazz.isAssignableFrom(moduleClass)) {
                result.add(moduleClass.asSubclass(clazz));
            }
        }
        return result;
    }

    public Collection<? extends CXClientModule> getModules() {
        return moduleManager.getModules();
    }

}
