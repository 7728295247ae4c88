package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

/**
 * This is an extended dialect for vendor MS SQL Server 2005. Varchars are stored as non-Unicode
 * varchar columns, so Unicode characters may vanish.
 * 
 */
public class SpecialMSSQL2005Dialect extends SQLServerDialect {

	/**
	 * Default constructor, which adds some maybe important functionalities for unicode character
	 * support.
	 */
	public SpecialMSSQL2005Dialect() {
		super();
		registerColumnType(Types.LONGVARCHAR, "ntext");
		registerColumnType(Types.CHAR, "nchar(1)");
		registerColumnType(Types.CLOB, "ntext");
		// Unlike the other mappings here, VARCHAR up to 8000 stays non-Unicode varchar, while
		// LONGVARCHAR uses nvarchar.
		registerColumnType(Types.VARCHAR, 8000, "varchar($l)");
		registerColumnType(Types.LONGVARCHAR, 8000, "nvarchar($l)");
		// Lengths above 8000 fall through to ntext, which is why these two larger bounds are
		// registered.
		registerColumnType(Types.VARCHAR, 1073741823, "ntext");
		registerColumnType(Types.VARCHAR, Integer.MAX_VALUE, "ntext");

		registerColumnType(Types.VARBINARY, Integer.MAX_VALUE, "varbinary(max)");

		// use float(53) for FLOAT
		registerColumnType(Types.FLOAT, "float(53)");
	}
}
