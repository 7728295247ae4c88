/*
 * Root configuration of the login service process. It loads login-service.properties, imports
 * AuthenticationConfig and the common configuration, and wires a LoginServiceImpl from the
 * authentication manager plus a LoginConfiguration. That configuration is built from every
 * discovered LoginModuleConfiguration bean. The service is then exported over RMI under the
 * LoginService interface.
 */
package de.zalronix.contex.security.service.conf;

import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.config.LoginConfiguration;
import de.zalronix.contex.security.login.config.LoginModuleConfiguration;
import de.zalronix.contex.security.service.LoginServiceImpl;
import de.zalronix.contex.service.CXRmiServiceExporter;
import de.zalronix.contex.service.ContexCommonConfiguration;
import de.zalronix.contex.service.EndpointProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.util.Assert;

/**
 * The properties file is read from the login-service folder under ityx.conf, which falls back to
 * user.home. It feeds the ${...} placeholders of the imported configurations as well.
 */
@Configuration
@Import({ AuthenticationConfig.class, ContexCommonConfiguration.class })
@PropertySource("file:${ityx.conf:${user.home}}/login-service/login-service.properties")
public class LoginServiceConfig {

  private static final Logger LOGGER = LoggerFactory.getLogger(LoginServiceConfig.class);

  @Autowired(required = true)
  private EndpointProvider endpointProvider;

  // Resolved by type; AuthenticationConfig publishes one under the name authManager.
  @Autowired private AuthenticationManager authenticationManager;

  // Inject all LoginModuleConfiguration contributed by other contexts
  @Autowired(required = false) private LoginModuleConfiguration[] moduleConfigurations;

  @Bean(name = "loginConfiguration")
  public LoginConfiguration loginConfiguration() {
    // With required = false, the array is null when no module configuration bean exists; notEmpty
    // rejects null and empty alike.
    Assert.notEmpty(moduleConfigurations, "No LoginModuleConfiguration discovered! Have you disabled all authentication methods?");
    for (LoginModuleConfiguration mc : moduleConfigurations) {
      LOGGER.info("Using module configuration [{}]", mc.getClass().getSimpleName());
    }
    LoginConfiguration conf = new LoginConfiguration();
    conf.setModuleConfigurations(moduleConfigurations);
    return conf;
  }

  @Bean
  public LoginService loginService() throws Exception {
    LoginServiceImpl loginService = new LoginServiceImpl();
    // Calling loginConfiguration() goes through the configuration proxy and returns the singleton
    // bean, not a second instance.
    loginService.setLoginConfiguration(loginConfiguration());
    loginService.setDelegate(authenticationManager);
    return loginService;
  }

  @Bean
  public CXRmiServiceExporter rmiLoginService(@Value("${de.zalronix.rmi.registry.port:1099}") int registryPort) throws Exception {
    CXRmiServiceExporter exporter = new CXRmiServiceExporter();
    exporter.setHostProvider(endpointProvider);
    // The exported object is the loginService singleton, so remote calls reach the same instance
    // that its @PostConstruct validate checked.
    exporter.setService(loginService());
    exporter.setServiceInterface(LoginService.class);
    exporter.setRegistryPort(registryPort);
    return exporter;
  }

}
