/*
 * Reads answer ids that are due for deletion in one project, through a named query on the entity
 * manager passed in at construction.
 */
package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.entities.MXAnswer;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AnswerDAO extends AbstractDAO<MXAnswer, Integer> {

    public AnswerDAO(EntityManager manager) {
        super(manager);
    }

    /**
     * Return set of id's from answer to be deleted
     */
    public Set<Integer> getAnswerIdsToDelete(final int projectId, final int limit) {

        final EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("Answer.getAnswerIdsToDelete");
        query.setParameter("projectId", projectId);
        // Caps the number of rows at limit, so callers delete in batches of at most that size.
        query.setMaxResults(limit);
        List<Integer> list = query.getResultList();
        // The HashSet removes duplicates and drops any ordering the query produced.
        return new HashSet<Integer>(list);

    }
}
