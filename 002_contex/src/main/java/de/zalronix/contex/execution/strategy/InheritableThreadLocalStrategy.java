/*
 * Keeps one execution context per thread in a static InheritableThreadLocal that every instance of
 * this strategy shares. A thread's first get creates an empty GenericExecutionContext, put
 * replaces the current thread's context, and clear removes it so the next get creates a fresh one.
 */
package de.zalronix.contex.execution.strategy;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextStrategy;
import de.zalronix.contex.execution.GenericExecutionContext;

public class InheritableThreadLocalStrategy implements ExecutionContextStrategy {

    private static final ThreadLocal<ExecutionContext> threadLocal = new InheritableThreadLocal<ExecutionContext>() {

        @Override
        protected ExecutionContext childValue(ExecutionContext parentValue) {
            // The inherited childValue returns the parent's object, so a parent and the threads it
            // starts share one mutable context, not copies.
            return super.childValue(parentValue);
        }

        @Override
        protected ExecutionContext initialValue() {
            return new GenericExecutionContext();
        }

    };

    @Override
    public ExecutionContext get() {
        return threadLocal.get();
    }

    @Override
    public void put(ExecutionContext ctx) {
        if(ctx == null)
            throw new IllegalArgumentException("Only non-null ExecutionContex allowed!");
        threadLocal.set(ctx);
    }

    @Override
    public void clear() {
        threadLocal.remove();
    }

}
