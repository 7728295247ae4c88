package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;

/**
 * This is an extended dialect for Oracle 10g.
 * 
 */
public class Oracle10Dialect extends Oracle10gDialect {

	/**
	 * Default constructor with needed options.
	 */
	public Oracle10Dialect() {
		registerColumnType(Types.DOUBLE, "binary_double");
		// With no length bound, every VARCHAR column becomes clob whatever its declared length.
		registerColumnType(Types.VARCHAR, "clob");
		registerColumnType(Types.LONGVARCHAR, "clob");
	}
}
