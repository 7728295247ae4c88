/*
 * Looks up a single project by its name through a named query.
 */
package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.entities.MXProject;
import de.zalronix.dao.impl.AbstractDAO;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for projects.
 */
public class ProjectDAO extends AbstractDAO<MXProject, Integer> {

    public ProjectDAO(final EntityManager manager) {
        super(manager);
    }

    
    /**
     * Retrieve the project with the given name.
     * 
     * @param name
     */
    public MXProject findProjectByName(final String name) { 

        Query query = getEntityManager().createNamedQuery("Project.findProjectByName", MXProject.class);
        query.setParameter("projectName", name);
        // getSingleResult throws NoResultException when no project matches and
        // NonUniqueResultException when several do, so callers get either one project or an
        // exception, never null.
        return (MXProject) query.getSingleResult();
    }
}
