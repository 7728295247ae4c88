package de.zalronix.contex.module;

/**
 * Base contract for contex modules.
 * During application startup all modules are discovered and initialized.
 * Initialization is one of the following:
 *  * Database patch
 *  * Spring configuration
 */
public interface CXModule {

    /**
     * The name also keys lookups by name in GenericCXModuleManager, so it should be unique.
     */
    String getModuleName();

    boolean start();

    ModuleType getModuleType();

}
