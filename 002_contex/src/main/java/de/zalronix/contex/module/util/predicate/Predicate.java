package de.zalronix.contex.module.util.predicate;

/**
 * Test that reports whether an input is accepted.
 */
public interface Predicate<T> {

    public boolean apply( T input );
}
