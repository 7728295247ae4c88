package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXClientModule;

/**
 * Service Registry für Service-Module. Hier werden die Services registriert, die über einen Namen bzw. eine Klasse
 * abgefragt werden können.
 *
 */
public interface ServiceRegistry {

    /**
     * Registriert einen neuen ServiceName mit dem zugehörigen ModuleClient. Dabei muss zumindest eine der Angaben für
     * serviceName oder serviceClass gemacht sein.
     *
     * @param serviceName
     *            Name des zugehörigen Services.
     * @param serviceClass
     *            Klasse des Services, welche das Module liefern kann.
     * @param cxModuleClient
     *            ModuleClient des zugehörigen Services.
     */
    void registerCXService(String serviceName, Class<?> serviceClass, CXClientModule cxModuleClient);

    /**
     * Generischer Service-Zugriff über die Klasse des zurückgelieferten Services.
     *
     * @param <T>
     *            Klasse des zurückzuliefernden Services.
     * @param clazz
     *            Klasse des zurückzuliefernden Services.
     * @return Den Service des Moduls. Wird der Service nicht gefunden, wird eine Exception ausgelöst.
     */
    <T> T getService(Class<T> clazz);
    
    
    /**
     * Generischer Services-Zugriff über den Namen des Services
     * @param name Name des Services
     * @param type Klasse des Services
     * @param <T> Klasse des zurückzuliefernden Services
     * 
     * @return Den Service des Moduls. Wird der Service nicht gefunden, wird eine Exception ausgelöst.
     */
    <T> T getService(String name, Class<T> type);

    /**
     * Holt einen Service anhand seines Namens.
     * 
     * @param name
     *            Name des Services.
     * @return Den Service des Moduls. Wird der Service nicht gefunden, wird eine Exception ausgelöst.
     */
    Object getService(String name);
}
