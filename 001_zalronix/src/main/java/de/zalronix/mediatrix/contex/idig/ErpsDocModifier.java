/*
 * Cleans the search index of ERP records after a crawl of one master. close looks up the project
 * bound to the master and, using one entity manager, removes the index documents of deleted
 * answers, questions, cases and customers, in that order. Each row it handles is stamped with the
 * current time as its indexed value. Every removal is addressed by the master and namespace set in
 * init, so init must run before close. closed then asks the managed server to start the crawler
 * again a configured number of minutes later.
 */
package de.zalronix.mediatrix.contex.idig;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dba.DBnt;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.AnswerDAO;
import de.zalronix.contex.erms.db.dao.CaseDAO;
import de.zalronix.contex.erms.db.dao.CustomerDAO;
import de.zalronix.contex.erms.db.dao.QuestionDAO;
import de.zalronix.contex.erms.db.entities.MXAnswer;
import de.zalronix.contex.erms.db.entities.MXCase;
import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.contex.erms.db.entities.MXProject;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.interfaces.idig.DocumentModifier;
import de.zalronix.contex.interfaces.idig.IErrorConsole;
import de.zalronix.contex.interfaces.management.IManagedServer;
import de.zalronix.contex.service.managed.ManagedServerClient;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.contex.ContexUtil;
import de.zalronix.mediatrix.modules.tools.logger.Log;
import de.zalronix.rmicluster.IDigIndexServerClient;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang.time.FastDateFormat;

public class ErpsDocModifier implements DocumentModifier {

	/**
	 * Used only to print the restart time in the log; FastDateFormat is thread-safe, so one static
	 * instance serves every instance.
	 */
	private static final FastDateFormat formaterFull = FastDateFormat.getInstance("dd.MM.yyyy HH:mm");

	/**
	 * Master id from init; it selects the Contex_master row and is the first key of every index
	 * removal and of the crawler restart.
	 */
	protected long master;

	private long namespace;

