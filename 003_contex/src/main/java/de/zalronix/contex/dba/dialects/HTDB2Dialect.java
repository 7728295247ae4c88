package de.zalronix.contex.dba.dialects;

import java.sql.Types;

import org.hibernate.dialect.DB2Dialect;

/**
 * This is an extended dialect for vendor DB2.
 * 
 */
public class HTDB2Dialect extends DB2Dialect {

	/**
	 * Default constructor, which adds some extended functionality.
	 */
	public HTDB2Dialect() {

		// Floats are stored as double columns.
		registerColumnType(Types.FLOAT, "double");

		// A length-bounded registration picks the first bound not below the column length, so up
		// to 32704 gives varchar and longer gives clob of that length.
		registerColumnType(Types.VARCHAR, 32704, "varchar($l)");
		registerColumnType(Types.VARCHAR, "clob($l)");

		registerColumnType(Types.BLOB, "blob(2147483647)");

		// Binary columns up to 32704 use varchar for bit data, and longer ones fall back to blob.
		registerColumnType(Types.VARBINARY, 32704, "varchar($l) for bit data");
		registerColumnType(Types.VARBINARY, "blob($l)");
	}

	@Override
	public String getSelectClauseNullString(int sqlType) {
		// CLOB nulls are selected as VARCHAR nulls
		int fixedSqlType = sqlType;
		// Only CLOB is remapped, and every other type passes through unchanged.
		if (Types.CLOB == sqlType) {
			fixedSqlType = Types.VARCHAR;
		}
		return super.getSelectClauseNullString(fixedSqlType);
	}
}
