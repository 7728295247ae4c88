/*
 * Feeds ERP cases, questions, answers and their attachments to the crawler through a
 * CustomerCollect, and in one mode closes customer documents as well. collect picks its mode by
 * the current hour: inside the configured window only pending cases are indexed, and outside it
 * all pending customers with all their cases. Each mode uses one entity manager per run. Each
 * handled case or customer is stamped with the current time as its indexed value after its content
 * was handed on. The spam flag of each subproject is cached for the life of the instance.
 */
package de.zalronix.mediatrix.contex.idig;

import de.zalronix.base.Global;
import de.zalronix.contex.dba.DBnt;
import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.CaseDAO;
import de.zalronix.contex.erms.db.dao.CustomerDAO;
import de.zalronix.contex.erms.db.dao.TxtLinkDAO;
import de.zalronix.contex.erms.db.entities.MXAnswer;
import de.zalronix.contex.erms.db.entities.MXAttachment;
import de.zalronix.contex.erms.db.entities.MXCase;
import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.contex.erms.db.entities.MXMetaInformation;
import de.zalronix.contex.erms.db.entities.MXProject;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.erms.db.entities.MXSubproject;
import de.zalronix.contex.erms.db.entities.MXTxtLink;
import de.zalronix.contex.exceptions.idig.IDigDataSourceException;
import de.zalronix.contex.interfaces.idig.IDigBeanDataSource;
import de.zalronix.contex.interfaces.idig.IDigBeanSurounding;
import de.zalronix.contex.interfaces.idig.IDigDataSourceListener;
import de.zalronix.contex.interfaces.idig.IErrorConsole;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.contex.ContexUtil;
import de.zalronix.mediatrix.modules.tools.logger.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

public class ErpsIndexer implements IDigBeanDataSource {

	private IDigBeanSurounding surrounding;

	protected DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private IErrorConsole err;

	private IErrorConsole out;

	/**
	 * Maps subproject id to spam flag. An entry is filled the first time a subproject is seen and
	 * is never cleared, so a later change to a subproject's spam flag is not seen by this
	 * instance.
	 */
	private final Map<Integer, Boolean> spamSubprojects = new HashMap<>();

	@Override
	public void setIDigBeanSurounding(IDigBeanSurounding surrounding) {
		this.surrounding = surrounding;
	}

	/**
	 * Both bounds start at -1 and are parsed on first use from contexsearch.indexcasesonly; a
	 * negative minimum means the bounds are not loaded yet.
	 */
	private Integer maxCollectHour = -1;

	private Integer minCollectHour = -1;

	/**
	 * Both bounds are inclusive. With the default "5-21", hours 5 through 21 return true, while
	 * hours 4 and 22 return false. With "22-3", hours 22, 23 and 0 to 3 return true, while hour 10
	 * returns false.
	 */
	private boolean collectCasesOnly(int hourOfDay) {
		if (minCollectHour < 0) {
			String[] split = Global.getConfig().getProperty("contexsearch.indexcasesonly", "5-21").split("-");
			minCollectHour = Integer.valueOf(split[0]);
			maxCollectHour = Integer.valueOf(split[1]);
		}
		if (minCollectHour <= maxCollectHour) {
			return (minCollectHour <= hourOfDay) && (hourOfDay <= maxCollectHour);
		} else {
			// the configured range wraps around midnight
			return (hourOfDay <= maxCollectHour) || (hourOfDay >= minCollectHour);
		}
	}

