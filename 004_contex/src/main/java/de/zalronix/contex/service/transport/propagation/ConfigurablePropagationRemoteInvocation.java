/*
 * Carries a set of Propagation objects with a remote call. They capture state from the calling
 * thread when the invocation is built and travel with it when it is serialized. On the receiving
 * thread they install that state before the target method runs and remove it afterwards.
 */
package de.zalronix.contex.service.transport.propagation;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;

public class ConfigurablePropagationRemoteInvocation extends RemoteInvocation {

    private static final long serialVersionUID = 2961137387127799400L;

    private Propagation[] propagations;

    public ConfigurablePropagationRemoteInvocation(final MethodInvocation methodInvocation, final Propagation[] propagations) {
        super(methodInvocation);
        // Captures state during construction, so the invocation has to be created on the caller's
        // thread; a null array skips capture.
        store(propagations);
        this.propagations = propagations;
    }

    @Override
    public Object invoke(final Object targetObject) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            restore();
            return super.invoke(targetObject);
        } finally {
            // Runs even when the target method throws, so restored state does not stay on the
            // service thread.
            clear();
        }
    }

    private void store(final Propagation[] propagations) {
        if (propagations != null) {
            for (final Propagation propagation : propagations) {
                propagation.store();
            }
        }

    }

    private void clear() {
        if (this.propagations != null) {
            for (final Propagation propagation : this.propagations) {
                propagation.clear();
            }
        }

    }

    private void restore() {
        if (this.propagations != null) {
            for (final Propagation propagation : this.propagations) {
                propagation.restore();
            }
        }

    }

}
