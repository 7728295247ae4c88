/*
 * Server start-up that initializes the management and run-time modules and then tells the endpoint
 * provider that publishing is finished. The constructor keeps a fixed order: client and server
 * management modules first, then the service modules, and only afterwards endpointsPublished,
 * whose provider comes from the service module manager. main sets up logging before creating the
 * single instance.
 */
package de.zalronix.contex.service;

import de.zalronix.contex.CXLogger;
import de.zalronix.contex.module.manager.CXClientModuleManagerFactory;
import de.zalronix.contex.module.manager.CXModuleManagerFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of the Contex service
 */
public class ContexServiceExporter {

	private static final Logger logger = LoggerFactory.getLogger(ContexServiceExporter.class);
	
	
	private static ContexServiceExporter instance = null;

    /**
     * Singleton
     *
     * @return the instance, or null if it could not be created
     */
	public static synchronized ContexServiceExporter getInstance() {
		
		if (instance == null) {
			try {
				instance = new ContexServiceExporter();
			} catch (IOException e) {
				logger.error("Cannot instantiate ServiceExporter!", e);
			}
		}
		return instance;
	}

	public ContexServiceExporter() throws IOException {
		logger.info("Initializing ServiceExporter");

		// enforces initialization of all management services
		CXClientModuleManagerFactory.getInstance().getManagementModuleManager().initializeModules();
		CXModuleManagerFactory.getInstance().getManagementModuleManager().initializeModules();

		// all run-time services initialized
		CXModuleManagerFactory.getInstance().getServiceModuleManager().initializeModules();
		// finished
		EndpointProvider endpointProvider = CXModuleManagerFactory.getInstance().getServiceModuleManager()
				.getCommonBean(EndpointProvider.class);
		// Signals the provider only once all service modules have been initialized.
		endpointProvider.endpointsPublished();
		logger.info("ServiceExporter initialized.");

	}

	public static void main(String[] args) {
	
		System.out.println("Contex Server V2.3 <c> 1998-2014 Example Corp");
		CXLogger.initialize();
		getInstance();
	}

}