	/**
	 * Prints collectCasesOnly for each hour from 0 to 23 to check the configured window. An
	 * optional -config argument first points the global configuration at another path.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String param = args[i];
			if (param.equalsIgnoreCase("-config")) {
				Global.changePathToConfig(args[i + 1]);
			}
		}

		ErpsIndexer erpsIndexer = new ErpsIndexer();
		for (int i = 0; i < 24; i++) {
			Log.message("collectCasesOnly: " + i + " -> " + erpsIndexer.collectCasesOnly(i));
		}
	}

	@Override
	public int collect(IDigDataSourceListener ids) throws IDigDataSourceException {
		try {
				long master = surrounding.getMaster();
				Contex_master cma = DBnt.stateless().loadFirstObjectWhere(" id = " + master, Contex_master.class);
				MXProject mxProject = ContexUtil.getProjectFromMaster(cma);
                if (collectCasesOnly(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
                    collectOnlyCases(ids, mxProject);
                }
                else {
                    collectAllCustomers(ids, mxProject);
                }

			} catch (Exception ex) {
                ex.printStackTrace();
            }

		return 0;
	}

	/**
	 * Takes up to 10000 pending case ids and indexes each case on its own with a fresh
	 * CustomerCollect; no customer document is closed in this mode.
	 */
	private void collectOnlyCases(IDigDataSourceListener ids, final MXProject projekt) throws TransactionException, IDigDataSourceException, IOException {
		EntityManager entityManager = SessionFactory.createEntityManager();
		final Set<Integer> vorgangsIdList = new DAOFactory(entityManager).execute(new CMD<Set<Integer>>() {
            
            @Override
            public Set<Integer> execute(DAOFactory factory) {
                return factory.getDAO(CaseDAO.class).getCasesIdToIndex(projekt.getId(), 10000);
            }
        });
		for (final Integer caseId : vorgangsIdList) {
			try {
				CustomerCollect cc = new CustomerCollect();
				final MXCase mxCase = new DAOFactory(entityManager).execute(new CMD<MXCase>() {
					@Override
					public MXCase execute(DAOFactory factory) {
						return factory.getDAO(CaseDAO.class).findById(caseId, false);
					}
				});

				// collectCase returns true whenever it finishes, so every case that did not throw
				// is stamped and committed. A case that throws is printed and keeps its old
				// indexed value.
				boolean r = collectCase(ids, entityManager, cc, mxCase);				
				if (r) {
					mxCase.setIndexed(System.currentTimeMillis());
					new DAOFactory(entityManager).commit(new CMD<MXCase>() {

                        @Override
                        public MXCase execute(DAOFactory factory) {
                            return factory.getDAO(CaseDAO.class).update(mxCase);
                        }
                    });
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		entityManager.close();
	}

	/**
	 * Takes up to 5000 pending customers. Each customer's cases are read in pages of 1000 and all
	 * fed into one CustomerCollect, and then the customer itself is closed and stamped.
	 */
	private void collectAllCustomers(IDigDataSourceListener ids, final MXProject projekt) throws TransactionException {
		EntityManager entityManager = SessionFactory.createEntityManager();
		final Set<Integer> customerIds = new DAOFactory(entityManager).execute(new CMD<Set<Integer>>() {
            
            @Override
            public Set<Integer> execute(DAOFactory factory) {
                return factory.getDAO(CustomerDAO.class).getCustomerIdsToIndex(projekt.getId(), 5000);
            }
        });

		for (final Integer customerId : customerIds) {
			try {
				MXCustomer mxCustomer = new CustomerDAO(entityManager).findById(customerId, false);
				CustomerCollect cc = new CustomerCollect();
				int offset = 0;
				List<Integer> customerCases = null;
				// page through the customer's cases until no more are returned
				do {
				    // The anonymous class needs a final copy of the changing offset.
				    final int innerOffset = offset;
					customerCases = new DAOFactory(entityManager).execute(new CMD<List<Integer>>() {
				        
                        @Override
                        public List<Integer> execute(DAOFactory factory) {
                            return factory.getDAO(CaseDAO.class).getCaseIdsForCustomer(customerId, 1000, innerOffset);
                        }
                    });

					for (Integer caseId : customerCases) {
						collectCase(ids, entityManager, cc, caseId);
					}
					// offset ends as the total case count, which closeKunde receives. For 2300
					// cases the pages hold 1000, 1000, 300 and 0, which leaves offset at 2300.
					offset += customerCases.size();
				} while (!customerCases.isEmpty());
				cc.closeKunde(ids, mxCustomer, offset);
				mxCustomer.setIndexed(System.currentTimeMillis());
				// The customer update runs in an explicit transaction on the shared manager,
				// whereas the case update in collectOnlyCases goes through DAOFactory.commit.
				entityManager.getTransaction().begin();
				new CustomerDAO(entityManager).update(mxCustomer);
				entityManager.getTransaction().commit();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		entityManager.close();
	}

	/**
	 * Loads the case by id and delegates to the overload below, for the paging loop, which has
	 * only ids.
	 */
	private boolean collectCase(IDigDataSourceListener iDigSourceListener, EntityManager em, CustomerCollect cc, int mxCaseId) throws TransactionException, IDigDataSourceException, IOException {
		MXCase mxCase = new CaseDAO(em).findById(mxCaseId, false);
		return collectCase(iDigSourceListener, em, cc, mxCase);
	}

	/**
	 * Hands each usable question to cc in a fixed order: its live attachments, then its live meta
	 * informations, then each live answer (its live attachments before the answer itself), and
	 * last the question with its text links. closeCase follows after all questions. A question is
	 * skipped when it has no subproject or subproject id 0, is deleted, or belongs to a spam
	 * subproject.
	 */
	private boolean collectCase(IDigDataSourceListener iDigSourceListener, EntityManager em, CustomerCollect cc, final MXCase mxCase) throws TransactionException, IDigDataSourceException, IOException {
		for (final MXQuestion mxQuestion : mxCase.getQuestions()) {
			if (mxQuestion.getSubproject() == null || mxQuestion.getSubproject().getId() == 0) {
				Log.message("ignoring case with negativ subproject id");
				continue;
			}

			if (mxQuestion.getDeletedAt() > 0) {
				Log.message("ignoring deleted question");
				continue;
			}
			// The spam flag is read from the database once per subproject id; later questions of
			// the same subproject use the cached value.
			if (!spamSubprojects.containsKey(mxQuestion.getSubproject().getId())) {
				MXSubproject teilprojekt = mxQuestion.getSubproject();
				spamSubprojects.put(teilprojekt.getId(), teilprojekt.isSpam());
			}
			if(spamSubprojects.get(mxQuestion.getSubproject().getId())) {
				Log.message("ignoring Spam");
				continue;
			}

			for (MXAttachment att : mxQuestion.getEmail().getAttachments()) {
				if (att.getDeletedAt() == 0) {
					cc.closeQuestionAttachment(iDigSourceListener, att);
				}

			}
			for (MXMetaInformation metaInfo : mxQuestion.getEmail().getMetainformations()) {
				if (metaInfo.getGeloeschtAm() == 0) {
					cc.closeQuestionMetaInformation(iDigSourceListener, metaInfo);
				}

			}
			for (MXAnswer mxAnswer : mxQuestion.getAnswers()) {
				if (mxAnswer.getDeletedAt() > 0) {
					continue;
				}

				for (MXAttachment att : mxAnswer.getEmail().getAttachments()) {
					if (att.getDeletedAt() == 0) {
						cc.closeAntwortAttachment(iDigSourceListener, att);
					}

				}
				cc.closeAnswer(iDigSourceListener, mxAnswer);

			}

			// Text links are looked up by the question's email id, not by its question id.
			final List<MXTxtLink> txtList = new DAOFactory(em).execute(new CMD<List<MXTxtLink>>() {
				@Override
				public List<MXTxtLink> execute(DAOFactory factory) {
					return factory.getDAO(TxtLinkDAO.class).getByAttribute("emailid", mxQuestion.getEmailId());
				}
			});
			cc.closeQuestion(iDigSourceListener, mxQuestion, txtList);
		}
		cc.closeCase(iDigSourceListener, mxCase);

		return true;
	}

	/**
	 * Does nothing, so a running collect goes on to its end.
	 */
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
		err = console;
	}

	@Override
	public void setMainConsole(IErrorConsole console) {
		out = console;
	}

}
