package de.zalronix.contex.interfaces.idig;

/**
 * A console the crawler hands a data source or document modifier to report on.
 */
public interface IErrorConsole {
}
