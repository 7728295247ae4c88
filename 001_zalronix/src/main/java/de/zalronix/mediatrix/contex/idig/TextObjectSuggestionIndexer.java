/*
 * Feeds every pending customer of the master's project to the crawler as a customer document
 * without its cases, through CustomerCollect.closeKunde. collect works in passes. Each pass
 * reloads the pending customer ids, drops those that failed earlier in this call, and indexes at
 * most ten of them. Each customer gets its own commit, which also stamps it as indexed. The passes
 * continue until one finds nothing left.
 */
package de.zalronix.mediatrix.contex.idig;

import de.zalronix.contex.dba.DBnt;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.CustomerDAO;
import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.contex.erms.db.entities.MXProject;
import de.zalronix.contex.exceptions.idig.IDigDataSourceException;
import de.zalronix.contex.interfaces.idig.IDigBeanDataSource;
import de.zalronix.contex.interfaces.idig.IDigBeanSurounding;
import de.zalronix.contex.interfaces.idig.IDigDataSourceListener;
import de.zalronix.contex.interfaces.idig.IErrorConsole;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.contex.ContexUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.EntityManager;

public class TextObjectSuggestionIndexer implements IDigBeanDataSource {

	private IDigBeanSurounding surrounding;

	protected DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	@Override
	public void setIDigBeanSurounding(IDigBeanSurounding surrounding) {
		this.surrounding = surrounding;
	}

	@Override
	public int collect(IDigDataSourceListener ids) throws IDigDataSourceException {
			// One entity manager serves the project lookup and every pass, and the finally block
			// closes it on every exit.
			EntityManager entityManager = SessionFactory.createEntityManager();
			try {
				long master = surrounding.getMaster();
				Contex_master cma = DBnt.stateless().loadFirstObjectWhere(" id = " + master, Contex_master.class);
				final MXProject mxProject = ContexUtil.getProjectFromMaster(entityManager, cma);
				boolean running = true;
				// customers whose indexing failed in this collect, left for the next crawl
				final Set<Integer> failed = new HashSet<Integer>();
				while (running) {
					// Integer.MAX_VALUE lifts the cap, so each pass reads all pending ids even
					// though at most ten are used.
					Set<Integer> customersToIndex = new CustomerDAO(entityManager).getCustomerIdsToIndex(mxProject.getId(), Integer.MAX_VALUE);
					// Keeps customers that failed earlier in this collect out of later passes, so
					// each customer is tried at most once per call.
					customersToIndex.removeAll(failed);
					if(customersToIndex.isEmpty()){
						System.out.println("No new customers to index. Try again in 30s");
						Thread.sleep(30 * 1000);
					}
					// The same set is checked again after the sleep, so an empty pass waits 30
					// seconds and then ends the loop.
					if (customersToIndex.isEmpty()) {
						running = false;
					}
					System.out.println("To Index: " + customersToIndex.size());
					// at most 10 customers per pass, each in its own commit
					int count = 0;
					// count reaches 11 on the eleventh id and breaks. A pass with 25 ids therefore
					// commits 10 and leaves 15 for later passes.
					for (final Iterator<Integer> it = customersToIndex.iterator(); it.hasNext();) {
						count++;
						if (count > 10)
							break;
						new DAOFactory(entityManager).commit(new CMD<Boolean>() {

							@Override
							public Boolean execute(DAOFactory factory) {
								Integer cId = it.next();
								CustomerDAO dao = factory.getDAO(CustomerDAO.class);
								MXCustomer customer = dao.findById(cId, false);
								CustomerCollect cc = new CustomerCollect();
								System.out.println("Kunde: " + customer.getId() + " " + customer.getSalutation() + " " + customer.getFirstname() + " " + customer.getName());
								try {
									// closeKunde gets 0 as the case count here; a failing customer
									// is printed, not marked as indexed, and is left for the next
									// crawl.
									cc.closeKunde(ids, customer, 0);
									customer.setIndexed(System.currentTimeMillis());
									dao.update(customer);
								} catch (Exception e) {
									e.printStackTrace();
									failed.add(cId);
									return false;
								}
								return true;
							}
						});
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (entityManager.isOpen()) {
					entityManager.close();
				}
			}

		// Always returns 0. Failures outside a single customer's command are printed and end the
		// collect.
		return 0;
	}

	@Override
	public void interrupt() {
	}

	@Override
	public void configure(long master) {
	}

	@Override
	public boolean isConfigurable(long master) {
		return false;
	}

	@Override
	public void setDataSourceConsole(IErrorConsole console) {
	}

	@Override
	public void setMainConsole(IErrorConsole console) {
	}

}
