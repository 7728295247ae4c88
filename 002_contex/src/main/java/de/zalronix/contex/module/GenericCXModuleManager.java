/*
 * Finds module implementations by scanning the classpath, instantiates each one and indexes it for
 * lookup. discoverModules scans a base package, registerCandidates loads each candidate, and
 * registerServiceModule creates the instance and records it in a list of instances, a list of
 * classes, and maps keyed by class and by module name. Lookups find nothing until discoverModules
 * has run, and a candidate that fails to load or instantiate is logged and skipped.
 */
package de.zalronix.contex.module;

import de.zalronix.contex.plugins.ExtendedAssignableTypeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

public class GenericCXModuleManager<T extends CXModule> {

    private static final Logger logger = LoggerFactory.getLogger(GenericCXModuleManager.class);

    private List<Class<? extends T>> serviceModuleClasses;

    private List<T> serviceModules;

    private Map<Class<? extends T>, T> serviceModuleClassMap;

    private Map<String, T> serviceModuleNameMap;

    private Class<T> moduleClazz;

    public GenericCXModuleManager(Class<T> clazz) {
        super();
        moduleClazz = clazz;
        serviceModules = new ArrayList<T>();
        serviceModuleClasses = new ArrayList<Class<? extends T>>();
        serviceModuleClassMap = new HashMap<Class<? extends T>, T>();
        serviceModuleNameMap = new HashMap<String, T>();
    }

    public void discoverModules(String baseDirectory) {
        logger.info("Discovering contex modules...");
        // Passing false turns off Spring's default component filters, so only the assignability
        // filter below selects candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new ExtendedAssignableTypeFilter(moduleClazz));
        // Only class files whose names contain "Module" are scanned unless contex.modules.pattern
        // overrides the pattern.
        provider.setResourcePattern(System.getProperty("contex.modules.pattern", "**/*Module*.class"));
        Set<BeanDefinition> candidates = provider.findCandidateComponents(baseDirectory);
        registerCandidates(candidates);
        // The count is the total registered so far, including modules from earlier calls.
        logger.info("...discovered {} modules.\r\n", serviceModules.size());
    }

    private void registerCandidates(Set<BeanDefinition> candidates) {
        for(BeanDefinition beanDefinition : candidates) {
            String beanClassName = beanDefinition.getBeanClassName();
            try {
                // Loaded through the context class loader; asSubclass throws if the class is not a
                // T, which the catch below handles.
                Class<? extends T> clazz = Thread.currentThread().getContextClassLoader().loadClass(beanClassName).asSubclass(moduleClazz);
                registerServiceModule(clazz);
            } catch (Exception e) {
                logger.warn("Cannot register server module '" + beanClassName + "'!", e);
            }
        }
    }

    private void registerServiceModule(Class<? extends T> clazz) throws InstantiationException, IllegalAccessException {
        // Needs an accessible no-argument constructor; the exceptions it throws reach the catch in
        // registerCandidates.
        T module = clazz.newInstance();
        serviceModules.add(module);
        serviceModuleClasses.add(clazz);
        serviceModuleClassMap.put(clazz, module);
        // A second module with the same name replaces the first one in this map, but both stay in
        // the lists.
        serviceModuleNameMap.put(module.getModuleName(), module);
        logger.info("\tDiscovered module '{}' ({})", module.getModuleName(), module.getModuleType().toString());
    }

    public List<T> getModules() {
        return Collections.unmodifiableList(serviceModules);
    }

    /**
     * Keys are exact classes, so asking with a superclass or interface yields null.
     */
    public T getModule(Class<?> moduleClass) {
        return serviceModuleClassMap.get(moduleClass);
    }

    public T getModule(String moduleName) {
        return serviceModuleNameMap.get(moduleName);
    }

    public List<Class<? extends T>> getModuleClasses() {
        // Returns the internal list itself, not a read-only view as getModules does.
        return serviceModuleClasses;
    }

}
