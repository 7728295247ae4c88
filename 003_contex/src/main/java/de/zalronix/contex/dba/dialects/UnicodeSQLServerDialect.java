package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

/**
 * This is an extended dialect for vendor MS SQL Server with extended Unicode support.
 * 
 */
public class UnicodeSQLServerDialect extends SQLServerDialect {

	/**
	 * Default constructor, which adds some maybe important functionalities for unicode character
	 * support.
	 */
	public UnicodeSQLServerDialect() {
		super();
		registerColumnType(Types.LONGVARCHAR, "nvarchar(max)");
		registerColumnType(Types.CHAR, "nchar(1)");
		registerColumnType(Types.CLOB, "nvarchar(max)");
		// Lengths up to 4000 keep an explicit nvarchar length, and anything longer maps to
		// nvarchar(max).
		registerColumnType(Types.VARCHAR, 4000, "nvarchar($l)");
		registerColumnType(Types.LONGVARCHAR, 4000, "nvarchar($l)");
		registerColumnType(Types.VARCHAR, 1073741823, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, Integer.MAX_VALUE, "nvarchar(max)");

		// Binary columns of any length up to Integer.MAX_VALUE map to image.
		registerColumnType(Types.VARBINARY, Integer.MAX_VALUE, "image");
	}
}
