package de.zalronix.contex.security.kerberos;

import de.zalronix.contex.security.login.LoginTokenProvider;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleHandler;

/**
 * Configuration handler used for JAAS login using Kerberos.
 * <p>
 * The following options are required:
 * <ul>
 *     <li>realm - The currently used realm.</li>
 *     <li>serviceName - Kerberos service model name.</li>
 *     <li>kdc - Kerberos KDC address.</li>
 * </ul>
 * <p>
 * Additional options
 * <ul>
 *     <li>useTicketCache - Whether or not to use the local ticket cache</li>
 * </ul>
 */
public class KerberosLoginConfigurationHandler implements LoginModuleHandler<KerberosLoginConfiguration> {

    @Override
    public LoginTokenProvider buildTokenProvider(final KerberosLoginConfiguration configuration) {
        // Every call builds a new provider with its own state.
        KerberosLoginTokenProvider provider = new KerberosLoginTokenProvider();
        // configure checks serviceName and may set the JVM-wide krb5 kdc and realm system
        // properties.
        provider.configure(configuration);

        return provider;
    }


    @Override
    public boolean supports(final Class<? extends LoginModuleConfiguration> configurationClass) {
        return KerberosLoginConfiguration.class.isAssignableFrom(configurationClass);
    }
}
