package de.zalronix.contex.service.util;

import java.io.IOException;
import java.rmi.server.RMISocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Spring-configuration class that initializes the RMISocketFactory.<br>
 * This is possible by only setting the factory once with invoking the {@link #configure()} within
 * {@link #afterPropertiesSet()}.
 * 
 */
public class RMISocketFactoryConfiguration implements InitializingBean {
  
  private static final Logger LOGGER = LoggerFactory
      .getLogger(RMISocketFactoryConfiguration.class);
  
  private RMISocketFactory factory;
  
  /**
   * Sets the {@link RMISocketFactory}.
   */
  private void configure() throws IOException {
    
    // only set the factory if it is configured and no other socket factory is set yet
    if (this.factory != null) {
      
      // The JVM-wide RMI socket factory can be set only once, so the current one is checked first.
      RMISocketFactory socketFactory = RMISocketFactory.getSocketFactory();
      if (socketFactory == null) {
        LOGGER.info("Setting RMI socket factory to [{}]", factory.getClass().getName());
        RMISocketFactory.setSocketFactory(factory);
        
      } else if (!factory.equals(socketFactory)) {
        LOGGER.warn("RMISocketFactory already set. Cannot set socket factory!");
        
      } else {
        LOGGER.debug("RMISocketFactory already set up correctly.");
      }
      
    } else {
      LOGGER.debug("No RMISocketFactory defined!");
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    // configure still handles null, but this assertion makes a missing factory a startup error.
    Assert.notNull(factory, "Property 'factory' must be defined!");
    configure();
  }
  
  /**
   * Factory to be used. Assertion in {@link #afterPropertiesSet()} makes sure, i.e. the nullcheck for this object
   * implicitly check whether {@link #setFactory(RMISocketFactory)} was performed during initialization.
   * 
   * @param factory
   */
  public void setFactory(RMISocketFactory factory) {
    this.factory = factory;
  }
  
}
