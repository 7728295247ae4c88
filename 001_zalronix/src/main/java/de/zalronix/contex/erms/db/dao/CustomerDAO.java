/*
 * Fetches batches of customer ids for a project through three named queries: ids to index,
 * customers to index, and ids to delete. Each query is capped with setMaxResults, and each result
 * is copied into a Set.
 */
package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for customers.
 */
public class CustomerDAO extends AbstractDAO<MXCustomer, Integer> {

    public CustomerDAO(EntityManager manager) {
        super(manager);
    }

    /**
     * Return set of id's from customers to index
     */
    @SuppressWarnings("unchecked")
    public Set<Integer> getCustomerIdsToIndex(final int projectId, final int maxRows) {

        List<Integer> out = new LinkedList<Integer>();

        Query query = getEntityManager().createNamedQuery("Customer.getCustomerIdsToIndex", Integer.class);
        query.setParameter("projectId", projectId);
        // maxRows caps how many ids come back, so one call yields at most one batch.
        query.setMaxResults(maxRows);
        out = query.getResultList();

        // LinkedHashSet removes duplicates but keeps the order returned by the query. The other
        // two methods use HashSet and lose that order.
        return new LinkedHashSet<Integer>(out);

    }

    /**
     * Same pattern as getCustomerIdsToIndex, but on the "Customer.getCustomersToIndex" query. Its
     * result is an unordered HashSet.
     */
    @SuppressWarnings("unchecked")
    public Set<Integer> getCustomersToIndex(final int projectId, final int maxRows) {

        List<Integer> out = new LinkedList<Integer>();

        Query query = getEntityManager().createNamedQuery("Customer.getCustomersToIndex", Integer.class);
        query.setParameter("projectId", projectId);
        query.setMaxResults(maxRows);
        out = query.getResultList();

        return new HashSet<Integer>(out);
    }

    /**
     * Return set of id's from customer to be deleted
     */
    public Set<Integer> getCustomerIdsToDelete(final int projectId, final int limit) {
        final Query query = getEntityManager().createNamedQuery("Customer.getCustomerIdsToDelete", Integer.class);
        query.setParameter("projectId", projectId);
        query.setMaxResults(limit);
        // limit bounds the batch, and the HashSet removes any repeated ids.
        return new HashSet<Integer>(query.getResultList());

    }
}
