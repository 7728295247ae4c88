package de.zalronix.contex.service.transport;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextHolder;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * <p>
 * Extended {@link RemoteInvocation} to put {@link ExecutionContext} and
 * {@link Authentication} stored at caller site to callee site for the duration
 * of the method call at service.
 * </p>
 */
public class CXContextPropagatingRemoteInvocation extends RemoteInvocation {

    private static final long serialVersionUID = 2961137387127799400L;

    /**
     * Stores execution context from client thread
     */
    private final ExecutionContext executionContext;

    /**
     * Stores authentication from client thread
     */
    private Authentication authentication;

    /**
     * Set SecurityContext.authentication.authenticated to false before storing it in service thread;
     * the callee does so in any case, as it cannot trust the flag a caller sends
     */
    private boolean clearAuthenticatedState;

    /**
     * Same as passing false for resetAuthenticated.
     */
    public CXContextPropagatingRemoteInvocation(MethodInvocation methodInvocation) {
        this(methodInvocation, false);
    }

    /**
     * Both contexts are captured from the thread that builds the invocation, which is the calling
     * thread. They then travel with the serialized invocation.
     */
    public CXContextPropagatingRemoteInvocation(MethodInvocation methodInvocation, boolean resetAuthenticated) {
        super(methodInvocation);
        this.authentication = SecurityContextHolder.getContext().getAuthentication();
        this.executionContext = ExecutionContextHolder.get();
        this.clearAuthenticatedState = resetAuthenticated;
    }

    /**
     * Method is invoked on service side
     */
    @Override
    public Object invoke(Object targetObject) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        try {
            // A null context leaves the service thread's holder as it was for the call, but the
            // finally block still clears it.
            if (this.executionContext != null) {
                ExecutionContextHolder.put(this.executionContext);
            }
            if (authentication != null) {
                // the caller's authentication is re-checked by the callee's security, not trusted
                authentication.setAuthenticated(false);
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
            return super.invoke(targetObject);
        } finally {

            // Runs even when the target throws, so a reused service thread does not carry this
            // caller's context into the next request. Whatever the thread held before the call is
            // cleared, not restored.
            ExecutionContextHolder.clear();
            SecurityContextHolder.clearContext();
        }
    }

    public ExecutionContext getExecutionContext() {
        return this.executionContext;
    }
}
