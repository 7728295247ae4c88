package de.zalronix.contex;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 *
 * Provides static access to the configured properties
 * 
 */
public class CXProperties {

  /**
   * Base configuration, used only when no explicit config file is given and no
   * contex-*-properties.xml resource matches.
   */
  private static final String PROPERTY_BASE_CONFIGURATION = "classpath*:/de/**/contex-properties.xml";
  /**
   * Every matching resource on the classpath is loaded into one context, so several matches are
   * all applied.
   */
  private static final String PROPERTY_CONFIG_PATTERN = "classpath*:de/**/contex-*-properties.xml";

  private static final Logger logger = LoggerFactory.getLogger(CXProperties.class);
  private static Properties properties;

  private static void debugPrintProperties() {
    if (logger.isDebugEnabled()) {
      logger.debug("Printing all configured properties...");
      printProperties(properties);
      logger.debug("Done printing configured properties\r\n");

      logger.debug("Printing system properties...");
      printProperties(System.getProperties());
      logger.debug("Done printing system properties\r\n");
    }
  }

  private static void printProperties(Properties properties) {
    if (logger.isDebugEnabled()) {
      for (String key : properties.stringPropertyNames()) {
        // Any key containing "password" in any case is masked before logging.
        String value = key.toLowerCase().contains("password") ? "*******" : properties.getProperty(key);
        logger.debug(key + " = " + value);
      }
    }
  }

  /**
   * Lazily builds the properties on first access; synchronized so concurrent first calls build
   * only once.
   */
  public static synchronized Properties getProperties() {
    if (properties == null) {
      logger.warn("CXProperties not initialized! You should always initialize CXProperties eagerly.");
      try {
        GenericApplicationContext ctx = new GenericApplicationContext();
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(ctx);
        // An empty or absent system property yields a resource that fails the exists check,
        // falling through to classpath lookup.
        Resource configResource = new FileSystemResource(System.getProperty("de.zalronix.contex.properties.config", ""));
        if (configResource.exists() && configResource.isReadable()) {
          logger.info("Loading property configuration from " + configResource.getDescription());
          reader.loadBeanDefinitions(configResource);
        } else {
          PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
          Resource[] resources = resolver.getResources(PROPERTY_CONFIG_PATTERN);
          if (resources.length > 0) {
            logger.info("Loading custom property configuration");
            if (resources.length > 1) {
              logger.warn("Found {} property configuration resources.", resources.length);
            }

            logger.debug("Resource(s) found: {}", Arrays.toString(resources));

            for (Resource resource : resources) {
              reader.loadBeanDefinitions(resource);
            }
          } else {
            logger.info("Loading default property configuration");
            reader.loadBeanDefinitions(PROPERTY_BASE_CONFIGURATION);
          }
        }
        // Refreshing the context instantiates the beans; the properties field stays null unless
        // one of them assigns it.
        ctx.refresh();
        debugPrintProperties();
      } catch (Exception e) {
        logger.error("Cannot build properties!", e);
        // Any load failure is rethrown unchecked, so callers see a RuntimeException rather than a
        // null result.
        throw new RuntimeException("Cannot build properties!", e);
      }
    }
    // May still be null if the loaded configuration never set the properties.
    return properties;
  }

  /**
   * Gets a property by key. Returns a given default value if key cannot be found.
   *
   * @param key the key to search the property for
   * @param defaultValue the default value to return, when key cannot be found.
   *
   * @return the value for the given key or defaultValue
   */
  public static String getProperty(String key, String defaultValue) {
    // Lookup order is configured properties, then system properties, then the given default.
    return getProperties().getProperty(key, System.getProperty(key, defaultValue));
  }

  /**
   * Gets a property by key. Returns null if key cannot be found
   *
   * @param key the key to search the property for
   *
   * @return the value for the given key
   */
  public static String getProperty(String key) {
    return getProperty(key, null);
  }

  public static String getString(String key) {
    return getProperty(key);
  }

  public static Integer getInteger(String key) {
    String value = getProperty(key);
    try {
      if (value == null) {
        return null;
      }
      // Leading or trailing whitespace makes this fail and the method return null.
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      logger.error("Cannot create Integer from " + value, e);
      return null;
    }
  }

  /**
   * Both a missing key and an unparsable value yield the default.
   */
  public static Integer getInteger(String key, int defaultvalue) {
    Integer val = getInteger(key);
    if (val == null) {
      return defaultvalue;
    }
    return val;
  }

  public static Boolean getBoolean(String key) {
    String value = getProperty(key);
    try {
      // Never throws; null or any text other than "true" in any case yields false.
      return Boolean.valueOf(value);
    } catch (NumberFormatException e) {
      logger.error("Cannot create Boolean from " + value, e);
      return null;
    }
  }

  public static Long getLong(String key) {
    return getLong(key, null);
  }

  public static Long getLong(String key, Long defaultValue) {
    // The default is passed as text, so a missing key parses back to the same number.
    String value = getProperty(key, defaultValue == null ? null : String.valueOf(defaultValue));
    try {
      // Long.valueOf throws NumberFormatException if value is null
      return Long.valueOf(value);
    } catch (NumberFormatException e) {
      logger.error("Cannot create Long from " + value, e);
      return null;
    }
  }

  public static String[] getStringArray(String key, String delimiter) {
    String value = getString(key);
    if (value != null) {
      // The delimiter is a regular expression, not a literal string.
      return value.split(delimiter);
    } else {
      return null;
    }
  }

  public static String[] getStringArray(String key) {
    // Splits on any of semicolon, colon or comma, e.g. "a;b,c" gives three elements.
    return getStringArray(key, ";|:|,");
  }

  /**
   * Purges the properties. You need to call {@link #initWithProperties(java.util.Properties) } or getProperties to access the properties again.
   */
  public static synchronized void purge() {
    // The next getProperties call rebuilds from configuration unless initWithProperties is called
    // first.
    properties = null;
  }

  /**
   * Sets a property to the given value
   *
   * @param key the key
   * @param value the property value
   */
  public static void setProperty(String key, String value) {
    // Writes into the shared properties object, visible to every caller in this JVM.
    getProperties().put(key, value);
  }

  /**
   * Add Properties to exisiting
   *
   * @param p the new properties
   */
  public static void addProperties(Properties p) {
    getProperties().putAll(p);
  }

  /**
   * Inits the properties with the given properties object.
   *
   * @param props the properties to be used
   */
  public static synchronized void initWithProperties(Properties props) {
    purge();
    // The given object is used directly, so later changes by the caller are seen here.
    properties = props;
  }

  /**
   * Returns the properties collection filtered by prefix
   *
   * @param prefix the prefix to be used
   * 
   * @return the properties with keys beginning with prefix
   */ public static Properties getProperties(String prefix) {
    Properties result = new Properties();
    Set<String> stringPropertyNames = getProperties().stringPropertyNames();
    for (String key : stringPropertyNames) {
      // Values are read through getProperty, so a system property with the same key takes
      // precedence.
      if (key.startsWith(prefix)) {
        result.setProperty(key, getProperty(key));
      }
    }
    return result;
  }
}
