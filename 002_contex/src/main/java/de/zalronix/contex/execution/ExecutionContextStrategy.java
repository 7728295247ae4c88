/*
 * Storage policy deciding where the current ExecutionContext is kept and cleared.
 */
package de.zalronix.contex.execution;

public interface ExecutionContextStrategy {
  ExecutionContext get();

  void put(ExecutionContext ctx);

  void clear();
}
