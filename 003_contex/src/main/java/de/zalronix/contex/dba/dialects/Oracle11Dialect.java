package de.zalronix.contex.dba.dialects;

/**
 * This is an extended dialect for Oracle 11g.
 * 
 */
public class Oracle11Dialect extends Oracle10Dialect {
	// The dialect has got the same configuration as Oracle 10g
}
