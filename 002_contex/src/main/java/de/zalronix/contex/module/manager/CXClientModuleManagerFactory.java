/*
 * Supplies one client module manager per module type through a single eagerly created instance.
 * The first request for a type creates a manager with that type's base and custom configuration
 * patterns and caches it; later requests return the cached manager. Both managers receive the same
 * ServiceRegistry, which getRegistry also returns.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.ModuleType;

import java.util.HashMap;
import java.util.Map;

public class CXClientModuleManagerFactory {

    /**
     * The base and custom patterns of a type read the same system property, so setting it gives
     * both fields its value. When it is unset, the base pattern names common-management-client.xml
     * and the custom one matches names such as common-billing-management-client.xml.
     */
    private static final String BASE_MANAGEMENT_CONFIG_PATTERN = System.getProperty("de.zalronix.module.management.client.common.config.pattern",
        "classpath*:de/**/common-management-client.xml");

    private static final String MANAGEMENT_CONFIG_PATTERN = System.getProperty("de.zalronix.module.management.client.common.config.pattern",
        "classpath*:de/**/common-*-management-client.xml");

    private static final String BASE_SERVICE_CONFIG_PATTERN = System.getProperty("de.zalronix.module.service.client.common.config.pattern",
        "classpath*:de/**/common-service-client.xml");

    private static final String SERVICE_CONFIG_PATTERN = System.getProperty("de.zalronix.module.service.client.common.config.pattern",
        "classpath*:de/**/common-*-service-client.xml");

    private static final CXClientModuleManagerFactory instance = new CXClientModuleManagerFactory();

    private Map<ModuleType, CXClientModuleManager> managerMap = new HashMap<ModuleType, CXClientModuleManager>();

    private ServiceRegistry registry = new CXServiceRegistry();
    
	public static CXClientModuleManagerFactory getInstance() {
        return instance;
    }

    private CXClientModuleManagerFactory() {
        // Do not instantiate
    }

    public AbstractModuleManager createClientModuleManager(ModuleType type) {
        CXClientModuleManager cxModuleManager = managerMap.get(type);
        // The map is filled on first use; a null type gets null from the HashMap and then fails at
        // the switch with a NullPointerException.
        if (cxModuleManager == null) {
            switch (type) {
                case Management:
                    cxModuleManager = new CXClientModuleManager(type, this.registry, BASE_MANAGEMENT_CONFIG_PATTERN, MANAGEMENT_CONFIG_PATTERN);
                    break;
                case Service:
                    cxModuleManager = new CXClientModuleManager(type, this.registry, BASE_SERVICE_CONFIG_PATTERN, SERVICE_CONFIG_PATTERN);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal ModuleType '" + type + "'!");
            }
            managerMap.put(type, cxModuleManager);
        }
        return cxModuleManager;
    }

    /**
     * Both convenience getters go through the cache, so repeated calls return the same manager.
     */
    public AbstractModuleManager getServiceModuleManager() {
        return createClientModuleManager(ModuleType.Service);
    }

    public AbstractModuleManager getManagementModuleManager() {
        return createClientModuleManager(ModuleType.Management);
    }

    public ServiceRegistry getRegistry() {
    	return this.registry;
    }

}
