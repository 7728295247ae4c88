/*
 * Moves the current Authentication from SecurityContextHolder on the caller into the callee's
 * SecurityContextHolder for the duration of a remote call, then clears that context.
 */
package de.zalronix.contex.service.transport.propagation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityContextPropagation implements Propagation {

    private static final long serialVersionUID = 2179763597366498084L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityContextPropagation.class);

    private  Authentication authentication;
    
    @Override
    public void store() {
        LOGGER.debug("Storing SecurityContext");
        this.authentication = SecurityContextHolder.getContext().getAuthentication();        
    }

    @Override
    public void restore() {
        LOGGER.debug("Restoring SecurityContext");
        if ( authentication != null ) {
            // The received object's authenticated flag is set to false before it is installed, so
            // the callee's security sees it as not yet authenticated; a null authentication leaves
            // the context untouched.
            authentication.setAuthenticated(false);
            SecurityContextHolder.getContext().setAuthentication(authentication);
        }
        
    }

    @Override
    public void clear() {
        LOGGER.debug("Cleaning SecurityContext");
        SecurityContextHolder.clearContext();
        
    }
    
    

}
