/*
 * Client-side entry point that loads a Spring context from service locator XML files and hands out
 * service proxies from its ServiceRegistry bean. The context combines a fixed default pattern with
 * a custom pattern that a system property can replace. The locator is built once, lazily, and the
 * static getServiceBean methods go through that single instance. Construction failures are logged
 * and rethrown, leaving instance null so that the next call tries again.
 */
package de.zalronix.contex.service;

import de.zalronix.contex.module.manager.ServiceRegistry;
import de.zalronix.contex.service.util.ApplicationContextLoader;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class ContexServiceLocator {
	
	private static final Logger logger = Logger.getLogger(ContexServiceLocator.class);
	private static final String defaultConfigurationPattern = "classpath*:/de/zalronix/**/service-locator.xml";
	/**
	 * Read once when the class loads, so changing the property afterwards has no effect.
	 */
	private static final String customConfigurationPattern = System.getProperty("de.zalronix.contex.service.locator.config", "classpath*:/de/zalronix/**/service-*-locator.xml");
	private static ContexServiceLocator instance = null;
	private ServiceRegistry registry;
	
	public static synchronized ContexServiceLocator getInstance() {
		
		if (instance == null) {
			try {
				instance = new ContexServiceLocator();
			}
			catch (RuntimeException e) {
				logger.error("Cannot instantiate ServiceLocator!", e);
				throw e;
			}
		}

		return instance;
	}

	private ContexServiceLocator() {
		

		try {
			ApplicationContext ctx = ApplicationContextLoader.loadApplicationContext(defaultConfigurationPattern, customConfigurationPattern);
			
		    registry  = ctx.getBean(ServiceRegistry.class);
		} 
		catch (Exception e) {
			
		    // Any failure is wrapped here, including a missing ServiceRegistry bean, and
		    // getInstance logs it a second time before rethrowing.
		    logger.error("Cannot initialize ServiceLocator!", e);
		    throw new RuntimeException("Cannot initialize ServiceLocator!", e);
		}
	}
	
	public <T> T getService(Class<T> serviceClass) {
		
		return registry.getService(serviceClass);
	}

	public <T> T getService(String serviceName, Class<T> serviceClass) {
		
		return registry.getService(serviceName, serviceClass);
	}

	/** 
	 * Returns access to a server side service
	 * 
	 * @param serviceClass the service interface
	 * @return the service instance
	 */
	public static <T> T getServiceBean(Class<T> serviceClass) {
		
		return getInstance().getService(serviceClass);
	}

	/** 
	 * Returns access to a server side service
	 * 
	 * @param serviceName the service name
	 * @param serviceClass the service interface
	 * @return the service instance
	 */
	public static <T> T getServiceBean(String serviceName, Class<T> serviceClass) {
		
		return getInstance().getService(serviceName, serviceClass);
	}

	
 
}
