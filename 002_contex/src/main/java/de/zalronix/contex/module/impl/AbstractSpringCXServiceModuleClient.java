/*
 * Base for client modules whose services live in a Spring application context supplied by the
 * subclass. Each getService variant fetches that context anew and throws IllegalStateException
 * naming the module when it is null. Otherwise it delegates to the matching getBean call, so
 * lookups fail until the subclass can return a context.
 */
package de.zalronix.contex.module.impl;

import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.util.ServiceUtil;

import org.springframework.context.ApplicationContext;

public abstract class AbstractSpringCXServiceModuleClient implements CXClientModule {

    /**
     * By default, each module is started if service is enabled (see {@link ServiceUtil#isServiceEnabled(String)}).
     */
    @Override
    public boolean start() {
        return ServiceUtil.isServiceEnabled(getModuleName());
    }

    @Override
    public Object getService(String name) {
        ApplicationContext applicationContext = getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
        }
        return applicationContext.getBean(name);
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        ApplicationContext applicationContext = getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
        }
        // Spring needs exactly one bean of this type; if there are none or several, getBean
        // throws.
        return applicationContext.getBean(clazz);
    }

    @Override
    public <T> T getService(String name, Class<T> clazz) {
        ApplicationContext applicationContext = getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
        }
        // Spring checks the named bean against the class and throws if it does not match.
        return applicationContext.getBean(name, clazz);
    }

    /**
     * Gets a client module's Spring application context.
     * 
     * @return an initialized application context or null, if initialization failed. 
     */
    protected abstract ApplicationContext getApplicationContext();

}
