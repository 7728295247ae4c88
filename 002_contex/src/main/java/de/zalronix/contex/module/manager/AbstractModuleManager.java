package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.ModuleType;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public abstract class AbstractModuleManager {

    private static final Logger logger = LoggerFactory.getLogger(AbstractModuleManager.class);

    /**
     * Built lazily on first use and then reused for all later calls.
     */
    private GenericApplicationContext commonConfiguration;

    protected final ModuleType moduleType;

    protected final String baseConfigPattern;

    protected final String configPattern;

    public AbstractModuleManager(ModuleType moduleType, String baseConfigPattern, String configPattern) {
        super();
        this.moduleType = moduleType;
        this.baseConfigPattern = baseConfigPattern;
        this.configPattern = configPattern;
    }

    public abstract void initializeModules();

    public synchronized ApplicationContext getCommonConfiguration() {
        if (commonConfiguration == null) {
            try {
                GenericApplicationContext context = new GenericApplicationContext();
                XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
                // handle default and custom configuration
                PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
                // Custom resources matching configPattern take precedence; the base configuration
                // is loaded only if none are found.
                Resource[] resources = resolver.getResources(configPattern);
                if (resources.length > 0) {
                    logger.info("Loading custom configuration");
                    // Several matches are all loaded into one context, so later bean definitions
                    // can override earlier ones of the same name.
                    if (resources.length > 1) {
                        logger.warn("Found {} configuration resources.", resources.length);
                    }
                    logger.debug("Resource(s) found: {}", Arrays.toString(resources));
                    for (Resource resource : resources) {
                        reader.loadBeanDefinitions(resource);
                    }
                } else {
                    logger.info("Loading default configuration");
                    reader.loadBeanDefinitions(baseConfigPattern);
                }
                // refresh must follow loading so beans are instantiated before anyone gets them.
                context.refresh();
                // Kept only once refreshed, so a call after a failed load tries again.
                commonConfiguration = context;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return commonConfiguration;
    }

    /**
     * Use of {@link #getCommonBean} methods is discouraged. This methods should only be used for beans that are shared between
     * all client modules of one type. Other required beans should be managed directly by the modules application context.
     * 
     * @param clazz
     * @return
     * @see #getCommonConfiguration()
     */
    public <T> T getCommonBean(Class<T> clazz) {
        return getCommonConfiguration().getBean(clazz);
    }

    /**
     * Use of {@link #getCommonBean} methods is discouraged. This methods should only be used for beans that are shared between
     * all client modules of one type. Other required beans should be managed directly by the modules application context.
     * 
     * @param name
     * @param clazz
     * @return
     * @see #getCommonConfiguration()
     */
    public <T> T getCommonBean(String name, Class<T> clazz) {
        return getCommonConfiguration().getBean(name, clazz);
    }

}
