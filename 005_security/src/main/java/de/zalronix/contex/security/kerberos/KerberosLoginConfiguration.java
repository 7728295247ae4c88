package de.zalronix.contex.security.kerberos;

import de.zalronix.contex.security.login.config.LoginModuleConfiguration;

/**
 * Configuration POJO used for JAAS login using Kerberos.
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
public class KerberosLoginConfiguration implements LoginModuleConfiguration {

    private static final long serialVersionUID = 1952114023029653351L;

    private String realm;
    private String serviceName;
    private String kdc;
    private boolean useTicketCache;


    public KerberosLoginConfiguration() {
        // The ticket cache is on unless setUseTicketCache(false) is called.
        this.useTicketCache = true;
    }


    public String getRealm() {
        return realm;
    }


    public void setRealm(final String realm) {
        this.realm = realm;
    }


    public String getServiceName() {
        return serviceName;
    }


    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }


    public String getKdc() {
        return kdc;
    }


    public void setKdc(final String kdc) {
        this.kdc = kdc;
    }


    public void setUseTicketCache(final boolean useTicketCache) {
        this.useTicketCache = useTicketCache;
    }


    /**
     * A get-prefixed accessor for a boolean. Bean tooling that looks only for "is" getters will
     * not find this property.
     */
    public boolean getUseTicketCache() {
        return this.useTicketCache;
    }

    @Override
    public void validate() {
        // Only null is checked, so empty strings pass. useTicketCache has no constraint.
        if (this.kdc == null || this.realm == null || this.serviceName == null) {
            throw new IllegalArgumentException("KerberosLoginModule configuration invalid! 'kdc', 'realm' and 'serviceName' must not be empty!");
        }
    }
}
