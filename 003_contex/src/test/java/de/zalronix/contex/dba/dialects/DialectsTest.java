/*
 * Checks the column type names each custom Hibernate dialect returns at the edges of its length
 * ranges. Each TYPES row holds a dialect, a java.sql.Types code, a length and the expected name.
 * The test calls getTypeName with precision 19 and scale 2 and, on a mismatch, reports the
 * dialect, code and length. Further checks cover DB2 null select clauses and UNION ALL support.
 */
package de.zalronix.contex.dba.dialects;

import static java.sql.Types.*;
import static org.junit.Assert.*;

import org.hibernate.dialect.Dialect;
import org.junit.Test;

/** The column types of each dialect at the lengths its comments name. */
public class DialectsTest {

    /**
     * Rows come in pairs around a limit: DB2 VARCHAR is varchar up to 32704 and clob from 32705,
     * and MSSQL2005 switches from nvarchar(n) to nvarchar(max) above 4000.
     */
    private static final Object[][] TYPES = {
        {new HTDB2Dialect(), FLOAT, 0, "double"},
        {new HTDB2Dialect(), VARCHAR, 32704, "varchar(32704)"},
        {new HTDB2Dialect(), VARCHAR, 32705, "clob(32705)"},
        {new HTDB2Dialect(), VARBINARY, 32704, "varchar(32704) for bit data"},
        {new HTDB2Dialect(), VARBINARY, 32705, "blob(32705)"},
        {new HTDB2Dialect(), BLOB, 0, "blob(2147483647)"},
        {new MSSQL2005Dialect(), VARCHAR, 4000, "nvarchar(4000)"},
        {new MSSQL2005Dialect(), VARCHAR, 4001, "nvarchar(max)"},
        {new MSSQL2005Dialect(), VARCHAR, 1073741823, "nvarchar(max)"},
        {new MSSQL2005Dialect(), LONGVARCHAR, 4001, "nvarchar(max)"},
        {new MSSQL2005Dialect(), CHAR, 1, "nchar(1)"},
        {new MSSQL2005Dialect(), CLOB, 0, "nvarchar(max)"},
        {new MSSQL2008Dialect(), VARCHAR, 4000, "nvarchar(4000)"},
        {new MSSQL2008Dialect(), VARCHAR, 8000, "nvarchar(max)"},
        {new MSSQL2008Dialect(), LONGVARCHAR, 4000, "nvarchar(4000)"},
        {new Oracle10Dialect(), DOUBLE, 0, "binary_double"},
        {new Oracle10Dialect(), VARCHAR, 4001, "clob"},
        {new Oracle10Dialect(), LONGVARCHAR, 100, "clob"},
        {new Oracle11Dialect(), VARCHAR, 4001, "clob"},
        {new SpecialH2Dialect(), NUMERIC, 0, "decimal(19,2)"},
        {new SpecialMSSQL2005Dialect(), VARCHAR, 8000, "varchar(8000)"},
        {new SpecialMSSQL2005Dialect(), VARCHAR, 8001, "ntext"},
        {new SpecialMSSQL2005Dialect(), LONGVARCHAR, 8000, "nvarchar(8000)"},
        {new SpecialMSSQL2005Dialect(), CLOB, 0, "ntext"},
        {new SpecialMSSQL2005Dialect(), VARBINARY, 9000, "varbinary(max)"},
        {new SpecialMSSQL2005Dialect(), FLOAT, 0, "float(53)"},
        {new UnicodeSQLServerDialect(), VARCHAR, 4000, "nvarchar(4000)"},
        {new UnicodeSQLServerDialect(), VARCHAR, 4001, "nvarchar(max)"},
        {new UnicodeSQLServerDialect(), CLOB, 0, "nvarchar(max)"},
        {new UnicodeSQLServerDialect(), VARBINARY, 9000, "image"},
    };

    @Test
    public void columnTypes() {
        for (Object[] row : TYPES) {
            Dialect dialect = (Dialect) row[0];
            // 19 and 2 are precision and scale, seen in SpecialH2Dialect's decimal(19,2); rows
            // with length 0 expect fixed names such as DB2's blob(2147483647).
            String name = dialect.getTypeName((Integer) row[1], (Integer) row[2], 19, 2);
            assertEquals(dialect.getClass().getSimpleName() + " " + row[1] + " " + row[2], row[3], name);
        }
        HTDB2Dialect db2 = new HTDB2Dialect();
        // DB2 must give the same null select expression for VARCHAR and CLOB.
        assertEquals(db2.getSelectClauseNullString(VARCHAR), db2.getSelectClauseNullString(CLOB));
        // Both MSSQL dialects must report UNION ALL support.
        assertTrue(new MSSQL2005Dialect().supportsUnionAll() && new MSSQL2008Dialect().supportsUnionAll());
    }
}
