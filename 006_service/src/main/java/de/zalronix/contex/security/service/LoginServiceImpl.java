/*
 * Exposes login as a service: authenticate hands each request to an injected
 * AuthenticationManager, logs the outcome, and returns or rethrows its result.
 * getLoginConfiguration simply returns the injected configuration. Both collaborators arrive
 * through setters, and validate checks them once injection is done. main and startUp boot the
 * Spring context built from LoginServiceConfig.
 */
package de.zalronix.contex.security.service;

import de.zalronix.contex.security.login.LoginService;
import de.zalronix.contex.security.login.config.LoginConfiguration;
import de.zalronix.contex.security.service.conf.LoginServiceConfig;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * Implementation of the authentication service.
 */
public class LoginServiceImpl implements LoginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(LoginServiceImpl.class);

  /**
   * Does the actual credential check; authenticate has no fallback of its own, which is why
   * validate insists on it.
   */
  private AuthenticationManager delegate;
  private LoginConfiguration loginConfiguration;

  @Override
  public Authentication authenticate(Authentication authentication) throws AuthenticationException {
    LOGGER.debug("Authentication request for [{}]", authentication);
    try {
      final Authentication authenticated = delegate.authenticate(authentication);
      LOGGER.debug("Authentication request successful for [{}]. Granted autorities are: [{}]", authentication, authenticated.getAuthorities());
      // A successful login with no authorities is still returned to the caller; it is only flagged
      // with a warning.
      if (authenticated.getAuthorities().isEmpty()) {
        LOGGER.warn("Successfully authenticated [{}] but no authorities are granted.", authentication);
      }
      return authenticated;
    }
    catch (Exception e) {
      // The exception is logged together with the request and rethrown unchanged, so callers still
      // receive the original rejection.
      LOGGER.info("Authentication request rejected for [{}]", authentication, e);
      throw e;
    }
  }

  @Override
  public LoginConfiguration getLoginConfiguration() {
    return loginConfiguration;
  }

  @Autowired
  public void setLoginConfiguration(LoginConfiguration loginConfiguration) {
    this.loginConfiguration = loginConfiguration;
  }

  @Autowired
  public void setDelegate(AuthenticationManager delegate) {
    this.delegate = delegate;
  }

  @PostConstruct
  public void validate() {
    // Assert.notNull throws IllegalArgumentException, so a missing delegate or configuration stops
    // bean creation instead of failing on the first request.
    Assert.notNull(delegate);
    Assert.notNull(loginConfiguration);
  }

  public static void startUp() {
    // The context is built from LoginServiceConfig and its imports; the shutdown hook closes it
    // when the JVM exits.
    new AnnotationConfigApplicationContext(LoginServiceConfig.class).registerShutdownHook();
  }

  public static void main(String[] args) {
    String version = LoginServiceImpl.class.getPackage().getImplementationVersion();
    // The version comes from the package's Implementation-Version manifest attribute, which is
    // null when that attribute is absent, such as when running from unpacked classes; the banner
    // is then skipped.
    if (version != null) {
      LOGGER.info("LoginService V" + version + " (C) 2014 Example Corp");
    }
    startUp();
  }
}
