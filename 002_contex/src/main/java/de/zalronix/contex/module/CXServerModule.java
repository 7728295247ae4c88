package de.zalronix.contex.module;

import org.springframework.context.ApplicationContext;

/**
 * @see CXModule
 */
public interface CXServerModule extends CXModule {

    /**
     * Initialize module: Load module's Spring context and perform other module specific initialization steps.
     * Might be implemented as empty method if module does not add functionality to core application.
     * 
     * @param commonApplicationContext base context of all modules
     * @throws CXModuleException on module intialization 
     */
    public void initialize(ApplicationContext commonApplicationContext) throws CXModuleException;

}
