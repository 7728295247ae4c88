package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2008Dialect;

/**
 * This is an extended dialect for vendor MS SQL Server 2008 with extended Unicode support. Furthermore
 * this dialect uses the MAX types for Unicode text fields.
 * 
 */
public class MSSQL2008Dialect extends SQLServer2008Dialect {

	/**
	 * Default constructor, which adds some maybe important functionalities for unicode character
	 * support.
	 */
	public MSSQL2008Dialect() {
		super();
		// Registering after super() overrides the parent's mappings for the same type codes.
		registerColumnType(Types.LONGVARCHAR, "nvarchar(max)");
		registerColumnType(Types.CHAR, "nchar(1)");
		registerColumnType(Types.CLOB, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, 4000, "nvarchar($l)");
		registerColumnType(Types.LONGVARCHAR, 4000, "nvarchar($l)");
		// Lengths from 4001 up to Integer.MAX_VALUE resolve to nvarchar(max), because the 4000
		// bound only covers shorter columns; the parent's varchar bound of 8000 is replaced too.
		registerColumnType(Types.VARCHAR, 8000, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, 1073741823, "nvarchar(max)");
		registerColumnType(Types.VARCHAR, Integer.MAX_VALUE, "nvarchar(max)");
	}

	public boolean supportsUnionAll() {
		return true;
	}
}
