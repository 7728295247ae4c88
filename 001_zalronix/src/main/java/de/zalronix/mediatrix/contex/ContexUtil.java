/*
 * Static helpers that link a Project or MXProject to a Contex master by name. A master carries the
 * project's name, and the master-to-project lookups query the database for that name through a
 * ProjectDAO. The self-service advisor, contact and search names are built from a fixed prefix
 * plus the project id and name. getMasterForName goes the other way: it scans the master list
 * fetched from a ManagedServerClient for the given name and returns that master's id.
 */
package de.zalronix.mediatrix.contex;

import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.ProjectDAO;
import de.zalronix.contex.erms.db.entities.MXProject;
import de.zalronix.contex.service.managed.ManagedServerClient;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.data.Project;

import java.rmi.RemoteException;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *
 * Collects utility methods, required to connect MXProject objects with Contex
 * Master.
 *
 */
public class ContexUtil {

	/**
	 * Ensures that the MXProject and Contex Master are having the same name.
	 */
	public static String getMasterNameForProjekt(final Project projekt) {
		return projekt.getName();
	}

	@Deprecated
	public static int getProjektFromMaster(final Contex_master cm) {
		// Returns the matching project's id, or 0 when no project carries the master's name.
		final MXProject result = getProjectFromMaster(cm);
		if (result != null) {
			return result.getId();
		}
		return 0;
	}

	/**
	 * Load the MXProject from the database for the given Contex Master. It ensures
	 * that their names matching.
	 */
	public static MXProject getProjectFromMaster(final EntityManager em, final Contex_master cm) {
		// Runs the lookup on the caller's EntityManager and leaves it open, so the caller owns it
		// and must close it.
		return new DAOFactory(em).execute(new CMD<MXProject>() {
			@Override
			public MXProject execute(DAOFactory daofactory) {
				final ProjectDAO dao = daofactory.getDAO(ProjectDAO.class);
				return dao.findProjectByName(cm.getName());
			}
		});
	}

	public static MXProject getProjectFromMaster(final Contex_master cm) {
		EntityManager em = null;
		MXProject out = null;
		try {
			// Opens its own EntityManager and closes it in finally, so it is released even when
			// the lookup throws.
			em = SessionFactory.createEntityManager();
			out = getProjectFromMaster(em, cm);
		} finally {
			if (em != null && em.isOpen()) {
				em.close();
			}
		}
		return out;
	}

	public static String getAdvisorNameForProjekt(final Project projekt) {
		// For example, id 7 and name Shop give _SELFSERVICE_ADVISOR_7_Shop; the contact and search
		// names follow the same pattern.
		return "_SELFSERVICE_ADVISOR_" + projekt.getId() + "_" + projekt.getName();
	}

	public static String getContactNameForProjekt(final Project projekt) {
		return "_SELFSERVICE_CONTACT_" + projekt.getId() + "_" + projekt.getName();
	}

	public static String getSearchNameForProjekt(final Project projekt) {
		return "_SELFSERVICE_SEARCH_" + projekt.getId() + "_" + projekt.getName();
	}

	public static long getMasterForName(String masterName) throws RemoteException, TransactionException {
		final ManagedServerClient msc = new ManagedServerClient();
		final List<Contex_master> l = msc.getMasterList();
		for (final Contex_master master : l) {
			// The match is exact and case-sensitive, and the first master found wins; -1 means no
			// master has that name.
			if (master.getName().equals(masterName)) {
				return master.getId();
			}
		}
		return -1l;
	}

}
