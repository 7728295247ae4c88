/*
 * Builds the authentication side of the login service from every AuthenticationProvider bean in
 * the context, followed by the system and contex providers. It publishes the resulting manager as
 * authManager for LoginServiceConfig. The nested static classes each add an optional login method
 * (internal users, Windows, Kerberos), and each is guarded by an enabled property that defaults to
 * false. Key pairs come from the imported KeyPairConfiguration. The role mapping XML is read from
 * the login-service folder under the ityx.conf property, which falls back to user.home.
 */
package de.zalronix.contex.security.service.conf;

import de.zalronix.contex.security.RoleMapperAuthorityFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationFactory;
import de.zalronix.contex.security.cx.ContexAuthenticationProvider;
import de.zalronix.contex.security.internal.InternalAuthenticationProvider;
import de.zalronix.contex.security.internal.InternalLoginConfiguration;
import de.zalronix.contex.security.kerberos.KerberosAuthenticationProvider;
import de.zalronix.contex.security.kerberos.KerberosLoginConfiguration;
import de.zalronix.contex.security.kerberos.ServiceTicketValidator;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.service.conf.util.ConditionalOnExpression;
import de.zalronix.contex.security.system.SystemAuthenticationProvider;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.contex.security.windows.WindowsAuthenticationProvider;
import de.zalronix.contex.security.windows.WindowsLoginConfiguration;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.util.Assert;

/**
 * Configuration for authentication.
 */
