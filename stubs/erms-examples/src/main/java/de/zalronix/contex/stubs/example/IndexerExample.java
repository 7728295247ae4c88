/*
 * Example: does the ERMS host's and the Contex servers' part for the plug-in's indexer, clean-up
 * and training texts on the ERMS sample database (stubs/erms-db), with the stand-ins of
 * stubs/erms-host and stubs/contex-servers. Run from the repository root with
 * -Dityx.conf=stubs/erms-examples/conf -Dmediatrix.config=stubs/erms-examples/conf (see README).
 */
package de.zalronix.contex.stubs.example;

import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.interfaces.icat.TextItem;
import de.zalronix.contex.interfaces.management.IManagedServer;
import de.zalronix.contex.service.managed.ManagedServerClient;
import de.zalronix.contex.stubs.server.Crawler;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;
import de.zalronix.contex.stubs.server.Trainer;
import de.zalronix.mediatrix.contex.icat.ICatPreparation;
import de.zalronix.mediatrix.contex.idig.ErpsDocModifier;
import de.zalronix.mediatrix.contex.idig.ErpsIndexer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IndexerExample {

	public static void main(String[] args) throws Exception {
		SimpleDateFormat time = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		// the ERMS host's database with its sample rows, and the Contex manager server exported on
		// loopback, here on a Contex database with its sample rows
		ErmsHost host = new ErmsHost();
		ManagerServer server = host.manager;
		server.runScript("/de/zalronix/contex/stubs/server/contex-data.sql");

		// the host's part: the master of project "Support" gets its crawl and its preparation
		IManagedServer manager = new ManagedServerClient();
		long master = manager.getIdForMasterName("Support");
		manager.createIDigNamespace(master, ErmsHost.NAMESPACE);
		long ns = manager.getIdForIDigNamespaceName(master, ErmsHost.NAMESPACE);
		long subcat = 0;
		for (Contex_subcat s : manager.getSubcatList(master)) {
			if (s.getName().equals("MX-ICat")) {
				subcat = s.getId();
			}
		}
		manager.setBeanPreparationFor(master, subcat, ICatPreparation.class.getName());
		manager.deleteAllBeanCrawls(master, ns);
		manager.createBeanCrawl(master, ns, ErpsIndexer.class.getName());
		manager.changeDocumentModifierForCrawler(master, ns, ErpsDocModifier.class.getName());

		// the crawler's part: ErpsIndexer collects, ErpsDocModifier cleans up and schedules
		Crawler crawler = new Crawler(server, IDigIndex.getInstance());
		crawler.crawl(master, ns);
		Map<String, IDig_document> docs = new TreeMap<String, IDig_document>();
		for (IDigIndex.Entry e : IDigIndex.getInstance().getEntries(master, ns)) {
			docs.put(e.document.getUri(), e.document);
		}
		System.out.println("Crawl 1 of master " + master + " (Support), namespace " + ns + ": the indexer committed "
				+ crawler.committed.size() + " documents:");
		for (String uri : crawler.committed) {
			IDig_document d = docs.get(uri);
			System.out.println("  " + uri + "  [" + d.getKeywords().trim() + "]  " + d.getTitle());
		}
		System.out.println("The clean-up removed " + crawler.removed);

		// the host deletes answer 1 and question 3; the next crawl cleans them up
		try (Connection con = host.connect()) {
			for (String table : new String[] { "antwort", "frage" }) {
				PreparedStatement ps = con.prepareStatement("UPDATE " + table + " SET geloeschtam = ? WHERE id = ?");
				ps.setLong(1, System.currentTimeMillis());
				ps.setInt(2, table.equals("antwort") ? 1 : 3);
				ps.executeUpdate();
			}
		}
		crawler.crawl(master, ns);
		System.out.println("Crawl 2, after answer 1 and question 3 were deleted: the indexer committed " + crawler.committed
				+ ", the clean-up removed " + crawler.removed);
		System.out.println("The manager holds the next crawl at " + time.format(new Date(server.getCrawlStart(master, 0))));

		// the trainer's part: the preparation hands the subprojects and their texts
		System.out.println("Training texts of master " + master + ", subcat " + subcat + " (" + ICatPreparation.class.getSimpleName() + "):");
		for (Map.Entry<String, List<TextItem>> e : new Trainer(server).prepare(master, subcat).entrySet()) {
			System.out.println("  " + e.getKey() + ": " + e.getValue().size() + " texts");
		}

		System.exit(0);
	}
}
