package de.zalronix.contex.service.util;

import de.zalronix.contex.module.manager.ServiceRegistry;

/**
 * Interface for managing configuration of {@link ServiceRegistry}.
 * 
 */
public interface ServiceRegistryConfigurator {
  
  /**
   * The {@link ServiceRegistry} to be used.
   */
  ServiceRegistry configureServiceRegistry();
  
}
