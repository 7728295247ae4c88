package de.zalronix.contex.module;

import java.util.Properties;

/**
 * Interface for modules that require updating of database.
 *
 */
public interface CXPersistentModule extends CXModule {

    /**
     * Whether the module manager of the given module type updates this module's database.
     */
    public boolean performUpdate(ModuleType moduleType);

    /**
     * Had to be overridden by service modules that require database changes. 
     * @param systemProperties 
     * @param batchMode
     * @param strict
     * @throws CXModuleUpdateException 
     */
    public void updateDatabase(Properties systemProperties, boolean batchMode, boolean strict);

}
