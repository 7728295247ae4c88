/*
 * Keeps two lookup tables, one from service name and one from service class, each pointing to the
 * client module that provides the service. Each lookup delegates to the found client, and a
 * missing key raises ServiceException.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standard Service Registry, die sich die Module nach Name und nach Klasse in Maps speichert.
 */
public class CXServiceRegistry implements ServiceRegistry {
    
    private static final Logger logger = LoggerFactory.getLogger(CXServiceRegistry.class);
    
    /** Speichert die CXModuleClients zu einem CXService-Namen. */
    private Map<String, CXClientModule> moduleMap = new HashMap<String, CXClientModule>();

    /** Speichert die CXModuleClients zu einer CXService-Klasse. */
    private Map<Class<?>, CXClientModule> moduleClassMap = new HashMap<Class<?>, CXClientModule>();

    CXServiceRegistry() {
    }


    /**
     * Registering with both a name and a class stores the client under both keys. A key registered
     * again replaces the earlier client without warning, because HashMap.put overwrites.
     */
    @Override
    public void registerCXService(final String serviceName, final Class<?> serviceClass,
            final CXClientModule cxModuleClient) {
        if (cxModuleClient == null) {
            throw new IllegalArgumentException("CXServiceModuleClient must not be NULL!");
        }

        // An empty name counts as absent, so at least a non-empty name or a class is needed.
        if ((serviceName == null || serviceName.isEmpty()) && serviceClass == null) {
            throw new IllegalArgumentException("Either service name or service class must not be NULL!");
        }

        if (serviceName != null && !serviceName.isEmpty()) {
            moduleMap.put(serviceName, cxModuleClient);
        }

        if (serviceClass != null) {
            moduleClassMap.put(serviceClass, cxModuleClient);
        }

        // serviceName may be null or empty here when only a class was given.
        logger.info("Registered service client [{}] for type [{}] from module [{}]", serviceName,
                serviceClass != null ? serviceClass.getName() : "N/A", cxModuleClient.getModuleName());
    }

    @Override
    public <T> T getService(final Class<T> clazz) {
        // Exact key lookup: a subtype or supertype of a registered class does not match. Null
        // classes are never stored, so a null argument always ends in the exception.
        CXClientModule moduleClient = moduleClassMap.get(clazz);
        if (moduleClient == null) {
            throw new ServiceException("No service found for type [" + (clazz != null ? clazz.getName() : "NULL")
                + "]!");
        }

        return moduleClient.getService(clazz);
    }



    @Override
    public <T> T getService(final String name, final Class<T> type) {
        // Only the name selects the client; type is not checked here and is handed on to the
        // client's getService.
        CXClientModule moduleClient = moduleMap.get(name);
        if (moduleClient == null) {
            throw new ServiceException("No service found for name [" + name + "] and type ["
                    + (type != null ? type.getName() : "NULL") + "]!");
        }

        return moduleClient.getService(name, type);
    }

    @Override
    public Object getService(final String name) {
        // Null and empty names are never stored, so such a name always throws.
        CXClientModule moduleClient = moduleMap.get(name);
        if (moduleClient == null) {
            throw new ServiceException("No service found for name [" + name + "]!");
        }

        return moduleClient.getService(name);
    }
}
