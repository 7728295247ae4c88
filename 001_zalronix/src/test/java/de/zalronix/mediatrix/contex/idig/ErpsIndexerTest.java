/*
 * Checks ErpsIndexer and TextObjectSuggestionIndexer on the ERMS sample rows that
 * ContexTestServers.init() loads. crawl() sets the contexsearch.indexcasesonly hour range in the
 * global config and runs a Crawler over a new namespace for the given source; inside the range the
 * changed cases of the project are expected in the index, outside it the customers to index with
 * all their cases. The other tests cover tag lines and the length limit of the full case text, a
 * refused case that leaves the others indexed, the suggestion indexer's single try and wait, and
 * the hour check printed by ErpsIndexer.main.
 */
package de.zalronix.mediatrix.contex.idig;

import static de.zalronix.mediatrix.contex.ContexTestServers.docs;
import static de.zalronix.mediatrix.contex.ContexTestServers.erms;
import static de.zalronix.mediatrix.contex.ContexTestServers.indexed;
import static de.zalronix.mediatrix.contex.ContexTestServers.namespace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zalronix.base.Global;
import de.zalronix.contex.data.idig.RawDocumentBag;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.exceptions.idig.IDigDataSourceException;
import de.zalronix.contex.impl.document.CDocumentContainer;
import de.zalronix.contex.impl.extag.TagMatchNode;
import de.zalronix.contex.interfaces.document.CDocument;
import de.zalronix.contex.interfaces.idig.IDigDataSourceListener;
import de.zalronix.contex.stubs.server.Crawler;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;
import de.zalronix.mediatrix.contex.ContexTestServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.DatatypeConverter;

import org.junit.BeforeClass;
import org.junit.Test;

/** Indexing and the hour check, through the crawler stand-in on the ERMS sample rows. */
public class ErpsIndexerTest {

	private static ManagerServer manager;

	@BeforeClass
	public static void servers() throws Exception {
		manager = ContexTestServers.init();
	}

