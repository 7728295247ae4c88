package de.zalronix.contex.interfaces.management;

import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.adminstration.Contex_subcat;

import java.util.List;

/**
 * The Contex manager server: masters, their subcats and index namespaces, the data sources
 * ("bean crawls") and document modifier of the crawler, the trainer's bean preparations and the
 * crawl schedule. Reached as a remote service (see ManagedServerClient).
 */
public interface IManagedServer {

	/**
	 * Any of these calls may throw TransactionException, for example with MECO0002 when the server
	 * cannot be reached or refuses.
	 */
	List<Contex_master> getMasterList() throws TransactionException;

	/**
	 * @return false if a master of that name exists already
	 */
	boolean createMaster(String name) throws TransactionException;

	/**
	 * @return the master's id; TransactionException if there is none of that name
	 */
	long getIdForMasterName(String name) throws TransactionException;

	void renameMaster(long master, String name) throws TransactionException;

	/**
	 * @return false if the master has a subcat of that name already
	 */
	boolean createSubcat(long master, String name) throws TransactionException;

	List<Contex_subcat> getSubcatList(long master) throws TransactionException;

	/**
	 * subcat is an id from getSubcatList, given together with the master it belongs to.
	 */
	void removeICatSubcat(long master, long subcat) throws TransactionException;

	/**
	 * Returns nothing. Look the new namespace id up by name with getIdForIDigNamespaceName.
	 */
	void createIDigNamespace(long master, String name) throws TransactionException;

	/**
	 * The namespace id returned here is what the crawl methods below take as namespace.
	 */
	long getIdForIDigNamespaceName(long master, String name) throws TransactionException;

	/**
	 * Names the ICatPreparator class the trainer uses for the subcat.
	 */
	void setBeanPreparationFor(long master, long subcat, String className) throws TransactionException, IllegalAccessException;

	/**
	 * Removes every data source of the namespace. createBeanCrawl adds them back one class at a
	 * time.
	 */
	void deleteAllBeanCrawls(long master, long namespace) throws TransactionException;

	/**
	 * Adds an IDigBeanDataSource class the crawler runs for the namespace.
	 */
	void createBeanCrawl(long master, long namespace, String className) throws TransactionException, IllegalAccessException;

	/**
	 * Names the DocumentModifier class the crawler uses for the namespace.
	 */
	void changeDocumentModifierForCrawler(long master, long namespace, String className) throws TransactionException, IllegalAccessException;

	/**
	 * Schedules the next crawl of the master's namespace at the given time (ms since 1970).
	 */
	void startIDigCrawlerAt(long master, long namespace, long time) throws TransactionException;
}
