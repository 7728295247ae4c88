/*
 * Forwards each IManagedServer method unchanged to a server-side bean resolved through
 * ContexServiceLocator: arguments, return values and declared exceptions pass straight through,
 * and the client holds no state besides that one reference.
 */
package de.zalronix.contex.service.managed;

import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.interfaces.management.IManagedServer;
import de.zalronix.contex.service.ContexServiceLocator;

import java.util.List;

/**
 * The Contex manager server as a client sees it: every call goes to the IManagedServer service
 * found through the ContexServiceLocator.
 */
public class ManagedServerClient implements IManagedServer {

	/**
	 * Resolved once, in the constructor; every call afterwards goes to this same bean.
	 */
	private final IManagedServer server;

	public ManagedServerClient() {
		// Looked up at construction rather than per call, so a new ManagedServerClient is needed
		// to reach a different bean.
		server = ContexServiceLocator.getServiceBean(IManagedServer.class);
	}

	@Override
	public List<Contex_master> getMasterList() throws TransactionException {
		return server.getMasterList();
	}

	@Override
	public boolean createMaster(String name) throws TransactionException {
		return server.createMaster(name);
	}

	/**
	 * No caching: each id lookup is a call to the server bean.
	 */
	@Override
	public long getIdForMasterName(String name) throws TransactionException {
		return server.getIdForMasterName(name);
	}

	@Override
	public void renameMaster(long master, String name) throws TransactionException {
		server.renameMaster(master, name);
	}

	@Override
	public boolean createSubcat(long master, String name) throws TransactionException {
		return server.createSubcat(master, name);
	}

	@Override
	public List<Contex_subcat> getSubcatList(long master) throws TransactionException {
		return server.getSubcatList(master);
	}

	@Override
	public void removeICatSubcat(long master, long subcat) throws TransactionException {
		server.removeICatSubcat(master, subcat);
	}

	@Override
	public void createIDigNamespace(long master, String name) throws TransactionException {
		server.createIDigNamespace(master, name);
	}

	@Override
	public long getIdForIDigNamespaceName(long master, String name) throws TransactionException {
		return server.getIdForIDigNamespaceName(master, name);
	}

	/**
	 * TransactionException and IllegalAccessException both come from the server bean unchanged;
	 * the same holds for createBeanCrawl and changeDocumentModifierForCrawler.
	 */
	@Override
	public void setBeanPreparationFor(long master, long subcat, String className) throws TransactionException, IllegalAccessException {
		server.setBeanPreparationFor(master, subcat, className);
	}

	@Override
	public void deleteAllBeanCrawls(long master, long namespace) throws TransactionException {
		server.deleteAllBeanCrawls(master, namespace);
	}

	@Override
	public void createBeanCrawl(long master, long namespace, String className) throws TransactionException, IllegalAccessException {
		server.createBeanCrawl(master, namespace, className);
	}

	@Override
	public void changeDocumentModifierForCrawler(long master, long namespace, String className) throws TransactionException, IllegalAccessException {
		server.changeDocumentModifierForCrawler(master, namespace, className);
	}

	@Override
	public void startIDigCrawlerAt(long master, long namespace, long time) throws TransactionException {
		server.startIDigCrawlerAt(master, namespace, time);
	}
}
