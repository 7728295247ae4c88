package de.zalronix.dao;

import de.zalronix.dao.impl.AbstractDAO;

import java.lang.reflect.InvocationTargetException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Stand-in for the maker's DAO library (not available here): runs {@link CMD}s on one
 * EntityManager and hands them DAOs built on it.
 */
public class DAOFactory {

    private final EntityManager entityManager;

    public DAOFactory(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Builds the DAO through its constructor taking an EntityManager, on this factory's manager.
     */
    public <D extends AbstractDAO<?, ?>> D getDAO(Class<D> daoClass) {
        try {
            return daoClass.getConstructor(EntityManager.class).newInstance(entityManager);
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + daoClass.getName(), e.getCause());
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(daoClass.getName() + " has no public constructor taking an EntityManager", e);
        }
    }

    /**
     * Runs the command on this factory's EntityManager, which stays open.
     */
    public <T> T execute(CMD<T> cmd) {
        return cmd.execute(this);
    }

    /**
     * Runs the command and closes the EntityManager afterwards, also when the command fails.
     */
    public <T> T executeAndClose(CMD<T> cmd) {
        try {
            return cmd.execute(this);
        }
        finally {
            if (entityManager.isOpen()) {
                entityManager.close();
            }
        }
    }

    /**
     * Runs the command in a transaction and commits it; a failing command rolls it back and its
     * exception is thrown on. Inside a transaction that is already active, the command joins it
     * and its owner commits.
     */
    public <T> T commit(CMD<T> cmd) {
        EntityTransaction tx = entityManager.getTransaction();
        if (tx.isActive()) {
            return cmd.execute(this);
        }
        tx.begin();
        try {
            T result = cmd.execute(this);
            tx.commit();
            return result;
        }
        finally {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }
}
