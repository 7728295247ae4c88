package de.zalronix.contex.dba;

import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Factory of EntityManagers for one persistence unit, built from the unit's
 * META-INF/persistence.xml and the given properties (for instance the
 * hibernate.connection.* settings and hibernate.dialect), which override
 * the unit's own.
 */
public class ContexEntityManagerFactory {

    private final EntityManagerFactory factory;

    /**
     * Only the static method creates instances, each wrapping its own EntityManagerFactory.
     */
    private ContexEntityManagerFactory(EntityManagerFactory factory) {
        this.factory = factory;
    }

    /**
     * Builds the factory of the named persistence unit; every call builds a new one, so callers
     * keep the instance they got.
     */
    public static ContexEntityManagerFactory getContexEntityManagerFactory(String persistenceUnit, Properties properties) {
        return new ContexEntityManagerFactory(Persistence.createEntityManagerFactory(persistenceUnit, properties));
    }

    /**
     * Each call returns a new EntityManager; the caller owns it and closes it.
     */
    public EntityManager createEntityManager() {
        return factory.createEntityManager();
    }
}
