/*
 * Holds one execution context shared by every thread. The volatile field makes a put visible to
 * other threads, and clear swaps in a new empty context instead of null, so get never returns
 * null.
 */
package de.zalronix.contex.execution.strategy;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextStrategy;
import de.zalronix.contex.execution.GenericExecutionContext;

public class StaticStrategy implements ExecutionContextStrategy {

    private static volatile ExecutionContext executionContext = new GenericExecutionContext();

    @Override
    public ExecutionContext get() {
        return executionContext;
    }

    @Override
    public void put(ExecutionContext ctx) {
        if(ctx == null)
            throw new IllegalArgumentException("Only non-null ExecutionContext allowed!");
        executionContext = ctx;
    }

    @Override
    public synchronized void clear() {
        executionContext = new GenericExecutionContext();
    }

}
