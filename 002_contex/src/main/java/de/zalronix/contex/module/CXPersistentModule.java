package de.zalronix.contex.module;

import java.util.Properties;

/**
 * Interface for modules that require updating of database.
 *
 */
public interface CXPersistentModule extends CXModule {

    /**
     * The parameter name is kept as declared by implementers' overrides.
     */
    public boolean performUpdate(ModuleType modeleType);

    /**
     * Had to be overridden by service modules that require database changes. 
     * @param systemProperties 
     * @param batchMode
     * @param strict
     * @throws CXModuleUpdateException 
     */
    public void updateDatabase(Properties systemProperties, boolean batchMode, boolean strict);

}
