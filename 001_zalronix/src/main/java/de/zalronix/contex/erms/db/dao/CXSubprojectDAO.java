package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.entities.MXCXSubproject;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * DAO for the CX projects attached to subprojects.
 */
public class CXSubprojectDAO extends AbstractDAO<MXCXSubproject, Integer> {

    public CXSubprojectDAO(final EntityManager manager) {
        super(manager);
    }

    
    /**
     * Retrieve all subproject links of the given contex master.
     * 
     * @param masterId
     */
    @SuppressWarnings("unchecked")
    public List<MXCXSubproject> getSubprojectsByMasterId(final long masterId) {

        // This empty list is always replaced by the query result.
        List<MXCXSubproject> out = new LinkedList<MXCXSubproject>();

        // The result holds every link for the master; an unknown master gives an empty list.
        Query query = getEntityManager().createNamedQuery("CXSubproject.getSubprojectsByMasterId", MXCXSubproject.class);
        query.setParameter("masterId", masterId);
        out = query.getResultList();
        return out;
    }
}
