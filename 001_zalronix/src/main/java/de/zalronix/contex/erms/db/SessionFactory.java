/*
 * Builds one process-wide ContexEntityManagerFactory for the "mediatrixcontex" persistence unit
 * and hands out entity managers from it. On the first getFactory call, LazyHolder is initialised:
 * createProperties finds mediatrix.properties, readFromFile loads it, and
 * remapHibernateConfiguration turns its db* keys into hibernate.* connection settings. Every later
 * call returns that same factory. createEntityManager is a shortcut that opens a new entity
 * manager on the shared factory.
 */
package de.zalronix.contex.erms.db;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dba.ContexEntityManagerFactory;
import de.zalronix.dao.dbutil.DBInitBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.io.IOUtils;

/**
 * Central factory class providing the ContexEntityManagerFactory for the
 * mediatrix database.
 */
public final class SessionFactory {

    private static final Logger logger = Logger
            .getLogger(SessionFactory.class.getName());

    /**
     * The private constructor stops instantiation, so all access goes through the static methods.
     */
    private SessionFactory() throws IOException {}

    /**
     * Reads mediatrix.properties from the configured erms.erpspath (falling
     * back to the user's home) and maps it to Hibernate connection settings.
     */
    private static final Properties createProperties() {
        // The erms.erpspath setting picks the directory that is searched first, and "/etc" is used
        // when the setting is absent.
        Properties savedProperties = CXProperties.getProperties();
        String erpsPath = savedProperties.getProperty("erms.erpspath", "/etc");
        File erpsFile = new File(erpsPath, "mediatrix.properties");
        if (!erpsFile.exists()) {
            // The user's home directory is the second place to look, and it is used only when the
            // first location has no mediatrix.properties.
            erpsFile = new File(System.getProperty("user.home", ""), "mediatrix.properties");
        }
        // A missing file is not thrown here, only printed. Execution goes on, the FileInputStream
        // in readFromFile fails, and the catch below returns the empty Properties.
        if (!erpsFile.exists()) {
            new IOException("File `'mediatrix.properties' not found").
                    printStackTrace();
        }
        // This empty instance is what callers get back whenever reading or remapping fails with an
        // IOException.
        Properties properties = new Properties();
        logger.log(Level.INFO, "Configuring ERPSSessionfactory from " + erpsFile);

        try {
            properties = readFromFile(erpsFile);
            return remapHibernateConfiguration(properties);
        }
        catch (IOException e) {
            // A failure is logged, not propagated, so the factory is still built, just with empty
            // connection settings.
            logger.log(Level.SEVERE, "Initialization of the SessionFactory failed", e);
            return properties;
        }
    }

    public static final String MX_CX_PERSISTANCE_UNIT = "mediatrixcontex";

    private static class LazyHolder {

        /**
         * The JVM runs class initialisation once, on first access, so the factory is created
         * lazily and only one thread builds it, without explicit locking.
         */
        private static final ContexEntityManagerFactory INSTANCE =
                ContexEntityManagerFactory.getContexEntityManagerFactory(MX_CX_PERSISTANCE_UNIT, createProperties());
    }

    /**
     * Use this method to retrieve the shared entity manager factory.
     * 
     * @return The lazy EMF to create EntityManager's executing all DB ops.
     */
    public static ContexEntityManagerFactory getFactory() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The stream is closed in finally even when load throws, and the IOException itself still
     * reaches the caller.
     */
    private static Properties readFromFile(File propertiesFile) throws IOException {
        FileInputStream fis = null;
        Properties properties = new Properties();

        try {
            fis = new FileInputStream(propertiesFile);
            properties.load(fis);
        }
        finally {
            IOUtils.closeQuietly(fis);
        }
        return properties;
    }

    /**
     * Mutates the loaded properties and returns the same object, so the original db* keys stay
     * next to the hibernate.* keys. dbappendix selects how DBInitBuilder forms the URL, driver and
     * dialect. dbuser and dbpassword must be present, because Properties rejects null values with
     * a NullPointerException, which the IOException handler does not catch.
     */
    private static Properties remapHibernateConfiguration(Properties prop) throws IOException {
        DBInitBuilder dbinit = new DBInitBuilder(prop.getProperty("dbappendix"));
        prop.put("hibernate.connection.url", dbinit.
                getDatabaseURL(prop.getProperty("dbhost"),
                        prop.getProperty("dbport"),
                        prop.getProperty("dbname")));
        prop.put("hibernate.connection.driver_class", dbinit.getDriver());
        prop.put("hibernate.connection.username", prop.getProperty("dbuser"));
        prop.put("hibernate.connection.password", prop.getProperty("dbpassword"));
        prop.put("hibernate.dialect", dbinit.getDialect());
        return prop;
    }

    /**
     * Each call opens a new entity manager, and the caller owns it and must close it.
     */
    public static final EntityManager createEntityManager() {
        return getFactory().createEntityManager();
    }

}
