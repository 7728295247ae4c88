/*
 * Follows the same path-to-subproject scheme as the other preparators. getSubprojects keeps the
 * subprojects whose learn-set count is above 10 and records path-to-id pairs in pathToID, and
 * getItems resolves a path and loads up to 500 texts. The master's regular expression is tested
 * only on the question that falls on each gap position, so a question that does not match loses
 * that slot rather than being replaced. Messages go through Log, and isConfigurable returns false
 * while configure still shows the expression.
 */
package de.zalronix.mediatrix.contex.icat;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.erms.db.dao.CXSubprojectDAO;
import de.zalronix.contex.erms.db.dao.QuestionDAO;
import de.zalronix.contex.erms.db.entities.MXCXSubproject;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.interfaces.icat.ICatPreparator;
import de.zalronix.contex.interfaces.icat.TextItem;
import de.zalronix.contex.interfaces.icat.exceptions.TrainerException;
import de.zalronix.dao.CMD;
import de.zalronix.dao.DAOFactory;
import de.zalronix.mediatrix.modules.tools.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;

public class PTMEPreparation implements ICatPreparator {

	public static final long SUBCAT = 1;
	static Logger log = Logger.getLogger("de.zalronix.PTME");

	/**
	 * Each getSubprojects call replaces this map, and getItems resolves paths through it, so
	 * getSubprojects has to run first.
	 */
	HashMap<String, Integer> pathToID = new HashMap<String, Integer>();

	public boolean cleanMaster(long master, long subcat) throws TrainerException {
		return true;
	}

