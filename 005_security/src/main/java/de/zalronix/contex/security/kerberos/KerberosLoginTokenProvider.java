/*
 * Runs a JAAS Kerberos login through an in-memory Configuration that names Krb5LoginModule as its
 * only REQUIRED module. It asks the LoginCallbackHandler for a username and password only when the
 * module requests them. The resulting Subject is turned into a service ticket and wrapped in an
 * unauthenticated KerberosAuthenticationToken, which a KerberosAuthenticationProvider validates
 * later. configure must be called before getAuthentication, because it creates the
 * ServiceTicketGenerator and sets the JVM-wide KDC and realm properties. The interactive flag is
 * shared by the outer class and the inner callback handler and decides the answer of
 * supportsNonInteractiveLogin.
 */
package de.zalronix.contex.security.kerberos;

import de.zalronix.contex.security.login.LoginCallback;
import de.zalronix.contex.security.login.LoginCallbackHandler;
import de.zalronix.contex.security.login.LoginTokenProvider;

import java.io.IOException;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

/**
 * Login module for Kerberos authentication.
 *
 */
public class KerberosLoginTokenProvider implements LoginTokenProvider {

    /**
     * Its debug level also switches on the Krb5LoginModule debug option through LoginConfig.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(KerberosLoginTokenProvider.class);


    /**
     * Starts as a default configuration with the ticket cache enabled; configure replaces it.
     */
    private KerberosLoginConfiguration configuration;

    /**
     * LoginConfig answers only for this name, so the LoginContext and the configuration always
     * look up the same entry.
     */
    private String loginContextName;
    private String ticketCacheLocation;
    private boolean ticketCacheLocalDisabled;

    private ServiceTicketGenerator serviceTicketGenerator;

    /**
     * This field is used to determine if authentication was interactive, e.g. user-interaction was required to create an
     * authentication. It's used in {@link #supportsNonInteractiveLogin()}.
     */
    private boolean interactive;


