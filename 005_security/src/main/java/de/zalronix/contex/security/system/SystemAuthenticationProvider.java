/*
 * Authenticates the system user in Spring Security. A SystemLoginToken passes when its credentials
 * are a BCrypt hash of the configured system password, and the factory then builds a token
 * carrying the admin and system roles. afterPropertiesSet requires the factory and warns when the
 * password still equals the shared default.
 */
package de.zalronix.contex.security.system;

import de.zalronix.contex.security.cx.ContexAuthenticationFactory;
import de.zalronix.contex.security.util.ContexSecurityTool;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.util.Assert;

/**
 * Authentication provider for the system user.
 * 
 */
public class SystemAuthenticationProvider implements AuthenticationProvider, InitializingBean {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemAuthenticationProvider.class);

	/**
	 * Share the authorities for the system user statically in the JVM.
	 */
	private static final String[] authorities = {"ROLE_ADMIN", "ROLE_SYSTEM"};
	
	
	private ContexAuthenticationFactory contexAuthenticationFactory;
	/**
	 * Starts equal to ContexSecurityTool.DEFAULT_SYSTEM_USER_PASSWORD, so the startup warning
	 * fires unless setSystemUserPassword replaces it.
	 */
	private String systemUserPassword = "ityx";
	
	
		@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
	    LOGGER.trace("authenticate() for authentication [{}] called.", authentication);
	    
	    // A null authentication yields null rather than an exception.
	    Authentication result = null;
	    
	    if(authentication != null) {
	    	// Null credentials become the text "null", which is no BCrypt hash, so matches returns
	    	// false and the request fails with BadCredentialsException.
	    	String credentials = String.valueOf(authentication.getCredentials());
	    	BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

	    	// The plain configured password is the first argument, and the token's credentials
	    	// serve as the stored hash, matching what ContexSecurityTool.getSystemAuthentication
	    	// produces.
	    	if(encoder.matches(this.systemUserPassword, credentials)) {
		        result = this.contexAuthenticationFactory.createToken(authentication, authorities);
	    	}
	    	else {
	    		throw new BadCredentialsException("Authentication [" + authentication + "] is invalid!");
	    	}
	    }
	    
		return result;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// SystemLoginToken is final, so only that exact class is accepted.
		return SystemLoginToken.class.isAssignableFrom(authentication);
	}


	@Autowired
	public void setContexAuthenticationFactory(ContexAuthenticationFactory contexAuthenticationFactory) {
		this.contexAuthenticationFactory = contexAuthenticationFactory;
	}


	public void setSystemUserPassword(String systemUserPassword) {
		this.systemUserPassword = systemUserPassword;
	}

	
	@PostConstruct
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.contexAuthenticationFactory, "ContexAuthenticationFactory must not be null!");
		if(this.systemUserPassword.equals(ContexSecurityTool.DEFAULT_SYSTEM_USER_PASSWORD)) {
			LOGGER.warn("You are using default system user password! Change it via '{}' system property.", ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY);
		}
		
		LOGGER.info("SystemAuthenticationProvider initialized");
	}

}
