package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.entities.MXCase;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for cases.
 */
public class CaseDAO extends AbstractDAO<MXCase, Integer> {

    public CaseDAO(final EntityManager manager) {
        super(manager);
    }

    /**
     * Retrieve the ids of the cases of a project which are to be indexed.
     */
    @SuppressWarnings("unchecked")
    public Set<Integer> getCasesIdToIndex(final int projectId, final int limit) {

        List<Integer> out = new LinkedList<Integer>();

        Query query = getEntityManager().createNamedQuery("Case.getCasesIdToIndex", Integer.class);
        query.setParameter("projectId", projectId);
        query.setMaxResults(limit);
        // At most limit ids; a HashSet drops duplicates and order.
        out = query.getResultList();

        return new HashSet<Integer>(out);

    }

    /**
     * Retrieve the case ids of a customer, reading at most limit rows and
     * skipping the first offset of them.
     */
    @SuppressWarnings("unchecked")
    public List<Integer> getCaseIdsForCustomer(final int customerId, final int limit, final int offset) {

        // The offset counts inside the first limit rows, so an offset at or past limit always
        // yields nothing. Example: limit 10 and offset 4 give rows 4 to 9, six ids at most.
        if( offset < 0 || offset >= limit) return Collections.emptyList();
        
        
        List<Integer> out = new LinkedList<Integer>();

        Query query = getEntityManager().createNamedQuery("Case.getCaseIdsForCustomer", Integer.class);
        query.setParameter("customerId", customerId);
        query.setMaxResults(limit);
        out = query.getResultList();

        // Fewer rows than the offset means the window is empty.
        if( offset >= out.size()) return Collections.emptyList();
        
        // subList is a view onto the query result, not a copy.
        out = out.subList(offset, out.size());
        return out;
    }

}
