package de.zalronix.contex.service.util;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * This abstract class provides a Spring {@link ApplicationContext} loader.<br>
 * 
 * It allows to specify a default configuration and to override this with a custom configuration. If custom
 * configuration resources are found, they are loaded instead of the default configuration.<br>
 * <br>
 * For convenience, this loader offers a basic {@link ApplicationContext} creation without a parent
 * {@link ApplicationContext}.
 * 
 */
public abstract class ApplicationContextLoader {
  
  private static final Logger logger = LoggerFactory.getLogger(ApplicationContextLoader.class);
  
  /**
   * Loads the {@link ApplicationContext}.
   * 
   * @param defaultConfigLocation
   *          Default configuration location. Will be taken if no custom configuration is found.
   * @param customConfigLocation
   *          Ant resource path for custom configuration will be translated into {@link Resource}.
   */
  public static ApplicationContext loadApplicationContext(String defaultConfigLocation,
      String customConfigLocation) throws IOException {
    return loadApplicationContext(null, defaultConfigLocation, customConfigLocation);
  }
  
  /**
   * Loads the {@link ApplicationContext}.
   * 
   * @param parent
   *          Parent {@link ApplicationContext}, may be <code>null</code>.
   * @param defaultConfigLocation
   *          Default configuration location. Will be taken if no custom configuration is found.
   * @param customConfigLocation
   *          Ant resource path for custom configuration will be translated into {@link Resource}.
   */
  public static ApplicationContext loadApplicationContext(ApplicationContext parent,
      String defaultConfigLocation, String customConfigLocation)
      throws IOException {
    
    // The parent may be null, in which case the context has no parent.
    GenericApplicationContext ctx = new GenericApplicationContext(parent);
    
    XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(ctx);
    
    PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    
    // Resolving the custom pattern comes first because its result decides which configuration is
    // loaded; the default location is never resolved when at least one custom resource exists.
    Resource[] resources = resolver.getResources(customConfigLocation);
    
    // Custom and default configuration are never combined: a single matching custom resource
    // replaces the whole default.
    if (resources.length > 0) {
      logger.info("Loading custom configuration");
      // Several matches are all loaded in resolution order, so a bean defined twice is taken from
      // the later resource if overriding is allowed.
      if (resources.length > 1) {
        logger.warn("Found {} configuration resources.", resources.length);
      }
      logger.debug("Resource(s) found: {}", Arrays.toString(resources));
      for (Resource resource : resources) {
        reader.loadBeanDefinitions(resource);
      }
    } else {
      logger.info("Loading default configuration");
      reader.loadBeanDefinitions(defaultConfigLocation);
    }
    
    // Nothing is instantiated until refresh; definitions loaded after this call would not take
    // effect.
    ctx.refresh();
    return ctx;
  }
  
}