	public void configure(long master, long subcat) {
		Log.debug("Jetzt konfigurieren!");
		String pattern = CXProperties.getProperties().getProperty("regex.master." + master, ".*");
		try {
			// A pattern that fails to compile goes to the catch, whose dialog shows the pattern in
			// red.
			Pattern p = Pattern.compile(pattern);
			p.matcher("---");
			JOptionPane.showMessageDialog(null,
					"<html>Regul\u00e4rer Ausdruck f\u00fcr die Auswahl von Mails zu diesem Master:<br><b><code>"
							+ pattern + "</code></b></html>", "Konfigurierte Option", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.exception(e);
			JOptionPane.showMessageDialog(null,
					"<html>Regul\u00e4rer Ausdruck f\u00fcr die Auswahl von Mails zu diesem Master:<br><b color=\"#ff0000\"><code>"
							+ pattern + "</code></b></html>", "Konfigurierte Option", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public List<TextItem> getItems(long master, long subcat, String path) throws TrainerException {
		// The root "/" and paths of one character or less after trimming return an empty list.
		if (!"/".equals(path) && path.trim().length() > 1) {
			try {
				int id = -12345;
				// An unknown path falls back to the fixed id -12345 instead of failing.
				Integer tpid = pathToID.get(path);
				if (tpid != null) {
					id = tpid.intValue();
				}

				List<TextItem> result = loadLearnSetForTeilprojekt(id, master);

				Log.debug("Path: " + path + " has " + result.size() + " texts");
				return result;

			} catch (Exception e) {
				Log.exception(e);
				throw new TrainerException("Cannot load the texts of path " + path, e);
			}

		} else {
			return new Vector<TextItem>();
		}

	}

	@SuppressWarnings("unchecked")
	public String[] getSubprojects(final long master, long subcat) throws TrainerException {
		try {

			List<MXCXSubproject> list = (List<MXCXSubproject>) new DAOFactory(SessionFactory.createEntityManager())
					.executeAndClose(new CMD() {

						public Object execute(DAOFactory factory) {
							return factory.getDAO(CXSubprojectDAO.class)
									.getSubprojectsByMasterId(master);
						}
					});

			List<MXCXSubproject> notEmpty = new ArrayList<MXCXSubproject>();
			for (int i = 0; i < list.size(); i++) {
				// A subproject is kept only with more than 10 learn-set questions, so exactly 10
				// is dropped. Each check opens its own entity manager.
				if (getCountFor(master, list.get(i).getSubprojectId()) > 10) {
					notEmpty.add(list.get(i));
				} else {
					log.log(Level.WARNING, "Teilprojekt " + list.get(i) + " hat weniger als 10 relevante Fragen. Wird ignoriert.");
				}
			}

			// leave one space for "/" (the root)
			String[] cats = new String[notEmpty.size() + 1];

			// set root node
			cats[0] = "/";

			pathToID = new HashMap<String, Integer>();
			for (int i = 0; i < notEmpty.size(); i++) {
				// Forbidden characters become underscores, so "A/B.C" becomes "/A_B_C". Names that
				// collide after this overwrite each other's id in pathToID.
				cats[i + 1] = "/" + notEmpty.get(i).getSubproject().getName().replaceAll("/|\\||!|<|>|\\.|:", "_");
				pathToID.put(cats[i + 1], new Integer(notEmpty.get(i).getSubprojectId()));
				log.log(Level.INFO, "Teilprojekt " + notEmpty.get(i).getSubprojectId() + "("
						+ notEmpty.get(i).getSubproject().getName() + ") wird fuer Master " + master + " gelernt");
			}

			return cats;

		} catch (Exception e) {

			Log.exception(e);
			throw new TrainerException("Cannot load the subprojects of master " + master, e);
		}
	}

	public void init(long master, long subcat) throws TrainerException {

	}

	public boolean isConfigurable(long master, long subcat) {
		return false;
	}

	public static List<TextItem> loadLearnSetForTeilprojekt(final int tpid, final long master) {

		List<TextItem> learnSet = Collections.emptyList();
		EntityManager entityManager = SessionFactory.createEntityManager();
		final int max = 500;
		try {
			learnSet = new DAOFactory(entityManager).execute(new CMD<List<TextItem>>() {
				public List<TextItem> execute(DAOFactory factory) {
					QuestionDAO dao = factory.getDAO(QuestionDAO.class);
					Set<Integer> tempLearnSet = dao.loadLearnSetForSubproject(tpid);
					// Sampling order follows this HashSet's iteration order, not the learn set's
					// order.
					Set<MXQuestion> out = new HashSet<MXQuestion>();
					for (Integer questionId : tempLearnSet) {
						MXQuestion mxQuestion = dao.findById(questionId, false);
						out.add(mxQuestion);
					}
					return selectEmailSet(out.size(), out.iterator(), master, max);

				}
			});

		} finally {
			// The entity manager is closed even when loading throws.
			entityManager.close();
		}

		return learnSet;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public static long getCountFor(final long master, final int subprojectId) {

		// The raw CMD result is cast to Long and unboxed.
		Long count = (Long) new DAOFactory(SessionFactory.createEntityManager()).executeAndClose(new CMD() {
			public Object execute(DAOFactory factory) {
				return factory.getDAO(QuestionDAO.class).loadLearnSetForSubprojectCount(subprojectId);
			}
		});

		return count.longValue();

	}

	private static List<TextItem> selectEmailSet(long amount, Iterator<MXQuestion> from, long master, int max) {
		List<TextItem> selected = new ArrayList<TextItem>();
		int cnt = 0;
		int gap = 1;
		int inc = 1;
		int gapincrease = 2;
		// With max at 500, any amount under 1000 gets 500; 3000, for example, gets 20.
		if (amount < max) {
			gapincrease = max;
		} else if (amount < max * 2) {
			gapincrease = max;
		} else if (amount < 1000) {
			gapincrease = 110;
		} else if (amount < 2500) {
			gapincrease = 50;
		} else if (amount < 5000) {
			gapincrease = 20;
		} else if (amount < 10000) {
			gapincrease = 10;
		} else if (amount < 20000) {
			gapincrease = 5;
		} else if (amount < 50000) {
			gapincrease = 3;
		} else {
			gapincrease = 1;
		}

		while (from.hasNext() && selected.size() < max) {
			MXQuestion frage = from.next();
			cnt++;
			// cnt counts every question, matching or not. At a gap position a matching question is
			// added and may widen the gap, while a non-matching one is dropped and the gap stays
			// the same; cnt resets either way. With gapincrease 20, the first 20 accepted
			// questions come at gap 1, then gap becomes 2.
			if (cnt == gap) { // hole jeden gap-ten
				if (match(frage.getEmail().getBody(), master) || match(frage.getEmail().getSubject(), master)) {
					TextItem ti = new TextItem();
					ti.setSubject(frage.getEmail().getSubject());
					ti.setBody(frage.getEmail().getBody());
					ti.setTextid(frage.getId());
					ti.setType(0);
					selected.add(ti);
					if (inc++ % gapincrease == 0) {
						gap++;
					}
				}
				cnt = 0;
			}

		}
		Log.debug("Selected " + selected.size() + " from " + amount + " with increase " + gapincrease);
		return selected;
	}

	private static boolean match(String body, long master) {

		try {
			// The pattern is read and compiled on every call, and find() matches anywhere in the
			// text. A compile error or a null text counts as no match.
			String pattern = CXProperties.getProperties().getProperty("regex.master." + master, ".*");
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(body);
			return m.find();
		} catch (Exception e) {
			Log.exception(e);
			return false;
		}

	}

}