	private static List<String> uris(String kind, Integer... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add("erps://" + kind + "/" + id + "/index.txt");
			if (!kind.equals("antwort")) {
				out.add("erps://" + kind + "/" + id + "/fullindex.txt");
			}
		}
		return out;
	}

	/**
	 * The hour setting stays in the global config after the call, so every crawl here sets its
	 * own; the returned map is keyed by document URI.
	 */
	private Map<String, IDig_document> crawl(long master, Class<?> source, String hours) throws Exception {
		Global.getConfig().setProperty("contexsearch.indexcasesonly", hours);
		long ns = namespace(master, source, null);
		new Crawler(manager, IDigIndex.getInstance()).crawl(master, ns);
		return docs(master, ns);
	}

	@Test
	public void collectIndexesChangedCasesInsideTheHoursAndWholeCustomersOutside() throws Exception {
		// inside the hours: the project's cases to index (1, 2, 4 and the deleted 5), each stamped
		Map<String, IDig_document> docs = crawl(100, ErpsIndexer.class, "0-23");
		TreeSet<String> expected = new TreeSet<String>(uris("antwort", 1));
		expected.addAll(uris("frage", 1, 2, 3, 6, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112));
		expected.addAll(uris("vorgang", 1, 2, 4, 5));
		assertEquals(expected, docs.keySet());
		IDig_document q1 = docs.get("erps://frage/1/index.txt");
		assertEquals("mediatrixegarf ERMSTP11 status_erledigt TX[501/502]", q1.getKeywords());
		assertEquals("mediatrixllufegarf ERMSTP11 TX[501/502]", docs.get("erps://frage/1/fullindex.txt").getKeywords());
		assertEquals("mediatrixtorwtna ERMSTP11", docs.get("erps://antwort/1/index.txt").getKeywords());
		assertEquals("mediatrixesac ERMSTPALL ", docs.get("erps://vorgang/1/index.txt").getKeywords());
		assertTrue(q1.getToken(), q1.getToken().startsWith("@TYP@&nbsp;@FRAGE@&nbsp;ID:&nbsp;1<br>@FROM@:&nbsp;anna.becker@example.org<br>"
				+ "@TO@:&nbsp;support@example.com<br>@TEILPROJEKT@:&nbsp;Billing<br>@INDEXED@&nbsp;"));
		assertEquals("Rechnung 4711 falsch", q1.getTitle());
		assertEquals(1700000000000L, q1.getCreated());
		// the question's text: its live attachment, its answer's subproject mark, its mail
		assertTrue(q1.getContent(), q1.getContent().contains("rechnung-4711.pdf") && !q1.getContent().contains("alt.pdf")
				&& q1.getContent().contains("Die Rechnung 4711 ist um 20 Euro zu hoch."));
		String answer = docs.get("erps://antwort/1/index.txt").getContent();
		assertTrue(answer, answer.contains("gutschrift.pdf") && answer.contains("Gutschrift erstellt") && !answer.contains("Entwurf"));
		String case1 = docs.get("erps://vorgang/1/fullindex.txt").getContent();
		assertTrue(case1, case1.contains("Betrag zu hoch") && case1.contains("Seit gestern bleibt das Papier im Drucker stecken."));
		for (int id : new int[] { 1, 2, 4, 5 }) {
			// Cases stamped in this run are expected above 5000; case 3, left out, keeps 5000 and
			// customer 1 keeps 0.
			assertTrue(indexed("vorgang", id) > 5000);
		}
		assertEquals(5000, indexed("vorgang", 3));
		assertEquals(0, indexed("kunde", 1));

		// outside: the customers to index (1, 5) with all their cases; spam question 5 left out
		docs = crawl(100, ErpsIndexer.class, "24-24");
		expected = new TreeSet<String>(uris("antwort", 1));
		expected.addAll(uris("frage", 1, 2, 3));
		expected.addAll(uris("vorgang", 1, 2, 3));
		expected.addAll(uris("kunde", 1, 5));
		assertEquals(expected, docs.keySet());
		IDig_document anna = docs.get("erps://kunde/1/index.txt");
		assertEquals("Frau Anna Becker <anna.becker@example.org>", anna.getTitle());
		assertEquals("mediatrixednuk ERMSTPALL ", anna.getKeywords());
		assertTrue(anna.getToken(), anna.getToken().startsWith("@TYP@&nbsp;@KUNDE@&nbsp;ID:&nbsp;1<br>@PROJEKT@&nbsp;Support<br>@ANZVORGAENGE@&nbsp;3<br>"));
		// Customer 5 has no cases, which the token shows as a count of 0.
		assertTrue(docs.get("erps://kunde/5/index.txt").getToken().contains("@ANZVORGAENGE@&nbsp;0<br>"));
		String annaFull = docs.get("erps://kunde/1/fullindex.txt").getContent();
		assertTrue(annaFull, annaFull.contains("Hauptstr. 1") && annaFull.contains("Die Bestellung 815 ist noch nicht da.")
				&& annaFull.contains("mediatrixllufednuk") && !annaFull.contains("mediatrixednuk"));
		assertTrue(indexed("kunde", 1) > 0 && indexed("kunde", 5) > 0);
	}

	/**
	 * Java-serializes the object and hex-encodes the bytes, so it can be written into an SQL
	 * X'...' literal below.
	 */
	private static String hex(Object content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(content);
		}
		return DatatypeConverter.printHexBinary(bytes.toByteArray());
	}

	@Test
	public void questionTextsCarryVisibleTagsAndTheFullCaseTextStopsAtItsLimit() throws Exception {
		CDocumentContainer<CDocument> container = new CDocumentContainer<CDocument>();
		// The tag whose last argument is false is expected to be left out of the question's text,
		// the other one to appear as an XX-Tagmatch line.
		container.getTags().add(new TagMatchNode("kdnr", "Kundennummer", "K-2001", true));
		container.getTags().add(new TagMatchNode("intern", "Intern", "geheim", false));
		TagMatchNode root = new TagMatchNode("root", null, null, true);
		// This child has an empty label, and its line is expected to use its name vertrag instead.
		root.getChildren().add(new TagMatchNode("vertrag", "", "V-7", true));
		// Each body is longer than 60000 characters, so after the first question the full case
		// text is already past 59999.
		char[] filler = new char[60000];
		Arrays.fill(filler, 'x');
		erms("INSERT INTO vorgang (id, kundenid, titel) VALUES (60, 4, 'Gross')",
				"INSERT INTO email (id, betreff, body, emaildatum) VALUES (900, 'eins', 'erste " + new String(filler) + "', 1),"
						+ " (901, 'zwei', 'zweite " + new String(filler) + "', 2)",
				"INSERT INTO frage (id, vorgangid, teilprojektid, emailid, status) VALUES (900, 60, 21, 900, 'neu'), (901, 60, 21, 901, 'neu')",
				"INSERT INTO metainformation (id, emailid, typ, binarycontent) VALUES (900, 901, 'DocumentContainer', X'"
						+ DatatypeConverter.printHexBinary(container.serialize()) + "'), (901, 901, 'tagmatch', X'" + hex(root) + "')");
		Map<String, IDig_document> docs = crawl(200, ErpsIndexer.class, "0-23");
		String q = docs.get("erps://frage/901/index.txt").getContent();
		assertTrue(q, q.contains("XX-Tagmatch: Kundennummer=K-2001\n") && q.contains("XX-Tagmatch: vertrag=V-7\n") && !q.contains("geheim"));
		// the full case text takes the first question only: it is past 59999 characters then
		String full = docs.get("erps://vorgang/60/fullindex.txt").getContent();
		// != on the two booleans is an exclusive or: exactly one of the two bodies must be in the
		// full text.
		assertTrue(full.contains("erste ") != full.contains("zweite "));
		String brief = docs.get("erps://vorgang/60/index.txt").getContent();
		assertTrue(brief, brief.contains("eins") && brief.contains("zwei"));
	}

	/** An index that refuses the documents whose URI holds the given part and keeps the others' URIs. */
	private static IDigDataSourceListener refusing(final String part, final List<String> refused, final List<String> kept) {
		return new IDigDataSourceListener() {
			// Throws before a document is built, so a refused URI never reaches commitDocument;
			// other URIs get a document holding only the URI.
			public IDig_document analyzeData(RawDocumentBag bag) throws IDigDataSourceException {
				if (bag.getUri().contains(part)) {
					refused.add(bag.getUri());
					throw new IDigDataSourceException("refused " + bag.getUri());
				}
				IDig_document d = new IDig_document();
				d.setUri(bag.getUri());
				return d;
			}

			public void commitDocument(IDig_document document) {
				kept.add(document.getUri());
			}
		};
	}

	@Test
	public void aCaseThatCannotBeIndexedLeavesTheOtherCasesIndexed() throws Exception {
		erms("INSERT INTO vorgang (id, kundenid, titel) VALUES (58, 4, 'Eins'), (59, 4, 'Zwei')",
				"INSERT INTO email (id, betreff, body, emaildatum) VALUES (580, 'eins', 'a', 1), (590, 'zwei', 'b', 2)",
				"INSERT INTO frage (id, vorgangid, teilprojektid, emailid, status) VALUES (580, 58, 21, 580, 'neu'), (590, 59, 21, 590, 'neu')");
		Global.getConfig().setProperty("contexsearch.indexcasesonly", "0-23");
		List<String> kept = new ArrayList<String>();
		ErpsIndexer indexer = new ErpsIndexer();
		indexer.setIDigBeanSurounding(() -> 200);
		// /580/ matches only question 580's URIs; case 58 holds it and is expected to stay
		// unstamped, while case 59 is indexed and stamped.
		indexer.collect(refusing("/580/", new ArrayList<String>(), kept));
		assertTrue(kept.toString(), kept.contains("erps://vorgang/59/index.txt"));
		assertEquals(0, indexed("vorgang", 58));
		assertTrue(indexed("vorgang", 59) > 0);
	}

	@Test
	public void textObjectSuggestionIndexerIndexesTheCustomersToIndex() throws Exception {
		// an index that refuses the customer: it is tried once and not stamped, then the collect waits
		final List<String> refused = new CopyOnWriteArrayList<String>();
		final TextObjectSuggestionIndexer failing = new TextObjectSuggestionIndexer();
		failing.setIDigBeanSurounding(() -> 200);
		Thread collect = new Thread(() -> {
			try {
				failing.collect(refusing("/kunde/", refused, new ArrayList<String>()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		collect.start();
		// Waits up to 10 s for the first refusal, then 1 s more so that a second try would show up
		// in refused.
		for (int i = 0; i < 100 && refused.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		// The collect is interrupted out of its wait and joined for at most 10 s.
		collect.interrupt();
		collect.join(10000);
		assertEquals("tried once", 1, refused.size());
		assertEquals("erps://kunde/4/index.txt", refused.get(0));
		// The refused customer must not be stamped, so the crawl below still finds it to index.
		assertEquals(0, indexed("kunde", 4));

		final long ns = namespace(200, TextObjectSuggestionIndexer.class, null);
		Thread crawl = new Thread(() -> {
			try {
				new Crawler(manager, IDigIndex.getInstance()).crawl(200, ns);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		crawl.start();
		// once nothing is left to index it waits 30 s for more: cut that short
		for (int i = 0; i < 300 && indexed("kunde", 4) == 0; i++) {
			Thread.sleep(100);
		}
		crawl.interrupt();
		crawl.join(10000);
		Map<String, IDig_document> docs = docs(200, ns);
		// Only customer 4's two documents are in the namespace.
		assertEquals(new TreeSet<String>(uris("kunde", 4)), docs.keySet());
		assertEquals("Frau Dora Engel <dora.engel@example.org>", docs.get("erps://kunde/4/index.txt").getTitle());
		assertTrue(indexed("kunde", 4) > 0);
	}

	/**
	 * Writes the hour setting into mediatrix.properties in a fresh temp directory, runs
	 * ErpsIndexer.main with -config pointing there and returns what ContexTestServers.out
	 * captured.
	 */
	private static String check(String hours) throws Exception {
		File dir = Files.createTempDirectory("conf").toFile();
		try (FileWriter w = new FileWriter(new File(dir, "mediatrix.properties"))) {
			w.write("contexsearch.indexcasesonly=" + hours + "\n");
		}
		return ContexTestServers.out(() -> ErpsIndexer.main(new String[] { "-config", dir.getPath() }));
	}

	@Test
	public void hourCheckPrintsEachHourOfAPlainAndAWrappingRange() throws Exception {
		String plain = check("5-21");
		// 5-21 is a plain range: hours 0 to 4 and 22 to 23 print false, 5 to 21 true, both ends
		// included.
		assertTrue(plain, plain.startsWith("collectCasesOnly: 0 -> false\n"));
		assertTrue(plain, plain.contains("collectCasesOnly: 4 -> false\ncollectCasesOnly: 5 -> true\n")
				&& plain.contains("collectCasesOnly: 21 -> true\ncollectCasesOnly: 22 -> false\n"));
		// 22-4 wraps past midnight: 22, 23 and 0 to 4 print true, 5 to 21 false.
		String wrapping = check("22-4");
		assertTrue(wrapping, wrapping.contains("collectCasesOnly: 4 -> true\ncollectCasesOnly: 5 -> false\n")
				&& wrapping.endsWith("collectCasesOnly: 21 -> false\ncollectCasesOnly: 22 -> true\ncollectCasesOnly: 23 -> true\n"));
		// One line per hour, 0 to 23.
		assertEquals(24, wrapping.split("\n").length);
	}
}
