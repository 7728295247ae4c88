package de.zalronix.contex.erms.db;

import de.zalronix.contex.CXProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.h2.tools.RunScript;

/**
 * The ERMS host's sample database (stubs/erms-db: schema.sql, data.sql) in an in-memory H2, and
 * a mediatrix.properties pointing at it in a temp folder that erms.erpspath names, so
 * SessionFactory finds it as the plug-in does. SessionFactory builds its factory once per JVM,
 * so the module's test classes each run in a JVM of their own (see the pom).
 */
public final class ErmsTestDatabase {

    /**
     * Set only after both databases and the properties are in place, so a failed init is tried
     * again on the next call.
     */
    private static boolean ready;

    private ErmsTestDatabase() {
    }

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        // nanoTime keeps the name apart from earlier databases in the same JVM; DB_CLOSE_DELAY=-1
        // keeps the in-memory data after the connection below closes.
        String dbname = "mem:erms" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dbname, "sa", "")) {
            for (String script : new String[] { "schema.sql", "data.sql" }) {
                // Relative to the working directory, the module folder, with stubs as its sibling.
                try (Reader in = new FileReader(new File("../stubs/erms-db", script))) {
                    RunScript.execute(con, in);
                }
            }
        }
        File dir = Files.createTempDirectory("erms").toFile();
        File file = new File(dir, "mediatrix.properties");
        // deleteOnExit runs in reverse order of registration, so the file goes first and the
        // emptied folder can then be removed.
        file.deleteOnExit();
        dir.deleteOnExit();
        Properties mediatrix = new Properties();
        mediatrix.setProperty("dbappendix", "h2");
        mediatrix.setProperty("dbhost", "");
        mediatrix.setProperty("dbname", dbname);
        mediatrix.setProperty("dbuser", "sa");
        mediatrix.setProperty("dbpassword", "");
        try (OutputStream out = new FileOutputStream(file)) {
            mediatrix.store(out, null);
        }
        Properties contex = new Properties();
        contex.setProperty("erms.erpspath", dir.getPath());
        // erms.erpspath is the way SessionFactory finds the folder holding mediatrix.properties.
        CXProperties.initWithProperties(contex);
        ready = true;
    }
}
