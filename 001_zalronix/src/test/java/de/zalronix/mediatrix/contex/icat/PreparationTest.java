/*
 * Checks the three ICatPreparator classes against the servers that ContexTestServers.init() sets
 * up once for the class: which subprojects and how many texts each hands to a Trainer, how a
 * subproject of 1200 texts is sampled, how a master's regex setting narrows the texts, what
 * configure shows in its dialog, and what the regex check prints.
 */
package de.zalronix.mediatrix.contex.icat;

import static de.zalronix.mediatrix.contex.ContexTestServers.erms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.interfaces.icat.ICatPreparator;
import de.zalronix.contex.interfaces.icat.TextItem;
import de.zalronix.contex.stubs.server.ManagerServer;
import de.zalronix.contex.stubs.server.Trainer;
import de.zalronix.mediatrix.contex.ContexTestServers;

import java.awt.Window;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** The training texts through the trainer stand-in, and the regex check. */
public class PreparationTest {

	private static ManagerServer manager;

	@BeforeClass
	public static void servers() throws Exception {
		manager = ContexTestServers.init();
	}

	/**
	 * Registers the class as the preparation of master 100 on the manager, lets a Trainer prepare
	 * master 100 with 1, and maps each subproject path to its number of texts; the LinkedHashMap
	 * keeps the Trainer's order, which the toString comparisons depend on.
	 */
	private static Map<String, Integer> counts(Class<?> preparation) throws Exception {
		manager.setBeanPreparationFor(100, 1, preparation.getName());
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, List<TextItem>> e : new Trainer(manager).prepare(100, 1).entrySet()) {
			counts.put(e.getKey(), e.getValue().size());
		}
		return counts;
	}

	@Test
	public void preparationsHandTheTrainerSubprojectsAndTheirTexts() throws Exception {
		// master 100 learns from Billing (14 finished questions), Hardware/Repair and Spam (1 each)
		assertEquals("{/=0, /Billing=14}", counts(ICatPreparation.class).toString());
		assertEquals("{/=0, /Billing=14}", counts(PTMEPreparation.class).toString());
		assertEquals("{/=0, /Billing=14, /Hardware_Repair=1, /Spam=1}", counts(ICatSimplePreparation.class).toString());
		ICatPreparation p = new ICatPreparation();
		// The result is discarded; the test calls getSubprojects before reading the items of
		// /Billing.
		p.getSubprojects(100, 1);
		TextItem first = null;
		// first stays null if no item has text id 1, and the assertion below then fails with a
		// NullPointerException.
		for (TextItem t : p.getItems(100, 1, "/Billing")) {
			if (t.getTextid() == 1) {
				first = t;
			}
		}
		assertEquals("Rechnung 4711 falsch|Die Rechnung 4711 ist um 20 Euro zu hoch.|0", first.getSubject() + "|" + first.getBody() + "|" + first.getType());
	}

	@Test
	public void samplingCapsAndGapsTheRegexFilterAndUnknownPaths() throws Exception {
		// SYSTEM_RANGE yields one row per X from 10001 to 11200, so subproject 22, linked to
		// master 200, gets 1200 mails and 1200 finished questions.
		erms("INSERT INTO teilprojekt (id, name, projektid) VALUES (22, 'Bulk', 2)",
				"INSERT INTO contexteilprojekt (contexmaster, teilprojektid) VALUES (200, 22)",
				"INSERT INTO email (id, betreff, body, emaildatum) SELECT X, 'Bulk ' || X, 'Bulkfrage ' || X, X FROM SYSTEM_RANGE(10001, 11200)",
				"INSERT INTO frage (id, vorgangid, teilprojektid, emailid, status) SELECT X, 6, 22, X, 'erledigt' FROM SYSTEM_RANGE(10001, 11200)");
		// 1200 texts: every text until 50 are taken, every 2nd until 50 more, ... (321 in all); only
		// ICatPreparation fills up to 500 from the texts it skipped
		ICatPreparator[] preparations = { new ICatPreparation(), new PTMEPreparation(), new ICatSimplePreparation() };
		// Expected counts of /Bulk, in the order of the array above.
		int[] expected = { 500, 321, 321 };
		for (int i = 0; i < preparations.length; i++) {
			// Offers has no texts to learn from: only ICatSimplePreparation keeps it
			assertArrayEquals(i < 2 ? new String[] { "/", "/Bulk" } : new String[] { "/", "/Offers", "/Bulk" }, preparations[i].getSubprojects(200, 2));
			assertEquals(expected[i], preparations[i].getItems(200, 2, "/Bulk").size());
			// The root path and a path the master does not have both give no texts.
			assertEquals(0, preparations[i].getItems(200, 2, "/").size());
			assertEquals(0, preparations[i].getItems(200, 2, "/Unknown").size());
		}
		// the master's regex keeps the mails whose subject or body it finds (all 120 here)
		CXProperties.setProperty("regex.master.200", "7$");
		try {
			List<TextItem> items = preparations[0].getItems(200, 2, "/Bulk");
			assertEquals(120, items.size());
			for (TextItem t : items) {
				assertTrue(t.getBody(), t.getBody().endsWith("7"));
			}
			for (TextItem t : preparations[1].getItems(200, 2, "/Bulk")) {
				assertTrue(t.getBody(), t.getBody().endsWith("7"));
			}
			// ICatSimplePreparation is expected to give its 321 texts with the regex set as well.
			assertEquals(321, preparations[2].getItems(200, 2, "/Bulk").size());
		} finally {
			// Removed in finally so the regex does not reach other tests even when an assertion
			// fails.
			CXProperties.getProperties().remove("regex.master.200");
		}
	}

	/**
	 * configure runs on its own thread since it waits on a dialog; this thread polls every 100 ms,
	 * up to 100 times, for a showing JDialog, disposes it so configure can return, and gives its
	 * title and message, or null after about 10 s; join waits at most 5 s.
	 */
	private static String dialog(final ICatPreparator preparation, String regex) throws Exception {
		CXProperties.setProperty("regex.master.300", regex);
		Thread configure = new Thread(() -> preparation.configure(300, 1));
		configure.start();
		try {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// Takes the first child of the content pane to be the JOptionPane; any
						// other layout throws ClassCastException.
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						w.dispose();
						return ((JDialog) w).getTitle() + ": " + pane.getMessage();
					}
				}
				Thread.sleep(100);
			}
			return null;
		} finally {
			configure.join(5000);
		}
	}

	@Test
	public void configureShowsTheMastersRegexInADialog() throws Exception {
		for (ICatPreparator p : new ICatPreparator[] { new ICatPreparation(), new PTMEPreparation() }) {
			String shown = dialog(p, "Rechnung \\d+");
			assertTrue(shown, shown.startsWith("Konfigurierte Option: <html>Regul\u00e4rer Ausdruck f\u00fcr die Auswahl von Mails zu diesem Master:") && shown.endsWith("<br><b><code>Rechnung \\d+</code></b></html>"));
			// a pattern that does not compile is shown in red
			shown = dialog(p, "Rechnung [");
			assertTrue(shown, shown.endsWith("<br><b color=\"#ff0000\"><code>Rechnung [</code></b></html>"));
		}
	}

	@Test
	public void regexCheckPrintsItsResult() {
		assertEquals("true\n", ContexTestServers.out(() -> ICatPreparation.main(new String[0])));
	}
}
