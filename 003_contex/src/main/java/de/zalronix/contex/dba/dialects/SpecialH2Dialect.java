package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.H2Dialect;

/**
 * This is an extended dialect for vendor H2. It maps numeric types to decimal fields.
 * 
 */
public class SpecialH2Dialect extends H2Dialect {

	/**
	 * Default constructor, which adds a different numeric column definition than the given H2 dialect.
	 */
	public SpecialH2Dialect() {
		super();
		// The $p and $s placeholders take the column's precision and scale, so a precision of 19
		// with scale 2 gives decimal(19,2).
		registerColumnType(Types.NUMERIC, "decimal($p,$s)");
	}

}
