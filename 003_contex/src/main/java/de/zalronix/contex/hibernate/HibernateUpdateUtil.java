package de.zalronix.contex.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.envers.configuration.AuditConfiguration;
import org.hibernate.tool.EnversSchemaGenerator;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;

/**
 * Small util class for generating and executing the mappings and the schema updates respectively generation.
 * 
 */
public final class HibernateUpdateUtil {

    /**
     * Both flags are read once at class load, so changing the system property afterwards has no
     * effect.
     */
    private static final boolean HALT_ON_ERROR = Boolean.parseBoolean(System.getProperty(
            "de.zalronix.contex.update.haltonerror", "false"));

    private static final boolean PRINT_SCRIPT = Boolean.parseBoolean(System.getProperty(
            "de.zalronix.contex.update.printscript", "true"));

    /**
     * Private constructor, this class is not supposed to be instantiated since it is an helper / util object.
     */
    private HibernateUpdateUtil() {
        super();
    }

    /**
     * Performs an database update. Additionally you must choose if the database schema must be dropped and then
     * create new and/or if the schema must be updated according the updated entity definitions.
     * 
     * @param configuration
     *            the hibernate configuration
     * @param drop
     *            <code>true</code> if the schema must be dropped
     * @param createOrUpdate
     *            <code>false</code> if just the script must be created, <code>true</code> if the update should be
     *            performed and the script should be created, too.
     */
    public static void performDatabaseUpdate(Configuration configuration, boolean drop, boolean createOrUpdate) {
        performDatabaseUpdate(configuration, drop, createOrUpdate, PRINT_SCRIPT);
    }

    /**
     * Performs an database update. Additionally you must choose if the database schema must be dropped and then
     * create new and/or if the schema must be updated according the updated entity definitions.
     * 
     * @param configuration
     *            the hibernate configuration
     * @param drop
     *            <code>true</code> if the schema must be dropped
     * @param createOrUpdate
     *            <code>false</code> if just the script must be created, <code>true</code> if the update should be
     *            performed and the script should be created, too.
     * @param printScript
     *            <code>true</code> if the script should be printed in console
     */
    @SuppressWarnings("rawtypes")
    public static void performDatabaseUpdate(Configuration configuration, boolean drop, boolean createOrUpdate,
            boolean printScript) {
        List exceptions = new ArrayList();
        // Both flags true drops and then recreates the whole schema, so all existing data is lost.
        if (drop && createOrUpdate) {
            // full update (drop+create) of database
            SchemaExport schemaExport = new EnversSchemaGenerator(configuration).export();
            schemaExport.setHaltOnError(HALT_ON_ERROR);
            // The arguments print the script as chosen, run it against the database, and do both
            // the drop and the create.
            schemaExport.execute(printScript, true, false, false);
            exceptions = schemaExport.getExceptions();
        } else if (drop) {
            // drop database
            SchemaExport schemaExport = new EnversSchemaGenerator(configuration).export();
            schemaExport.setHaltOnError(HALT_ON_ERROR);
            // This only drops the schema and creates nothing afterwards.
            schemaExport.drop(printScript, true);
            exceptions = schemaExport.getExceptions();

        } else if (createOrUpdate) {
            // update database (create)
            configuration.buildMappings();
            // The audit configuration has to be registered for this configuration before the
            // update, so that the schema update also covers the audit tables.
            AuditConfiguration.getFor(configuration);
            SchemaUpdate schemaUpdate = new SchemaUpdate(configuration);
            schemaUpdate.setHaltOnError(HALT_ON_ERROR);
            // The second argument true applies the changes to the database, while false below only
            // produces the script.
            schemaUpdate.execute(printScript, true);
            exceptions = schemaUpdate.getExceptions();
        } else {
            // only export script
            configuration.buildMappings();
            AuditConfiguration.getFor(configuration);
            SchemaUpdate schemaUpdate = new SchemaUpdate(configuration);
            schemaUpdate.setHaltOnError(HALT_ON_ERROR);
            schemaUpdate.execute(printScript, false);
            exceptions = schemaUpdate.getExceptions();
        }
        // With haltOnError false, errors are only collected, and any error raised here fails the
        // whole call after all statements have run.
        if (!exceptions.isEmpty()) {
            String message = "Error";
            if (exceptions.size() > 1) {
                message = "Errors";
            }
            throw new RuntimeException(message + " during update!");
        }
    }
}
