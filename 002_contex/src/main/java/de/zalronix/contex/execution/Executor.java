/*
 * Unit of work returning a typed result, run by ExecutionContextUtil.
 */
package de.zalronix.contex.execution;

public interface Executor<T> {
  public T execute();
}
