package de.zalronix.contex.module.transfer;

/**
 * Ein Moduldeskriptor
 */
public class ModuleDescriptor {

    /**
     * Klasse des Modules
     */
    private final Class<? extends CXTransferableModule> moduleClass;
    
    /**
     * Version aus dem XML
     */
    private final String version;

    /**
     * Konstruktor
     * @param moduleClass Klasse des Modules
     * @param version Version des Modules
     */
    public ModuleDescriptor(final Class<? extends CXTransferableModule> moduleClass, final String version) {
        // Both values may be null, for example when the moduleData attributes are not in the
        // expected order.
        this.moduleClass = moduleClass;
        this.version = version;
    }

    /**
     * Liefert die Klasse des Modules
     * @return Klasse des Modules
     */
    public Class<? extends CXTransferableModule> getModuleClass() {
        return moduleClass;
    }

    /**
     * Liefert die Version des Modules
     * @return Version des Modules
     */
    public String getVersion() {
        return version;
    }
    
    
}
