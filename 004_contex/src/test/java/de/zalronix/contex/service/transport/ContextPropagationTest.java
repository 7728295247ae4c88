/*
 * Checks two RemoteInvocationFactory implementations by taking each invocation through the same
 * round trip as over RMI. A proxy records what the factory builds on the caller's thread, the
 * invocation is serialized, and the caller's contexts are cleared. The deserialized invocation
 * then runs on a Callee that reports its user, authenticated flag, context value, tenant and id.
 * After each call the thread must again hold no authentication and no context value, also when the
 * callee throws.
 */
package de.zalronix.contex.service.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.service.transport.propagation.ConfigurablePropagationRemoteInvocationFactory;
import de.zalronix.contex.service.transport.propagation.ExecutionContextPropagation;
import de.zalronix.contex.service.transport.propagation.Propagation;
import de.zalronix.contex.service.transport.propagation.SecurityContextPropagation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInterceptor;
import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.SerializationUtils;

/**
 * What the caller holds reaches the callee through the invocation the factory builds, and the
 * callee's thread is cleared after the call, also when the call fails.
 */
public class ContextPropagationTest {

    public interface Target {
        String call() throws IOException;
    }

    /** The callee: tells what it sees, or fails. */
    public static class Callee implements Target {
        private final boolean fail;

        Callee(boolean fail) {
            this.fail = fail;
        }

        public String call() throws IOException {
            if (fail) {
                throw new IOException("failed");
            }
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            // E.g. bob/false/v/u1/m1/<id>, or nobody/v/u1/m1/<id> without authentication; the
            // tenant set as u1, m1 prints as u1/m1.
            return (auth == null ? "nobody" : auth.getName() + "/" + auth.isAuthenticated()) + "/"
                    + ExecutionContextHolder.get().get("k") + "/" + ExecutionContextHolder.get().getTenant() + "/"
                    + ExecutionContextHolder.get().getID();
        }
    }

    @After
    public void clearContexts() {
        ExecutionContextHolder.clear();
        SecurityContextHolder.clearContext();
    }

    /**
     * Builds the invocation on the caller's side as the RMI client proxy does, sends it through
     * serialization and runs it on a callee thread that holds nothing.
     */
    private static String callAcross(RemoteInvocationFactory factory, boolean fail) throws Exception {
        // One-slot array, because the lambda can only assign to an element of an effectively final
        // local.
        RemoteInvocation[] sent = new RemoteInvocation[1];
        Target proxy = ProxyFactory.getProxy(Target.class, (MethodInterceptor) mi -> {
            sent[0] = factory.createRemoteInvocation(mi);
            // The interceptor only records; the call never reaches a target, and call() returns
            // null.
            return null;
        });
        proxy.call();
        byte[] wire = SerializationUtils.serialize(sent[0]);
        // Read before clearing; the callee's id is replaced by callerId below, so the expected
        // strings match only when the caller's id came across.
        String callerId = ExecutionContextHolder.get().getID();
        Authentication callerAuth = SecurityContextHolder.getContext().getAuthentication();

        // Same thread, emptied, acting as a callee thread that holds nothing of the caller.
        ExecutionContextHolder.clear();
        SecurityContextHolder.clearContext();
        RemoteInvocation received = (RemoteInvocation) SerializationUtils.deserialize(wire);
        try {
            // invoke calls the method by reflection, so a callee exception arrives wrapped in
            // InvocationTargetException.
            return ((String) received.invoke(new Callee(fail))).replace(callerId, "callerId");
        } finally {
            // Checked even when invoke throws: the callee thread holds no authentication and no
            // value for k, and the caller's token was not switched to unauthenticated.
            assertNull(SecurityContextHolder.getContext().getAuthentication());
            assertNull(ExecutionContextHolder.get().get("k"));
            assertTrue(callerAuth == null || callerAuth.isAuthenticated());
        }
    }

    private static void callFailsAndClears(RemoteInvocationFactory factory) throws Exception {
        try {
            callAcross(factory, true);
            fail();
        } catch (InvocationTargetException e) {
            // The IOException thrown by the failing Callee, unwrapped.
            assertEquals("failed", e.getTargetException().getMessage());
        }
    }

    /**
     * Sets the context again before each call, since callAcross cleared it; user null leaves no
     * authentication.
     */
    private static void callerHolds(String user) {
        ExecutionContextHolder.get().set("k", "v");
        ExecutionContextHolder.get().setTenant("u1", "m1");
        if (user != null) {
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "pw",
                    AuthorityUtils.createAuthorityList("ROLE_USER")));
        }
    }

    @Test
    public void contextPropagatingFactoryCarriesContextAndAuthenticationWithOrWithoutReset() throws Exception {
        CXContextPropagatingRemoteInvocationFactory factory = new CXContextPropagatingRemoteInvocationFactory();
        callerHolds("bob");
        // the callee does not trust the caller's authenticated flag, also without reset
        assertEquals("bob/false/v/u1/m1/callerId", callAcross(factory, false));

        factory.setResetAuthenticated(true);
        callerHolds("bob");
        assertEquals("bob/false/v/u1/m1/callerId", callAcross(factory, false));

        callerHolds(null);
        // The previous call cleared the security context and callerHolds(null) sets none, so
        // nobody is sent.
        assertEquals("nobody/v/u1/m1/callerId", callAcross(factory, false));

        callerHolds("bob");
        callFailsAndClears(factory);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void configurableFactoryCarriesWhatItsPropagationsStore() throws Exception {
        ConfigurablePropagationRemoteInvocationFactory factory = new ConfigurablePropagationRemoteInvocationFactory();
        // Each listed propagation carries its part: the execution context and the authentication.
        factory.setPropagations(new Class[] { ExecutionContextPropagation.class, SecurityContextPropagation.class });
        callerHolds("carol");
        assertEquals("carol/false/v/u1/m1/callerId", callAcross(factory, false));

        callerHolds("carol");
        callFailsAndClears(factory);

        factory.setPropagations(new Class[] { ExecutionContextPropagation.class });
        callerHolds("carol");
        // Without SecurityContextPropagation the callee sees nobody, while the execution context
        // still arrives.
        assertEquals("nobody/v/u1/m1/callerId", callAcross(factory, false));

        factory.setPropagations(new Class[] { Propagation.class });
        try {
            // With the bare Propagation type the factory cannot build the invocation and raises
            // this RuntimeException.
            callAcross(factory, false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Cannot create remote invocation!", e.getMessage());
        }
    }
}
