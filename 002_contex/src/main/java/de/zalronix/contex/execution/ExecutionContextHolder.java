/*
 * Keeps the current ExecutionContext through a storage strategy chosen by name from a system
 * property, defaulting to an inheritable thread-local. The static initializer builds the strategy
 * before any get, put or clear runs, and each of these calls delegates to it.
 */
package de.zalronix.contex.execution;

import de.zalronix.contex.execution.strategy.InheritableThreadLocalStrategy;
import de.zalronix.contex.execution.strategy.StaticStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionContextHolder {

  private static final Logger logger = LoggerFactory.getLogger(ExecutionContextHolder.class);

  public static final String STRATEGY_THREADLOCAL = "STRATEGY_THREADLOCAL";
  public static final String STRATEGY_STATIC = "STRATEGY_STATIC";

  /**
   * Read once when the class loads; later changes go through setStrategyName, which rebuilds the
   * strategy.
   */
  private static String strategyName = System.getProperty("de.zalronix.execution.strategy", STRATEGY_THREADLOCAL);

  private static ExecutionContextStrategy strategy;

  static {
    initialize();
  }

  public static ExecutionContext get() {
    return strategy.get();
  }

  public static void put(ExecutionContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Only non null ContextEnvironment permitted!");
    }
    strategy.put(ctx);
  }

  public static void clear() {
    strategy.clear();
  }

  public static synchronized void setStrategyName(String name) {
    strategyName = name;
    initialize();
  }

  private static void initialize() {
    // Unknown names, e.g. "STRATEGY_X", log a warning and fall back to the static strategy, not
    // the thread-local default. A null name throws NullPointerException here.
    if (strategyName.equals(STRATEGY_THREADLOCAL)) {
      strategy = new InheritableThreadLocalStrategy();
    } else if (strategyName.equals(STRATEGY_STATIC)) {
      strategy = new StaticStrategy();
    } else {
      logger.warn("Invalid executionContext strategy '" + strategyName + "'! Using default.");
      strategy = new StaticStrategy();
    }
  }
}
