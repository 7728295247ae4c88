package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2005Dialect;

/**
 * This is an extended dialect for vendor MS SQL Server 2005 with extended Unicode support.
 * 
 */
public class MSSQL2005Dialect extends SQLServer2005Dialect {

	/**
	 * Default constructor, which adds some maybe important functionalities for unicode character
	 * support.
	 */
	public MSSQL2005Dialect() {
		super();
		// These registrations replace the parent's types, so char columns become their n-prefixed
		// Unicode forms.
		registerColumnType(Types.LONGVARCHAR, "nvarchar(max)");
		registerColumnType(Types.CHAR, "nchar(1)");
		registerColumnType(Types.CLOB, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, 4000, "nvarchar($l)");
		registerColumnType(Types.LONGVARCHAR, 4000, "nvarchar($l)");
		// The parent's varchar bound of 8000 and both large bounds map to nvarchar(max), so lengths
		// above 4000 never produce a column with an explicit length.
		registerColumnType(Types.VARCHAR, 8000, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, 1073741823, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, Integer.MAX_VALUE, "nvarchar(max)");
	}

	public boolean supportsUnionAll() {
		return true;
	}
}
