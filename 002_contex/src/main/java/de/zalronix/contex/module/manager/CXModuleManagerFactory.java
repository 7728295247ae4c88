/*
 * Supplies one server module manager per module type through a single eagerly created instance. It
 * creates each manager on the first request for its type, using that type's base and custom
 * configuration patterns, and caches it. Unlike the client factory, its managers get no service
 * registry and its patterns lack the "-client" suffix.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.ModuleType;

import java.util.HashMap;
import java.util.Map;

public class CXModuleManagerFactory {

    /**
     * The base and custom patterns of a type read the same system property, so when it is set both
     * fields hold its value.
     */
    private static final String BASE_MANAGEMENT_CONFIG_PATTERN = System.getProperty("de.zalronix.module.management.common.config.pattern",
        "classpath*:de/**/common-management.xml");

    private static final String MANAGEMENT_CONFIG_PATTERN = System.getProperty("de.zalronix.module.management.common.config.pattern",
        "classpath*:de/**/common-*-management.xml");

    private static final String BASE_SERVICE_CONFIG_PATTERN = System.getProperty("de.zalronix.module.service.common.config.pattern",
        "classpath*:de/**/common-service.xml");

    private static final String SERVICE_CONFIG_PATTERN = System.getProperty("de.zalronix.module.service.common.config.pattern",
        "classpath*:de/**/common-*-service.xml");

    private static final CXModuleManagerFactory instance = new CXModuleManagerFactory();

    private Map<ModuleType, CXServerModuleManager> managerMap = new HashMap<ModuleType, CXServerModuleManager>();

    public static CXModuleManagerFactory getInstance() {
        return instance;
    }

    private CXModuleManagerFactory() {
        // Do not instantiate
    }

    public CXServerModuleManager createServerModuleManager(ModuleType type) {
        CXServerModuleManager cxModuleManager = managerMap.get(type);
        if (cxModuleManager == null) {
            switch (type) {
                case Management:
                    cxModuleManager = new CXServerModuleManager(type, BASE_MANAGEMENT_CONFIG_PATTERN, MANAGEMENT_CONFIG_PATTERN);
                    break;
                case Service:
                    cxModuleManager = new CXServerModuleManager(type, BASE_SERVICE_CONFIG_PATTERN, SERVICE_CONFIG_PATTERN);
                    break;
                // Covers any constant without a case; a null type already fails at the switch.
                default:
                    throw new IllegalArgumentException("Illegal ModuleType '" + type + "'!");
            }
            managerMap.put(type, cxModuleManager);
        }
        return cxModuleManager;
    }

    /**
     * Both getters go through the cache and return the same manager on repeated calls.
     */
    public CXServerModuleManager getServiceModuleManager() {
        return createServerModuleManager(ModuleType.Service);
    }

    public CXServerModuleManager getManagementModuleManager() {
        return createServerModuleManager(ModuleType.Management);
    }

}
