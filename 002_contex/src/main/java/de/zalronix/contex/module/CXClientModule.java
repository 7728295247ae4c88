package de.zalronix.contex.module;

import de.zalronix.contex.module.manager.ServiceRegistry;

import org.springframework.context.ApplicationContext;

/**
 * @see CXModule
 */
public interface CXClientModule extends CXModule {

    /**
     * <code>getService</code> returns a service (spring bean) by bean name or throws in an exception.
     * 
     * @param name
     * @return
     */
    Object getService(String name);

    /**
     * <code>getService</code> returns a service (spring bean) by class or throws in an exception.
     * 
     * @param <T>
     * @param clazz
     * @return
     */
    <T> T getService(Class<T> clazz);

    /**
     * @param name
     * @param clazz
     * @return
     */
    <T> T getService(String name, Class<T> clazz);

    /**
     * Initialize module. This method can be implemented as empty, if module does not provide client funtionality
     * 
     * @param applicationContext
     * @param registry 
     */
    public void initialize(ApplicationContext applicationContext, ServiceRegistry registry);

}
