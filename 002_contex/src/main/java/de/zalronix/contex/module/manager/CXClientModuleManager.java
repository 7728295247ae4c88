/*
 * Initializes the client modules of one module type at most once. It loads the common Spring
 * configuration, copies every module found by CXClientModuleRepository and sorts the copy. Each
 * module of this manager's type that passes the name filter and its own start check is then
 * initialized with the common context and the shared service registry.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.util.predicate.EnabledByNameP;
import de.zalronix.contex.module.util.predicate.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class CXClientModuleManager extends AbstractModuleManager {

	private static final String MODULES_SYSTEM_PROPERTY = "de.zalronix.contex.modules.client";

	public static final Predicate<String> MODULE_ENBALED = EnabledByNameP.fromSystemProperty(MODULES_SYSTEM_PROPERTY);
	
	static final Logger logger = LoggerFactory.getLogger(CXClientModuleManager.class);

	/**
	 * Read once at class load, and true only when the property is "true" in any case; then a
	 * failing module is logged and skipped instead of stopping initialization.
	 */
	private static boolean ignoreErrors = Boolean.getBoolean("de.zalronix.contex.modules.init.error.ignore");

	private final ServiceRegistry registry;

	private boolean initialized = false;

	CXClientModuleManager(ModuleType type, ServiceRegistry registry, String baseConfigPattern, String configPattern) {
		super(type, baseConfigPattern, configPattern);
		this.registry = registry;
	}

	@Override
	public synchronized void initializeModules() {
		if (initialized)
			return;
		logger.info("Initializing client modules of type '{}'", moduleType.toString());
		ApplicationContext ctx = getCommonConfiguration();
		// Copied because the repository returns an unmodifiable list, which Collections.sort would
		// reject.
		List<CXClientModule> modules = new ArrayList<CXClientModule>(
				CXClientModuleRepository.getInstance().getModules());
		Collections.sort(modules, new OrderComparator());
		for (CXClientModule cxModule : modules) {
			if (cxModule.getModuleType().equals(this.moduleType)) {
				String moduleName = cxModule.getModuleName();
				try {
					// The name filter is checked first, so start() is never called for a module
					// disabled by name.
					if (MODULE_ENBALED.apply(moduleName) && cxModule.start()) {
						logger.info("\tInitializing module '{}' ...", moduleName);
						cxModule.initialize(ctx, this.registry);
						logger.info("\tClient module '{}' initialized.\r\n", moduleName);
					} else {
						logger.info("\tClient module '{}' disabled\r\n", moduleName);
					}
				} catch (Exception e) {
					logger.error("\tCannot initialize client module '{}'!\r\n", moduleName, e);
					// Throwing here leaves initialized false, so a later call repeats the whole
					// loop, including modules already initialized.
					if (!ignoreErrors)
						throw new RuntimeException("Cannot initialize client module '" + moduleName + "'!", e);
				}
			}
		}
		logger.info("Done initializing client modules of type '{}'\r\n", moduleType.toString());
		initialized = true;
	}

}
