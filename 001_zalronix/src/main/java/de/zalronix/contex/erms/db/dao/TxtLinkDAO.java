/*
 * Loads the text-link rows for one email. The lookup runs on a fresh entity manager taken from
 * SessionFactory and wrapped in a DAOFactory, not on the manager passed to this DAO.
 */
package de.zalronix.contex.erms.db.dao;

import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.entities.MXTxtLink;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.dao.impl.AbstractDAO;

import java.util.List;

import javax.persistence.EntityManager;

public class TxtLinkDAO extends AbstractDAO<MXTxtLink, Integer> {
    public TxtLinkDAO(EntityManager manager) {
        super(manager);
    }

    /**
     * Opens a new entity manager through SessionFactory, not the one given to the constructor.
     * Inside the command it gets a TxtLinkDAO from that factory and selects the rows whose
     * "emailid" attribute equals emailId.
     */
    public List<MXTxtLink> getTextObjectsForEmail(final int emailId) {
        return new DAOFactory(SessionFactory.createEntityManager())
                .executeAndClose(new CMD<List<MXTxtLink>>() {

                    @Override
                    public List<MXTxtLink> execute(DAOFactory factory) {
                        return factory.getDAO(TxtLinkDAO.class).getByAttribute("emailid", emailId);
                    }
                });
    }
}
