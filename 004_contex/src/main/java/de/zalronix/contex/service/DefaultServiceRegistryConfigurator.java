/*
 * Builds the client ServiceRegistry by initializing the client's management modules, then its
 * service modules, and returning the registry of that same client module manager.
 */
package de.zalronix.contex.service;

import de.zalronix.contex.module.manager.CXClientModuleManagerFactory;
import de.zalronix.contex.module.manager.ServiceRegistry;
import de.zalronix.contex.service.util.ServiceRegistryConfigurator;

public class DefaultServiceRegistryConfigurator implements ServiceRegistryConfigurator{

	@Override
	public ServiceRegistry configureServiceRegistry() {
		// enforces initialization of all management services
		CXClientModuleManagerFactory.getInstance().getManagementModuleManager().initializeModules();

		// all run-time services initialized
		CXClientModuleManagerFactory.getInstance().getServiceModuleManager().initializeModules();

		return CXClientModuleManagerFactory.getInstance().getRegistry();
	}


}
