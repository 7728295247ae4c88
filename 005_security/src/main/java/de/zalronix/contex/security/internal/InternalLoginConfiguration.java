package de.zalronix.contex.security.internal;

import de.zalronix.contex.security.login.config.LoginModuleConfiguration;

/**
 * Configuration POJO used for JAAS login with username and password over configured {@link UserDetailsService}.
 */
public class InternalLoginConfiguration implements LoginModuleConfiguration {

    private static final long serialVersionUID = -7497815013437371096L;


    public InternalLoginConfiguration() {
    }


    /**
     * This configuration carries no options, so there is nothing to check.
     */
    @Override
    public void validate() {
        return;
    }
}
