package de.zalronix.contex.execution;

import de.zalronix.contex.execution.ctx.Tenant;

public abstract class ExecutionContextUtil {

  /**
   * Convenience routine to execute inside the use of a special tenant.
   * 
   * @param tenant the tenant to use in with
   * @param executor the executor to execute
   * 
   * @return the result of the executed code
   */
  public static <T> T doWithTenant(Tenant tenant, Executor<T> executor) {
    // Changes the tenant of the current context, which is then cleared afterwards, not restored.
    ExecutionContextHolder.get().setTenant(tenant);
    try {
      return executor.execute();
    } finally {
      // Runs even when the executor throws, so the context never survives the call.
      ExecutionContextHolder.clear();
    }
  }
  
  /**
   * Any context that was current before this call is cleared afterwards, not restored.
   */
  public static <T> T doWithExecutionContext(ExecutionContext ctx, Executor<T> executor) {
    ExecutionContextHolder.put(ctx);
    try {
      return executor.execute();
    } finally {
      ExecutionContextHolder.clear();
    }
  }
}
