/*
 * Static helpers around Spring Security's SecurityContextHolder: they choose the context strategy,
 * put an authentication into the current context, read its authorities and run a Callable under a
 * given authentication. The system user's password comes from a JVM system property with a fixed
 * default. getSystemAuthentication turns that password into an unauthenticated SystemLoginToken
 * whose credentials are a BCrypt hash, which SystemAuthenticationProvider later checks. Authority
 * checks treat ROLE_ADMIN as granting everything.
 */
package de.zalronix.contex.security.util;

import de.zalronix.contex.security.system.SystemLoginToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Tool class for security functionalities.
 * 
 */
public abstract class ContexSecurityTool {

    /**
     * System property name for the system user password.
     */
    public static final String SYSTEM_USER_PASSWORD_PROPERTY = "de.zalronix.system.user.password";
    
    /**
     * The default system user password.
     */
    public static final String DEFAULT_SYSTEM_USER_PASSWORD = "ityx";
    
    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ContexSecurityTool.class);


    /**
     * Enable the global security context strategy.
     */
    public static void enableGlobalSecurityContext() {

        // The count includes the holder's first default initialization, so a value above one means
        // the strategy was already set before this call. setStrategyName installs a fresh
        // strategy, so authentications stored under the earlier one are not carried over.
        int initializeCount = SecurityContextHolder.getInitializeCount();
        if (initializeCount > 1) {
            LOGGER.warn("SecurityContext has already been initialized [{}] times", initializeCount);
        }

        // MODE_GLOBAL shares one context across every thread in the JVM.
        SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_GLOBAL);
    }
    
    /**
     * Enable the inheritable thread local security context strategy.
     */
    public static void enableThreadLocalSecurityContext() {

        int initializeCount = SecurityContextHolder.getInitializeCount();
        if (initializeCount > 1) {
            LOGGER.warn("SecurityContext has already been initialized [{}] times", initializeCount);
        }

        // In this mode a newly started thread begins with its parent thread's context.
        SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_INHERITABLETHREADLOCAL);
    }
    
    public static void authenticateAsSystemUser() {
        authenticate(getSystemAuthentication());
    }
    
    public static void authenticate(final Authentication authentication) {
        // Rejects null before the context is touched.
        if(authentication == null) {
            throw new IllegalArgumentException("Authentication object must not be null!");
        }
        SecurityContext context = SecurityContextHolder.getContext();
        context.setAuthentication(authentication);
    }
    
    public static SystemLoginToken getSystemAuthentication() {
    	// Each call hashes with a new random salt, so two tokens carry different credentials for
    	// the same password.
    	BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
        return new SystemLoginToken(encoder.encode(ContexSecurityTool.getSystemUserPassword()));
    }
        
    /**
     * Get the system user password.
     * @return the system user password
     */
    public static String getSystemUserPassword() {
    	// The property is read on every call, so a value changed at runtime takes effect at the
    	// next call, and the warning repeats each time the default is in use.
    	String systemPassword = System.getProperty(SYSTEM_USER_PASSWORD_PROPERTY, DEFAULT_SYSTEM_USER_PASSWORD);
		if(systemPassword.equals(DEFAULT_SYSTEM_USER_PASSWORD)) {
			LOGGER.warn("You are using default system user password! Change it via '{}' system property.", ContexSecurityTool.SYSTEM_USER_PASSWORD_PROPERTY);
		}
		return systemPassword;
    }
    
    /**
     * Get the current authentication object.
     * @return the current authentication object
     */
    public static Authentication getCurrentAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    public static void clearAuthentication() {
        SecurityContextHolder.clearContext();
    }
    
    /**
     * Returns false when there is no authentication or no authorities.
     */
    public static boolean currentUserHasAdminPrivileges() {
        boolean result = false;
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication != null) {
            Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
            if(authorities != null) {
                for(GrantedAuthority grantedAuthority : authorities) {
                    String grantedAuthorityName = grantedAuthority.getAuthority();
                    if(grantedAuthorityName.equals("ROLE_ADMIN")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean currentUserHasAuthority(String theAuthority) {
        boolean result = false;
        
        // ROLE_ADMIN answers true for any name, even null, because theAuthority is not read on
        // that path.
        if(currentUserHasAdminPrivileges()) {
            // an admin has always all privileges
            result = true;
        }
        else {
            // A name without the prefix gets it, so "USER" is looked up as "ROLE_USER" while
            // "ROLE_USER" stays unchanged. For non-admins, a null name throws NullPointerException
            // here.
            String authority = (theAuthority.startsWith("ROLE_") ? theAuthority : "ROLE_" + theAuthority);
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if(authentication != null) {
                Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
                if(authorities != null) {
                    for(GrantedAuthority grantedAuthority : authorities) {
                        String grantedAuthorityName = grantedAuthority.getAuthority();
                        if(grantedAuthorityName.equals(authority)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public static Set<String> getCurrentUsersAuthorities() {
        // Returns a new mutable set on each call. Duplicate authority names collapse, and the set
        // is empty when nothing is authenticated.
        Set<String> result = new HashSet<>();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication != null) {
            Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
            if(authorities != null) {
                for(GrantedAuthority grantedAuthority : authorities) {
                    result.add(grantedAuthority.getAuthority());
                }
            }
        }
        return result;
    }

    /**
     * Execute a {@link Callable} that needs a authentication from the {@link SecurityContextHolder}.
     * 
     * @param authentication the authentication to use
     * @param callable the callable to use
     * @return the result of the Callable
     * @throws Exception Exception
     */
    public static <T> T executeAuthenticated(final Authentication authentication, final Callable<T> callable) throws Exception {
    	// A null authentication makes authenticate throw inside the try, and the finally still
    	// clears the context.
    	try {
    		authenticate(authentication);
    		return callable.call();
    	}
    	finally {
    		// Clears the whole context rather than restoring any authentication set before the
    		// call; under MODE_GLOBAL that empties it for every thread.
    		clearAuthentication();
    	}
    }


}
