/*
 * Exercises the execution-context holder in four areas: its thread-local and static strategies,
 * the tenant value type and how a new context gets a tenant, the ExecutionContextUtil wrappers
 * that run code under a given tenant or context, and variable substitution from the current
 * context. The holder's strategy and the unit system property are process-wide, so the reset
 * method runs after every test to put both back. Without that reset, a test that switches to the
 * static strategy or sets the property would change what later tests see. Tests read and write the
 * holder's current context directly.
 */
package de.zalronix.contex.execution;

import static org.junit.Assert.*;

import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.contex.execution.util.ExecutionContextTool;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/** Strategies, tenants, ExecutionContextUtil and ExecutionContextTool. */
public class ExecutionContextTest {

    @After
    public void reset() {
        // Restores the thread-local strategy after the static-strategy loop, so one shared context
        // does not leak into the next test.
        ExecutionContextHolder.setStrategyName(ExecutionContextHolder.STRATEGY_THREADLOCAL);
        // With this property present a fresh context gets a tenant, so leaving it set would break
        // the null-tenant checks elsewhere.
        System.clearProperty("de.zalronix.cloud.unit");
    }

    /**
     * Runs before in a new thread, then captures what the holder returns there; join makes the
     * captured value visible here and fixes the order of the steps.
     */
    private static ExecutionContext inThread(Runnable before) throws InterruptedException {
        AtomicReference<ExecutionContext> seen = new AtomicReference<>();
        Thread t = new Thread(() -> {
            before.run();
            seen.set(ExecutionContextHolder.get());
        });
        t.start();
        t.join();
        return seen.get();
    }

    @Test
    public void strategies() throws Exception {
        ExecutionContext mine = new GenericExecutionContext();
        ExecutionContextHolder.put(mine);
        // thread-local: a child thread inherits the context; clearing there leaves this thread's one
        assertSame(mine, inThread(() -> { }));
        // Clearing in the child gives the child a different context, and the following assertion
        // shows the parent still holds mine.
        assertNotSame(mine, inThread(ExecutionContextHolder::clear));
        assertSame(mine, ExecutionContextHolder.get());

        // static, and an unknown name falling back to static: one context for all threads
        for (String name : new String[] {ExecutionContextHolder.STRATEGY_STATIC, "NO_SUCH_STRATEGY"}) {
            // Under the static strategy, a context put in another thread is the one this thread
            // sees; the unknown name is expected to behave the same way.
            ExecutionContextHolder.setStrategyName(name);
            ExecutionContext other = new GenericExecutionContext();
            inThread(() -> ExecutionContextHolder.put(other));
            assertSame(other, ExecutionContextHolder.get());
        }
        try {
            // A null context is rejected with IllegalArgumentException rather than stored.
            ExecutionContextHolder.put(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tenants() {
        Tenant tenant = new Tenant("unit/master");
        assertEquals("unit", tenant.getUnit());
        assertEquals("master", tenant.getMaster());
        assertEquals("unit/master", tenant.getIdentifier());
        // An identifier needs exactly one slash with text on both sides, so three parts, no slash,
        // an empty master and an empty unit are each rejected.
        for (String bad : new String[] {"a/b/c", "ab", "a/", "/b"}) {
            try {
                new Tenant(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The no-argument constructor gives a fixed default identifier, yet getDefaultTenant still
        // returns null while the unit property is unset.
        assertEquals("DEFAULT/Master 1", new Tenant().getIdentifier());
        assertNull(Tenant.getDefaultTenant());
        assertNull(new GenericExecutionContext().getTenant());
        // Once the unit property is set, a new context picks up a tenant whose identifier matches
        // the default one.
        System.setProperty("de.zalronix.cloud.unit", "U");
        assertEquals("DEFAULT/Master 1", new GenericExecutionContext().getTenant().getIdentifier());
        try {
            new GenericExecutionContext().setTenant((Tenant) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void doWithTenantAndContextClearAfterwards() {
        ExecutionContext before = ExecutionContextHolder.get();
        // doWithTenant returns the callback's result, and inside the callback the current context
        // carries the given tenant.
        String unit = ExecutionContextUtil.doWithTenant(new Tenant("u", "m"),
                () -> ExecutionContextHolder.get().getTenant().getUnit());
        assertEquals("u", unit);
        // Afterwards the holder has a new context without a tenant, not the one captured before.
        assertNotSame(before, ExecutionContextHolder.get());
        assertNull(ExecutionContextHolder.get().getTenant());

        ExecutionContext ctx = new GenericExecutionContext();
        ctx.set("k", "v");
        try {
            // When the callback throws, the exception passes through unchanged and the context is
            // still cleared, so the key set in ctx is gone afterwards.
            ExecutionContextUtil.doWithExecutionContext(ctx, () -> {
                assertEquals("v", ExecutionContextHolder.get().get("k", String.class));
                throw new IllegalStateException("boom");
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertNull(ExecutionContextHolder.get().get("k"));
    }

    @Test
    public void substitute() {
        ExecutionContext ctx = ExecutionContextHolder.get();
        ctx.set("name", "Bob");
        // The value holds a dollar sign and a backslash; the expected text shows them copied
        // literally, each occurrence of a known name replaced and an unknown placeholder left as
        // written.
        ctx.set("money", "$1\\2");
        assertEquals("Hi Bob, ${unknown} owes $1\\2 to Bob",
                ExecutionContextTool.substitute("Hi ${name}, ${unknown} owes ${money} to ${name}"));
        // Text without placeholders comes back equal.
        assertEquals("no variables", ExecutionContextTool.substitute("no variables"));
    }
}
