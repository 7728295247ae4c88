/*
 * Drives HibernateUpdateUtil.performDatabaseUpdate through a whole schema life cycle on one shared
 * in-memory H2 database: create, recreate, print an update script, apply the update and drop. Each
 * step is checked through JDBC metadata and row counts on the test's own connection. A second test
 * points Hibernate at a database that H2 refuses to open and expects the failure as a
 * RuntimeException.
 */
package de.zalronix.contex.hibernate;

import static org.junit.Assert.*;

import de.zalronix.contex.dba.dialects.SpecialH2Dialect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.cfg.Configuration;
import org.hibernate.envers.Audited;
import org.junit.Test;

/** HibernateUpdateUtil on H2 with Envers audit tables. */
public class HibernateUpdateUtilTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so Hibernate's
     * connections and the test's own connection see the same tables.
     */
    private static final String URL = "jdbc:h2:mem:update;DB_CLOSE_DELAY=-1";

    /**
     * Audited, so Envers adds ITEM_AUD and the REVINFO revision table next to ITEM; the first
     * assertion checks all three.
     */
    @Entity
    @Table(name = "ITEM")
    @Audited
    public static class Item {
        @Id
        Long id;
        String name;
    }

    /** The next version of the entity: one new column. */
    @Entity
    @Table(name = "ITEM")
    @Audited
    public static class ItemWithPrice {
        @Id
        Long id;
        String name;
        /**
         * Precision 19 and scale 2 are what the script assertion later expects as decimal(19,2).
         */
        @Column(precision = 19, scale = 2)
        BigDecimal price;
    }

    private static Configuration config(String url, Class<?> entity) {
        Configuration cfg = new Configuration();
        cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        cfg.setProperty("hibernate.connection.url", url);
        cfg.setProperty("hibernate.connection.username", "sa");
        cfg.setProperty("hibernate.dialect", SpecialH2Dialect.class.getName());
        return cfg.addAnnotatedClass(entity);
    }

    /**
     * Null catalog and schema patterns match the table in any schema; H2 keeps unquoted names in
     * upper case, so callers pass ITEM, NAME and the like.
     */
    private static boolean exists(Connection c, String table, String column) throws SQLException {
        try (ResultSet rs = c.getMetaData().getColumns(null, null, table, column)) {
            return rs.next();
        }
    }

    private static int rows(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("select count(*) from ITEM")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void createScriptUpdateDrop() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            HibernateUpdateUtil.performDatabaseUpdate(config(URL, Item.class), true, true);
            assertTrue(exists(c, "ITEM", "NAME") && exists(c, "ITEM_AUD", "REVTYPE") && exists(c, "REVINFO", "REV"));
            c.createStatement().executeUpdate("insert into ITEM (id, name) values (1, 'one')");
            // create drops first
            HibernateUpdateUtil.performDatabaseUpdate(config(URL, Item.class), true, true, false);
            assertEquals(0, rows(c));
            c.createStatement().executeUpdate("insert into ITEM (id, name) values (1, 'one')");

            // Standard output is swapped for a buffer to capture the printed script and restored
            // in finally, so a failing update does not leave System.out redirected.
            PrintStream out = System.out;
            ByteArrayOutputStream script = new ByteArrayOutputStream();
            System.setOut(new PrintStream(script, true));
            try {
                HibernateUpdateUtil.performDatabaseUpdate(config(URL, ItemWithPrice.class), false, false, true);
            } finally {
                System.setOut(out);
            }
            // Whitespace is collapsed so line breaks or indentation in the formatted script don't
            // matter; the next check shows that this run gave ITEM no price column.
            assertTrue(script.toString().replaceAll("\\s+", " ").contains("alter table ITEM_AUD add column price decimal(19,2)"));
            assertFalse(exists(c, "ITEM", "PRICE"));

            HibernateUpdateUtil.performDatabaseUpdate(config(URL, ItemWithPrice.class), false, true, false);
            assertTrue(exists(c, "ITEM", "PRICE") && exists(c, "ITEM_AUD", "PRICE"));
            // The row survives, so this update altered the existing tables instead of recreating
            // them.
            assertEquals(1, rows(c));

            HibernateUpdateUtil.performDatabaseUpdate(config(URL, ItemWithPrice.class), true, false, false);
            assertFalse(exists(c, "ITEM", "ID") || exists(c, "ITEM_AUD", "ID") || exists(c, "REVINFO", "REV"));
        }
    }

    @Test
    public void errorsAreRaised() {
        try {
            // IFEXISTS=TRUE makes H2 refuse to create the missing database, so connecting fails;
            // the pattern accepts the message in singular or plural.
            HibernateUpdateUtil.performDatabaseUpdate(config("jdbc:h2:mem:missing;IFEXISTS=TRUE", Item.class), false, true, false);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().matches("Errors? during update!"));
        }
    }
}
