/*
 * Builds a ConfigurablePropagationRemoteInvocation for each outgoing call, with fresh Propagation
 * instances made from the configured classes, so captured state is never shared between calls.
 */
package de.zalronix.contex.service.transport.propagation;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * The RemoteInvocationFactory that will create the RemoteInvocationObject.
 */
public class ConfigurablePropagationRemoteInvocationFactory implements RemoteInvocationFactory {

    private Class<? extends Propagation>[] propagationClasses;

    @Override
    public RemoteInvocation createRemoteInvocation(final MethodInvocation methodInvocation) {
        try {
            // Fails with a NullPointerException if setPropagations was never called; an empty
            // array yields an invocation that propagates nothing.
            Propagation[] propagations = new Propagation[propagationClasses.length];
            for (int i = 0; i < propagations.length; i++) {
                // Each class needs an accessible no-argument constructor; otherwise the reflective
                // failure is wrapped in a RuntimeException.
                propagations[i] = propagationClasses[i].newInstance();
            }           
            return new ConfigurablePropagationRemoteInvocation(methodInvocation, propagations);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create remote invocation!", e);
        }

    }

    public void setPropagations(Class<? extends Propagation>[] propClasses) {
        this.propagationClasses = propClasses;
    }
}
