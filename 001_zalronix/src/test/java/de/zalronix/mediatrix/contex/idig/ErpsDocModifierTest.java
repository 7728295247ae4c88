/*
 * Runs ErpsDocModifier through a Crawler over master 100. The first test fills the index with 15
 * documents, crawls, and expects only the documents of rows that still exist to stay, the others'
 * rows stamped with the crawl time and the next crawl about 15 minutes on; the second checks how
 * erpsindexer.restart sets that delay.
 */
package de.zalronix.mediatrix.contex.idig;

import static de.zalronix.mediatrix.contex.ContexTestServers.docs;
import static de.zalronix.mediatrix.contex.ContexTestServers.erms;
import static de.zalronix.mediatrix.contex.ContexTestServers.indexed;
import static de.zalronix.mediatrix.contex.ContexTestServers.namespace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.stubs.server.Crawler;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;
import de.zalronix.mediatrix.contex.ContexTestServers;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The clean-up after a crawl, through the crawler stand-in, and the next crawl's time. */
public class ErpsDocModifierTest {

	/**
	 * One minute in milliseconds, 60000.
	 */
	private static final long MINUTE = 60 * 1000;

	private static ManagerServer manager;

	@BeforeClass
	public static void servers() throws Exception {
		manager = ContexTestServers.init();
	}

	@Test
	public void closeRemovesDeletedRowsFromTheIndexAndClosedSchedulesTheNextCrawl() throws Exception {
		ContexTestServers.export();
		// case 8 is not deleted, but its only question is
		erms("INSERT INTO vorgang (id, kundenid, titel) VALUES (8, 2, 'Leer')",
				"INSERT INTO email (id, betreff) VALUES (800, 'weg')",
				"INSERT INTO frage (id, vorgangid, teilprojektid, emailid, status, geloeschtam) VALUES (800, 8, 11, 800, 'neu', 3000)");
		long ns = namespace(100, null, ErpsDocModifier.class);
		String[] inIndex = { "antwort/1/index", "antwort/2/index", "frage/1/index", "frage/4/index", "frage/4/fullindex",
				"vorgang/1/index", "vorgang/1/fullindex", "vorgang/5/index", "vorgang/5/fullindex", "vorgang/8/index",
				"vorgang/8/fullindex", "kunde/1/index", "kunde/1/fullindex", "kunde/3/index", "kunde/3/fullindex" };
		for (String uri : inIndex) {
			IDig_document d = new IDig_document();
			d.setUri("erps://" + uri + ".txt");
			IDigIndex.getInstance().commit(100, ns, d);
		}
		// before and after bracket the crawl, so every time check allows for however long it took.
		long before = System.currentTimeMillis();
		new Crawler(manager, IDigIndex.getInstance()).crawl(100, ns);
		long after = System.currentTimeMillis();

		// Six of the 15 documents stay, those of answer 1, question 1, case 1 and customer 1.
		assertEquals(new TreeSet<String>(Arrays.asList("erps://antwort/1/index.txt", "erps://frage/1/index.txt", "erps://kunde/1/fullindex.txt",
				"erps://kunde/1/index.txt", "erps://vorgang/1/fullindex.txt", "erps://vorgang/1/index.txt")), docs(100, ns).keySet());
		assertTrue(indexed("antwort", 2) >= before && indexed("frage", 4) >= before && indexed("frage", 800) >= before);
		assertTrue(indexed("vorgang", 5) >= before && indexed("vorgang", 8) >= before && indexed("kunde", 3) >= before);
		// a case that stays is stamped as well; rows removed before stay as they are
		assertTrue(indexed("vorgang", 1) >= before);
		// Earlier stamps keep their old values, 4000, 2500 and 1000.
		assertEquals(4000, indexed("antwort", 3));
		assertEquals(2500, indexed("frage", 7));
		assertEquals(1000, indexed("kunde", 2));

		long next = manager.getCrawlStart(100, 0);
		// The next start must lie 15 minutes after the crawl, between before + 900000 ms and after
		// + 900000 ms.
		assertTrue(next >= before + 15 * MINUTE && next <= after + 15 * MINUTE);
	}

	@Test
	public void restartTimeComesFromTheSettingOrFallsBackTo15Minutes() {
		// Setting and expected minutes: a positive number is used as it is; 0, a negative number
		// and text fall back to 15.
		String[][] cases = { { "5", "5" }, { "0", "15" }, { "-3", "15" }, { "soon", "15" } };
		for (String[] c : cases) {
			CXProperties.setProperty("erpsindexer.restart", c[0]);
			long before = System.currentTimeMillis();
			long time = new ErpsDocModifier().getRestartTime();
			long minutes = Long.parseLong(c[1]);
			// time must fall between the call's start plus the minutes and the moment after it,
			// e.g. for 5 at least before + 300000 ms.
			assertTrue(c[0], time >= before + minutes * MINUTE && time <= System.currentTimeMillis() + minutes * MINUTE);
		}
		CXProperties.getProperties().remove("erpsindexer.restart");
	}
}
