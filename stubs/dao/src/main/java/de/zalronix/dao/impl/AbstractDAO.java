package de.zalronix.dao.impl;

import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

/**
 * Stand-in for the maker's DAO library (not available here): the base of the DAOs of one
 * entity type T with key type ID, working on the EntityManager it is given.
 */
public abstract class AbstractDAO<T, ID> {

    private final EntityManager entityManager;

    private final Class<T> entityClass;

    @SuppressWarnings("unchecked")
    protected AbstractDAO(EntityManager entityManager) {
        this.entityManager = entityManager;
        // the entity type is the first type argument the subclass gives AbstractDAO
        Class<?> c = getClass();
        while (c.getSuperclass() != AbstractDAO.class) {
            c = c.getSuperclass();
        }
        this.entityClass = (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * The entity with that key, or null when there is none; with lock the row is locked for
     * writing, which needs an active transaction.
     */
    public T findById(ID id, boolean lock) {
        if (lock) {
            return entityManager.find(entityClass, id, LockModeType.PESSIMISTIC_WRITE);
        }
        return entityManager.find(entityClass, id);
    }

    /**
     * Writes the entity's state and returns the managed instance. Inside an active transaction
     * the write is committed with it; without one the update runs in a transaction of its own.
     */
    public T update(final T entity) {
        return new DAOFactory(entityManager).commit(new CMD<T>() {
            @Override
            public T execute(DAOFactory factory) {
                return entityManager.merge(entity);
            }
        });
    }

    /**
     * All entities whose mapped attribute equals the value; an unknown attribute name throws
     * IllegalArgumentException.
     */
    public List<T> getByAttribute(String attribute, Object value) {
        // the name must be a mapped attribute, so it never carries anything else into the query
        String name = entityManager.getMetamodel().entity(entityClass).getAttribute(attribute).getName();
        return entityManager.createQuery("select e from " + entityClass.getName() + " e where e." + name + " = :value", entityClass)
                .setParameter("value", value).getResultList();
    }
}