@Configuration
@Import(KeyPairConfiguration.class)
@ImportResource("file:${ityx.conf:${user.home}}/login-service/rolemapping.xml")
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class AuthenticationConfig extends GlobalMethodSecurityConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationConfig.class);

  // Inject all AuthenticationProvider contributed by other contexts
  @Autowired(required = false) private AuthenticationProvider[] authenticationProviders;

  @Bean
  public ContexAuthenticationFactory contexAuthenticationFactory() {
    return new ContexAuthenticationFactory();
  }

  @Override
  protected void configure(AuthenticationManagerBuilder auth) throws Exception {
    // With required = false, the array stays null when no provider bean exists. Assert.notEmpty
    // rejects both null and a zero-length array, so startup fails with this hint when every
    // optional login method is switched off.
    Assert.notEmpty(authenticationProviders, "No AuthenticationProvider discovered. Have you disabled all authentication methods?");
    for (AuthenticationProvider provider : authenticationProviders) {
      LOGGER.info("Enabling authentication provider [{}]", provider.getClass().getSimpleName());
      // Providers are added in array order, and the system and contex providers are appended after
      // them. The resulting manager asks them in that order, and the first one that supports the
      // token and returns a result decides.
      auth.authenticationProvider(provider);
    }
    // Register system and contex authentication providers
    auth.authenticationProvider(systemAuthenticationProvider());
    // These are calls within a @Configuration class, so Spring's proxy returns the singleton beans
    // rather than building new instances on each call.
    auth.authenticationProvider(contexAuthenticationProvider());
  }

  @Override
  @Bean(name = "authManager")
  public AuthenticationManager authenticationManager() throws Exception {
    // The base class builds the manager from configure; overriding it as a public bean named
    // authManager lets LoginServiceConfig autowire that same instance.
    return super.authenticationManager();
  }

  @Bean
  public SystemAuthenticationProvider systemAuthenticationProvider() {
    SystemAuthenticationProvider provider = new SystemAuthenticationProvider();
    // The system user's password is read from ContexSecurityTool once, when this bean is created.
    provider.setSystemUserPassword(ContexSecurityTool.getSystemUserPassword());
    return provider;
  }

  @Bean
  public ContexAuthenticationProvider contexAuthenticationProvider() {
    return new ContexAuthenticationProvider();
  }


  /**
   * After placeholder resolution, the expression is true only when internal.enabled is set to
   * true; a missing property falls back to false.
   */
  @ConditionalOnExpression("${internal.enabled:false} == true")
  @ImportResource("file:${ityx.conf:${user.home}}/login-service/internal-users.xml")
  public static class InternalConfiguration {

    @SuppressWarnings("SpringJavaAutowiringInspection")
    @Autowired
    @Qualifier("internalUserService")
    private UserDetailsService userDetailsService;

    @Bean
    public InternalLoginConfiguration internalConfiguration() {
      return new InternalLoginConfiguration();
    }

    @Bean
    public AuthenticationProvider internalProvider() {
      InternalAuthenticationProvider provider = new InternalAuthenticationProvider();
      provider.setUserDetailsService(userDetailsService);
      return provider;
    }
  }

  /**
   * Follows the same pattern as the internal block, keyed on windows.enabled, with no extra XML
   * imported.
   */
  @ConditionalOnExpression("${windows.enabled:false} == true")
  public static class WindowsConfiguration {

    @Resource
    @Qualifier("roleMap")
    private Map<String, String[]> roleMap;

    @Bean
    public LoginModuleConfiguration windowsConfiguration() {
      return new WindowsLoginConfiguration();
    }

    @Bean
    public WindowsAuthenticationProvider windowsProvider() {
      return new WindowsAuthenticationProvider();
    }

    @Bean
    public RoleMapperAuthorityFactory roleMapper(@Value("${roles.ignoreNonExistingGroups:true}") boolean ignoreNonExisting) {
      // Throws IllegalArgumentException with this message, failing startup when no map was
      // injected.
      Assert.notNull(roleMap, "RoleMap must be defined if Windows authentication is used");
      RoleMapperAuthorityFactory mapper = new RoleMapperAuthorityFactory();
      mapper.setUpperCase(true);
      // roles.ignoreNonExistingGroups defaults to true when the property is unset.
      mapper.setIgnoreNonExistingGroups(ignoreNonExisting);
      mapper.setRoleMap(roleMap);
      return mapper;
    }
  }

  /**
   * Keyed on kerberos.enabled; when active, it also loads
   * kerberos-authentication-configuration.xml from the same login-service folder.
   */
  @ImportResource("file:${ityx.conf:${user.home}}/login-service/kerberos-authentication-configuration.xml")
  @ConditionalOnExpression("${kerberos.enabled:false} == true")
  public static class KerberosConfiguration {

    @Resource
    @Qualifier("roleMap")
    private Map<String, String[]> roleMap;

    /**
     * This one is optional, so when no bean qualified kerberosUserService exists, kerberosProvider
     * receives null as its user service.
     */
    @SuppressWarnings("SpringJavaAutowiringInspection")
    @Autowired(required = false)
    @Qualifier("kerberosUserService")
    private UserDetailsService userDetailsService;

    /**
     * servicename, kdc, realm and useticketcache have no default, so once this block is active,
     * the placeholder configurer fails startup if any of them is missing.
     */
    @Value("${kerberos.servicename}") private String servicename;
    @Value("${kerberos.kdc}") private String kdc;
    @Value("${kerberos.realm}") private String realm;
    @Value("${kerberos.useticketcache}") private boolean useTicketCache;

    @Bean
    public KerberosLoginConfiguration kerberosConfiguration() {
      KerberosLoginConfiguration conf = new KerberosLoginConfiguration();
      conf.setKdc(kdc);
      conf.setRealm(realm);
      conf.setServiceName(servicename);
      conf.setUseTicketCache(useTicketCache);
      return conf;
    }

    @Bean
    public KerberosAuthenticationProvider kerberosProvider(@Value("${kerberos.defaultrole}") String defaultGrantedAuthority) {
      KerberosAuthenticationProvider provider = new KerberosAuthenticationProvider();
      provider.setUserDetailsService(userDetailsService);
      provider.setDefaultGrantedAuthority(defaultGrantedAuthority);
      return provider;
    }

    @Bean
    public ServiceTicketValidator ticketValidator(@Value("${kerberos.keytab.location}") org.springframework.core.io.Resource keyTabLocation) {
      ServiceTicketValidator validator = new ServiceTicketValidator();
      validator.setKeyTabLocation(keyTabLocation);
      return validator;
    }

    @Bean
    public RoleMapperAuthorityFactory roleMapper(@Value("${roles.ignoreNonExistingGroups:true}") boolean ignoreNonExisting) {
      // Built exactly like the Windows mapper; both blocks declare a bean under the same name,
      // roleMapper.
      Assert.notNull(roleMap, "RoleMap must be defined if Kerberos authentication is used");
      RoleMapperAuthorityFactory mapper = new RoleMapperAuthorityFactory();
      mapper.setUpperCase(true);
      mapper.setIgnoreNonExistingGroups(ignoreNonExisting);
      mapper.setRoleMap(roleMap);
      return mapper;
    }
  }
}
