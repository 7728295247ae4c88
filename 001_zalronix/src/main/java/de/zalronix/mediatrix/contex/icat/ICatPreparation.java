/*
 * Supplies training texts for each subproject of a master. getSubprojects lists the subprojects
 * whose learn-set count is above 10 as paths under the root, and stores each path's subproject id
 * in pathToID. getItems maps a path back through that map and loads up to 500 texts. Loading keeps
 * only the questions whose email body or subject matches the master's configured regular
 * expression, and samples them with a gap that widens as more are picked. getSubprojects must run
 * before getItems, because pathToID stays empty until then.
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

public class ICatPreparation implements ICatPreparator {

	public static final long SUBCAT = 1;
	private static Logger log = Logger.getLogger("de.zalronix.PTME");

	/**
	 * Maps each path to its subproject id. getSubprojects writes it and getItems reads it, and
	 * every getSubprojects call replaces it with a fresh map, so paths from an earlier call no
	 * longer resolve.
	 */
	private HashMap<String, Integer> pathToID = new HashMap<String, Integer>();

	public boolean cleanMaster(long master, long subcat) throws TrainerException {
		return true;
	}

	public void configure(long master, long subcat) {
		System.out.println("Jetzt konfigurieren!");
		String pattern = CXProperties.getProperties().getProperty("regex.master." + master, ".*");
		try {
			// The compile step is the check here. A pattern that fails to compile lands in the
			// catch, which shows the same dialog but with the pattern in red.
			Pattern p = Pattern.compile(pattern);
			p.matcher("---");
			JOptionPane.showMessageDialog(null,
					"<html>Regul\u00e4rer Ausdruck f\u00fcr die Auswahl von Mails zu diesem Master:<br><b><code>" + pattern
							+ "</code></b></html>", "Konfigurierte Option", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"<html>Regul\u00e4rer Ausdruck f\u00fcr die Auswahl von Mails zu diesem Master:<br><b color=\"#ff0000\"><code>"
							+ pattern + "</code></b></html>", "Konfigurierte Option", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public List<TextItem> getItems(long master, long subcat, String path) throws TrainerException {
		// The root "/" and any path of one character or less after trimming return an empty list
		// without touching the database.
		if (!"/".equals(path) && path.trim().length() > 1) {
			try {
				int id = -12345;
				// A path that the latest getSubprojects call did not produce falls back to the
				// fixed id -12345 instead of failing.
				Integer tpid = pathToID.get(path);
				if (tpid != null) {
					id = tpid.intValue();
				}

				List<TextItem> result = loadLearnSetForTeilprojekt(id, master);

				System.out.println("Path: " + path + " has " + result.size() + " texts");
				return result;

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including database errors, is rethrown as a TrainerException that
				// names the path.
				throw new TrainerException("Cannot load the texts of path " + path, e);
			}

		} else {
			return new Vector<TextItem>();
		}

	}

	@SuppressWarnings("unchecked")
	public String[] getSubprojects(final long master, long subcat) throws TrainerException {
		try {

			List<MXCXSubproject> mxCxSubprojectList = (List<MXCXSubproject>) new DAOFactory(
					SessionFactory.createEntityManager()).executeAndClose(new CMD() {

				public Object execute(DAOFactory factory) {
					return factory.getDAO(CXSubprojectDAO.class).getSubprojectsByMasterId(master);
				}
			});

			List<MXCXSubproject> notEmpty = new ArrayList<MXCXSubproject>();
			for (int i = 0; i < mxCxSubprojectList.size(); i++) {
				// A subproject is kept only when its learn-set count is strictly above 10, so one
				// with exactly 10 is dropped. Each check opens its own entity manager through
				// getCountFor.
				if (getCountFor(master, mxCxSubprojectList.get(i).getSubprojectId()) > 10) {
					notEmpty.add(mxCxSubprojectList.get(i));
				} else {
					log.log(Level.WARNING, "Teilprojekt " + mxCxSubprojectList.get(i)
							+ " hat weniger als 10 relevante Fragen. Wird ignoriert.");
				}
			}

			// leave one space for "/" (the root)
			String[] cats = new String[notEmpty.size() + 1];

			// set root node
			cats[0] = "/";

			pathToID = new HashMap<String, Integer>();
			for (int i = 0; i < notEmpty.size(); i++) {
				// The characters / | ! < > . and : become underscores, so "A/B.C" becomes the path
				// "/A_B_C". Two names that differ only in those characters give the same path, and
				// the later one overwrites the earlier id in pathToID.
				cats[i + 1] = "/" + notEmpty.get(i).getSubproject().getName().replaceAll("/|\\||!|<|>|\\.|:", "_");
				pathToID.put(cats[i + 1], new Integer(notEmpty.get(i).getSubprojectId()));
				log.log(Level.INFO, "Teilprojekt " + notEmpty.get(i).getSubprojectId() + " wird fuer Master " + master
						+ " gelernt");
			}

			return cats;

		} catch (Exception e) {

			e.printStackTrace();
			throw new TrainerException("Cannot load the subprojects of master " + master, e);
		}
	}

	public void init(long master, long subcat) throws TrainerException {

	}

	public boolean isConfigurable(long master, long subcat) {
		return true;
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
					// The questions are collected in a HashSet, so selectEmailSet samples them in
					// the set's iteration order, not in the learn set's id order.
					Set<MXQuestion> out = new HashSet<MXQuestion>();
					for (Integer questionId : tempLearnSet) {
						MXQuestion mxQuestion = dao.findById(questionId, false);
						out.add(mxQuestion);
					}
					return selectEmailSet(out.size(), out.iterator(), master, max);

				}
			});

		} finally {
			// The entity manager opened here is closed whether or not loading throws.
			entityManager.close();
		}

		return learnSet;
	}

	@SuppressWarnings({ "unchecked" })
	public static long getCountFor(final long master, final int subprojectId) {

		// Each call opens a fresh entity manager and passes it to executeAndClose. The DAO's count
		// for the subproject is returned as is.
		Long count = new DAOFactory(SessionFactory.createEntityManager()).executeAndClose(new CMD<Long>() {
			public Long execute(DAOFactory factory) {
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
		// Sets how many picks pass before the gap grows by one. With max at 500, any amount under
		// 1000 gets 500; 3000, for example, gets 20.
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

		int filtered = 0;
		List<TextItem> reserve = new ArrayList<TextItem>();
		// Walks the questions until max are picked. Non-matching questions only raise filtered.
		// For matching ones, cnt counts since the last pick, and the question is taken when cnt
		// reaches gap. With gapincrease 20, ++inc reaches 20 on the 19th pick, so gap becomes 2
		// and every second match is taken from then on, with the gap growing again every 20 picks.
		while (from.hasNext() && selected.size() < max) {
			MXQuestion frage = from.next();
			if (match(frage.getEmail().getBody(), master) || match(frage.getEmail().getSubject(), master)) {
				cnt++;
				if (cnt == gap) { // hole jeden gap-ten
					TextItem ti = new TextItem();
					ti.setSubject(frage.getEmail().getSubject());
					ti.setBody(frage.getEmail().getBody());
					ti.setTextid(frage.getId());
					ti.setType(0);
					selected.add(ti);
					if (++inc % gapincrease == 0) {
						gap++;
					}
					cnt = 0;
				}
				else {
					// Skipped matches are kept as reserve only while reserve plus selected stays
					// under max.
					if (reserve.size() + selected.size() < max) {
						TextItem ti = new TextItem();
						ti.setSubject(frage.getEmail().getSubject());
						ti.setBody(frage.getEmail().getBody());
						ti.setTextid(frage.getId());
						ti.setType(0);
						reserve.add(ti);
					}
				}
			} else {
				filtered++;
			}

		}

		// After sampling, reserve items fill the remaining room up to max, in the order they were
		// skipped.
		for (TextItem item : reserve) {
			if (selected.size() >= max) {
				// break, if max cnt
				break;
			}
			selected.add(item);
		}
		System.out.println("Selected " + selected.size() + " from " + amount + " with increase " + gapincrease
				+ " filtered: " + filtered);
		return selected;
	}

	private static boolean match(String body, long master) {

		try {
			// The property is read and compiled on every call, and find() accepts a match anywhere
			// in the text, so with the ".*" default any non-null text matches. A compile error or
			// a null text ends in the catch and counts as no match.
			String pattern = CXProperties.getProperties().getProperty("regex.master." + master, ".*");
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(body);
			return m.find();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static void main(String[] args) {

		// Entry point that compiles a fixed pattern and prints whether find() succeeds on a fixed
		// sample string.
		Pattern p = Pattern.compile("[56][\\d&&[^6]]\\d[ /-]?\\d{6}[ /-]?\\p{Alpha}");
		Matcher m = p.matcher("536-295592/A 7 L");
		System.out.println(m.find());
	}

}
