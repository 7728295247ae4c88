/*
 * Enumerates execution environments; UNIT is the only constant.
 */
package de.zalronix.contex.execution;

public enum ExecutionEnvironment {
  UNIT;
}