    public KerberosLoginTokenProvider() {
        this.configuration = new KerberosLoginConfiguration();
        this.loginContextName = "Contex";

        // When unset this stays null and no ticketCache option is passed, so the module uses its
        // default cache.
        this.ticketCacheLocation = System.getProperty("de.zalronix.security.kerberos.ticketcache.location");
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        this.ticketCacheLocalDisabled = Boolean.getBoolean("de.zalronix.security.kerberos.ticketcache.disabled");

        // Until configure or a prompt changes it, the provider reports that it supports
        // non-interactive login.
        this.interactive = false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Authentication getAuthentication(final LoginCallbackHandler callbackHandler) {
        // Only logs a warning; the login goes ahead either way.
        checkPrincipalProperty();

        try {
            // A new DelegateCallbackHandler per call gives every attempt empty credentials. The
            // null Subject lets the LoginContext create one.
            LoginContext lc = new LoginContext(loginContextName, null, new DelegateCallbackHandler(callbackHandler), new LoginConfig(LOGGER.isDebugEnabled()));

            lc.login();
            Subject subject = lc.getSubject();

            if (subject == null) {
                throw new LoginException("No subject found!");
            }

            // Throws NullPointerException if configure was never called, since the generator is
            // created there.
            ServiceTicketGenerator.ServiceTicket serviceTicket = serviceTicketGenerator.generateServiceTicket(subject);

            // The two-argument constructor leaves the token unauthenticated; the ticket is checked
            // by the authentication provider later.
            KerberosAuthenticationToken kerberosAuthenticationToken = new KerberosAuthenticationToken(serviceTicket.getPrincipal(), serviceTicket.getTicket());
            LOGGER.debug("Created authentication token [{}]", kerberosAuthenticationToken);

            return kerberosAuthenticationToken;
        } catch (AccountExpiredException e) {
            // After a failure the next attempt must prompt, so non-interactive login is reported
            // as unsupported.
            this.interactive = true;

            throw new org.springframework.security.authentication.AccountExpiredException("Invalid account!", e);
        } catch (AccountLockedException e) {
            this.interactive = true;

            throw new LockedException("Account locked!", e);
        } catch (LoginException e) {
            // A cancel returns null instead of failing; the catch relies on the exception carrying
            // the exact LOGIN_CANCELED message raised in callback().
            if (DelegateCallbackHandler.LOGIN_CANCELED.equals(e.getMessage())) {
                return null;
            }

            this.interactive = true;

            throw new BadCredentialsException("Username or password invalid!", e);
        }
    }


    /**
     * Checks whether the {@code sun.security.krb5.principal} property is set and warns if the KRB principal is not equal to the current user.
     */
    private void checkPrincipalProperty() {
        // The comparison is exact, so a principal that carries a realm suffix never equals the
        // plain OS user name and always warns.
        String principal = System.getProperty("sun.security.krb5.principal");
        String userName = System.getProperty("user.name");

        if (principal != null && !principal.equals(userName)) {
            LOGGER.warn("KRB5 principal is set to different user as current user. Kerberos authentication may not work!");
        }
    }


    public void setLoginContextName(final String loginContextName) {
        this.loginContextName = loginContextName;
    }


    public void setTicketCacheLocation(final String ticketCacheLocation) {
        this.ticketCacheLocation = ticketCacheLocation;
    }

    /**
     * {@link CallbackHandler CallbackHandler} implementation that delegates to the provided {@link LoginCallbackHandler}.
     */
    private class DelegateCallbackHandler implements CallbackHandler {

        /**
         * This text doubles as the marker that getAuthentication checks to tell a cancel from a
         * failed login.
         */
        private static final String LOGIN_CANCELED = "Login canceled!";

        /**
         * Shared by the name and password callbacks, so the user is asked once and the second
         * callback finds both values filled.
         */
        private LoginCallback loginCallback = new LoginCallback();
        private LoginCallbackHandler loginCallbackHandler;


        public DelegateCallbackHandler(final LoginCallbackHandler loginCallbackHandler) {
            this.loginCallbackHandler = loginCallbackHandler;
        }


        @Override
        public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            // Callback types other than name and password are skipped silently rather than
            // rejected.
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    LOGGER.debug("Namecallback invoked");

                    callback();
                    ((NameCallback) callback).setName(loginCallback.getUsername());
                }

                if (callback instanceof PasswordCallback) {
                    LOGGER.debug("Passwordcallback invoked");

                    callback();
                    ((PasswordCallback) callback).setPassword(loginCallback.getPassword());
                }
            }
        }


        public void callback() throws IOException {
            // Prompts only when a value is missing, and flags the login as interactive because
            // user input was needed.
            if (loginCallback.getUsername() == null || loginCallback.getPassword() == null) {
                interactive = true;

                // A null choice means the user cancelled. The provider passes itself so the
                // handler knows which login module is asking.
                LoginTokenProvider choice = loginCallbackHandler.handle(loginCallback, KerberosLoginTokenProvider.this);

                if (choice == null) {
                    throw new IOException(LOGIN_CANCELED);
                }
            }
        }
    }

    /**
     * Java {@link Configuration JAAS Configuration} for the Kerberos login module.
     */
    private class LoginConfig extends Configuration {

        private boolean debug;


        public LoginConfig(final boolean debug) {
            this.debug = debug;
        }


        @SuppressWarnings("MethodDoesntCallSuperMethod")
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
            if (name.equals(loginContextName)) {
                HashMap<String, String> options = new HashMap<>();

                // The cache is used only when neither the system property nor the configuration
                // disables it. For example, disabled=false with useTicketCache=true gives "true"
                // for both options.
                boolean useTicketCache = !ticketCacheLocalDisabled && configuration.getUseTicketCache();
                options.put("useTicketCache", String.valueOf(useTicketCache));
                // TGT renewal is tied to cache use, so disabling the cache also turns renewal off.
                options.put("renewTGT", String.valueOf(useTicketCache));

                if (ticketCacheLocation != null) {
                    options.put("ticketCache", ticketCacheLocation);
                }

                if (debug) {
                    options.put("debug", "true");
                }

                return new AppConfigurationEntry[] {
                        new AppConfigurationEntry(
                                "com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                options)
                };
            }

            // Any other name gets no entries.
            return null;
        }
    }


    public void configure(final KerberosLoginConfiguration conf) {
        this.configuration = conf;
        // Without a usable ticket cache the user must always be prompted, so non-interactive login
        // is off from the start.
        this.interactive = ticketCacheLocalDisabled || !configuration.getUseTicketCache();
        this.serviceTicketGenerator = new ServiceTicketGenerator(configuration);

        // Throws IllegalArgumentException, but only after the configuration, flag and generator
        // above have been replaced.
        Assert.notNull(conf.getServiceName(), "Property 'serviceName' must be specified.");

        String kdc = conf.getKdc();
        // When the property is unset, the default makes jaasKdc equal kdc, so the else branch
        // writes it. When it is set to another value, the existing value is kept and only a
        // warning is logged.
        String jaasKdc = System.getProperty("java.security.krb5.kdc", kdc);
        if (!StringUtils.equals(jaasKdc, kdc)) {
            LOGGER.warn("Specified kdc [{}] is different to 'java.security.krb5.kdc' [{}]. Kerberos authentication may not work!", kdc, jaasKdc);
        } else {
            // A system property is global to the JVM, so this affects every Kerberos login in the
            // process.
            System.setProperty("java.security.krb5.kdc", kdc);
        }

        String realm = conf.getRealm();
        // Uses the same rule as the KDC: fill in when unset, warn and keep the existing value when
        // it differs.
        String jaasRealm = System.getProperty("java.security.krb5.realm", realm);
        if (!StringUtils.equals(jaasRealm, realm)) {
            LOGGER.warn("Specified realm [{}] is different to 'java.security.krb5.realm' [{}]. Kerberos authentication may not work!", realm, jaasRealm);
        } else {
            System.setProperty("java.security.krb5.realm", realm);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsNonInteractiveLogin() {
        // True only while no prompt or failure has occurred and the ticket cache is usable.
        return !interactive;
    }


    /**
     * {@inheritDoc}
     *
     * @return name always returns <code>Kerberos</code>.
     */
    @Override
    public String name() {
        return "Kerberos";
    }


    /**
     * {@inheritDoc}
     *
     * @return name
     */
    @Override
    public String toString() {
        return this.name();
    }
}
