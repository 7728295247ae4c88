/*
 * Gives id sets and counts for question data. The learn-set search and count each pick one of two
 * named queries, depending on the use.ptmeright setting. getQuestionIdsToDelete returns a capped
 * batch of question ids to delete in a project.
 */
package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for questions.
 */
public class QuestionDAO extends AbstractDAO<MXQuestion, Integer> {

    public QuestionDAO(final EntityManager manager) {
        super(manager);
    }

    /**
     * Retrieve the ids of the learn set of a subproject; the query used
     * depends on the use.ptmeright setting.
     * 
     * @param subprojectId
     */
    public Set<Integer> loadLearnSetForSubproject(final int subprojectId) {

        Query searchQuery;

        // The setting is looked up on every call, not stored in this DAO. Only the exact value "1"
        // selects the PTMEright query. A missing key defaults to "0", and any other value uses the
        // plain search.
        if (CXProperties.getProperties().getProperty("use.ptmeright", "0").equals("1")) {
            searchQuery = getEntityManager().createNamedQuery("Question.loadLearnSetForSubprojectPTMErightSearch", Integer.class);
        }
        else {
            searchQuery = getEntityManager().createNamedQuery("Question.loadLearnSetForSubprojectSearch", Integer.class);
        }
        // Both query variants take the same subprojectId parameter, so one binding serves either
        // branch.
        searchQuery.setParameter("subprojectId", subprojectId);

        List<Integer> resultList = searchQuery.getResultList();

        // No row limit is set here, so the whole learn set is loaded, and the HashSet removes
        // duplicate ids.
        return new HashSet<Integer>(resultList);
    }

    /**
     * Chooses its count query with the same use.ptmeright test as loadLearnSetForSubproject, so
     * the two methods always switch variants together.
     */
    public long loadLearnSetForSubprojectCount(final int subprojectId) {

        Query countQuery;
        if (CXProperties.getProperties().getProperty("use.ptmeright", "0").equals("1")) {

            countQuery = getEntityManager().createNamedQuery("Question.loadLearnSetForSubprojectPTMErightCount", Long.class);
        }
        else {
            countQuery = getEntityManager().createNamedQuery("Question.loadLearnSetForSubprojectCount", Long.class);
        }

        countQuery.setParameter("subprojectId", subprojectId);

        // The count query is created with Long.class, so its single result is cast to Long and
        // unboxed to long.
        return (Long) countQuery.getSingleResult();
    }

    public Set<Integer> getQuestionIdsToDelete(final int projectId, final int limit) {
        final Query query = getEntityManager().createNamedQuery("Question.getQuestionIdsToDelete");
        query.setParameter("projectId", projectId);
        // limit caps the batch, and the HashSet below removes duplicates.
        query.setMaxResults(limit);
        List<Integer> list = query.getResultList();
        return new HashSet<Integer>(list);
    }
}
