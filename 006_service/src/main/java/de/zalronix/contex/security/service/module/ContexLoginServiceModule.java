/*
 * Registers the login service as a management server module whose start step does nothing and
 * always reports success. Initialization calls LoginServiceImpl.startUp and does not use the
 * parent context. order() returns 5, which sets the module's position among ordered modules.
 */
package de.zalronix.contex.security.service.module;

import de.zalronix.contex.module.CXModuleException;
import de.zalronix.contex.module.CXOrderedModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.security.service.LoginServiceImpl;

import org.springframework.context.ApplicationContext;

public class ContexLoginServiceModule implements CXServerModule, CXOrderedModule
{

    @Override
    public String getModuleName()
    {
        return "LoginService";
    }

    @Override
    public boolean start()
    {
        return true;
    }

    @Override
    public ModuleType getModuleType()
    {
        return ModuleType.Management;
    }

    @Override
    public void initialize(final ApplicationContext parent) throws CXModuleException {

        LoginServiceImpl.startUp();
    }

    @Override
    public int order() {
        return 5;
    }
}