	@Override
	public void close(IErrorConsole console) {
		try {
			// A failure in any step below is only printed, and the steps after it do not run in
			// this close.
			Contex_master cma = DBnt.stateless().loadFirstObjectWhere(" id = " + master, Contex_master.class);
			MXProject mxProject = ContexUtil.getProjectFromMaster(cma);
			Log.message("Start Deleting old Documents");
			IDigIndexServerClient iDigMasterServer = new IDigIndexServerClient();

			// All four removal steps share one entity manager, and the finally block closes it
			// even when a step throws.
			EntityManager em = SessionFactory.createEntityManager();
			try {

				removeDeletedAnswers(em, iDigMasterServer, mxProject);

				removeDeletedQuestions(em, iDigMasterServer, mxProject);

				removeDeletedCases(em, iDigMasterServer, mxProject);
				
				removeDeletedCustomer(em, iDigMasterServer, mxProject);
			} finally {
				if (em.isOpen()) {
					em.close();
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Takes at most 5000 answer ids per run and removes the single index.txt document of each. The
	 * indexed stamp is then written in its own commit, so if a removal throws, that answer keeps
	 * its old value and the loop stops there.
	 */
	private void removeDeletedAnswers(EntityManager em, IDigIndexServerClient iDigMasterServer, MXProject project) throws Exception {
		Set<Integer> antwortIds = new AnswerDAO(em).getAnswerIdsToDelete(project.getId(), 5000);
		for (int antwortId : antwortIds) {
			Log.message("Delete Answer with Id: " + antwortId);
			iDigMasterServer.remove(master, namespace, "erps://antwort/" + antwortId + "/index.txt");

			new DAOFactory(em).commit(new CMD<Boolean>() {

				@Override
				public Boolean execute(DAOFactory factory) {
					AnswerDAO dao = factory.getDAO(AnswerDAO.class);
					MXAnswer answer = dao.findById(antwortId, false);
					answer.setIndexed(System.currentTimeMillis());
					dao.update(answer);
					return true;
				}
			});
		}
	}

	/**
	 * Follows the same pattern as answers, but a question has two documents, index.txt and
	 * fullindex.txt, and both are removed before the stamp commit.
	 */
	private void removeDeletedQuestions(EntityManager em, IDigIndexServerClient idig, MXProject project) throws Exception {
		Set<Integer> questionIds = new QuestionDAO(em).getQuestionIdsToDelete(project.getId(), 5000);
		for (final int frageId : questionIds) {
			Log.message("Delete question with Id: " + frageId);
			idig.remove(master, namespace, "erps://frage/" + frageId + "/index.txt");
			idig.remove(master, namespace, "erps://frage/" + frageId + "/fullindex.txt");

			new DAOFactory(em).commit(new CMD<Boolean>() {

				@Override
				public Boolean execute(DAOFactory factory) {
					QuestionDAO dao = factory.getDAO(QuestionDAO.class);
					MXQuestion question = dao.findById(frageId, false);
					question.setIndexed(System.currentTimeMillis());
					dao.update(question);
					return true;
				}
			});
		}
	}

	/**
	 * Uses the same case query as the indexer, capped at 5000, so every returned case is stamped
	 * as indexed whether or not its documents are removed.
	 */
	private void removeDeletedCases(EntityManager em, IDigIndexServerClient idig, final MXProject project) throws Exception {
		Set<Integer> casesToIndex = new DAOFactory(em).execute(new CMD<Set<Integer>>() {

			@Override
			public Set<Integer> execute(DAOFactory factory) {
				return factory.getDAO(CaseDAO.class).getCasesIdToIndex(project.getId(), 5000);
			}
		});
		for (int vorgangId : casesToIndex) {
			final MXCase mxCase = new CaseDAO(em).findById(vorgangId, false);
			// a case stays in the index only while it still has a question that is not deleted
			boolean frageFound = false;
			for (Iterator<MXQuestion> j = mxCase.getQuestions().iterator(); j.hasNext();) {
				MXQuestion element = j.next();
				if (element.getDeletedAt() == 0) {
					frageFound = true;
					break;
				}
			}
			// Removal happens when the case is deleted or no live question was found. For example,
			// a case with deletedAt 0 whose questions all have deletedAt set gives frageFound
			// false, so the case is removed.
			if (!(mxCase.getDeletedAt() == 0 && frageFound)) {
				Log.message("Delete case with Id: " + vorgangId);
				idig.remove(master, namespace, "erps://vorgang/" + vorgangId + "/index.txt");
				idig.remove(master, namespace, "erps://vorgang/" + vorgangId + "/fullindex.txt");
				mxCase.setIndexed(System.currentTimeMillis());
				new CaseDAO(em).update(mxCase);
			} else {
		    	mxCase.setIndexed(System.currentTimeMillis());
		    	new CaseDAO(em).update(mxCase);
			}
		}
	}

	/**
	 * Capped at 1000 customers. Every customer the query returns has both documents removed, with
	 * no further deletion check here, and is then stamped as indexed.
	 */
	private void removeDeletedCustomer(EntityManager em, IDigIndexServerClient idig, final MXProject projekt) throws Exception {
		Set<Integer> customerToIndex = new DAOFactory(em).execute(new CMD<Set<Integer>>() {

			@Override
			public Set<Integer> execute(DAOFactory factory) {
				return factory.getDAO(CustomerDAO.class).getCustomersToIndex(projekt.getId(), 1000);
			}
		});
		for (int customerId : customerToIndex) {
			final MXCustomer mxCustomer = new CustomerDAO(em).findById(customerId, false);
			Log.message("Delete Customer wirth Id: " + mxCustomer.getId());
			idig.remove(master, namespace, "erps://kunde/" + mxCustomer.getId() + "/index.txt");
			idig.remove(master, namespace, "erps://kunde/" + mxCustomer.getId() + "/fullindex.txt");
			mxCustomer.setIndexed(System.currentTimeMillis());
			new CustomerDAO(em).update(mxCustomer);
		}
	}

	/**
	 * Returns epoch milliseconds: now plus erpsindexer.restart minutes. A non-numeric value logs
	 * the parse error and keeps 15, and zero or a negative value logs a warning and falls back to
	 * 15. For example, at 10:00 the value "30" gives 10:30, while "-5" gives 10:15.
	 */
	public long getRestartTime() {
		String restartTimeText = CXProperties.getProperty("erpsindexer.restart", "15");
		int restartTime = 15;
		try {
			restartTime = Integer.parseInt(restartTimeText);
		} catch (Exception e) {
			Log.exception(e);
		}
		if (restartTime <= 0) {
			Log.logwarn("Restarttime (" + restartTimeText + ")is an invalid value. Setting to default value (15 minutes!)");
			restartTime = 15;
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, restartTime);
		Log.message("Restart des Crawlers um " + formaterFull.format(cal.getTimeInMillis()));
		return cal.getTimeInMillis();

	}

	/**
	 * Schedules the next crawl of this master at the time from getRestartTime. If the managed
	 * server cannot be reached, the error is only printed and no restart is scheduled.
	 */
	@Override
	public void closed() {
		long restartTime = getRestartTime();
		try {
			IManagedServer managedServer = new ManagedServerClient();
			managedServer.startIDigCrawlerAt(master, 0, restartTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This hook and the follow, modify and typeOfInterest hooks below accept every input and leave
	 * documents unchanged; the work of this class is in close and closed.
	 */
	@Override
	public boolean downloadLink(String link) {
		return true;
	}

	@Override
	public boolean follow(String link) {
		return true;
	}

	@Override
	public void init(long master, long namespace) throws Exception {
		this.master = master;
		this.namespace = namespace;
	}

	@Override
	public IDig_document modify(long documentId, IDig_document iDigLuceneDocument) {
		return iDigLuceneDocument;
	}

	@Override
	public boolean typeOfInterest(String contentType) {
		return true;
	}

}
