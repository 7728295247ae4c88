package de.zalronix.contex.service.transport;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * The RemoteInvocationFactory that will create the RemoteInvocationObject.
 */
public class CXContextPropagatingRemoteInvocationFactory implements RemoteInvocationFactory {

    /**
     * Handed to every invocation this factory creates. The invocation's invoke clears the
     * authenticated flag whichever value is set here.
     */
    private boolean resetAuthenticated = false;

    /**
     * Set to true ensures that SecurityContext.authentication.authenticated is
     * set to false before storing Authentication in service.
     * 
     * @param resetAuthenticated
     */
    public void setResetAuthenticated(boolean resetAuthenticated) {
        this.resetAuthenticated = resetAuthenticated;
    }

    /**
     * Called once per remote call on the client, so each invocation captures the contexts current
     * at that moment.
     */
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {

        return new CXContextPropagatingRemoteInvocation(methodInvocation, this.resetAuthenticated);

    }
}
