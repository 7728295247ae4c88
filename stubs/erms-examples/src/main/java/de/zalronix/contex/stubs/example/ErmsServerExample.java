/*
 * Example: the ERMS host's server side for the plug-in's server extension (ContexExtension), with
 * the ERMS sample database and the Contex manager and index stand-ins. It registers the
 * extension, crawls, stores and deletes objects and asks for text-object suggestions, printing
 * what happened. Run from the repository root with the conf dir of the examples (see README).
 */
package de.zalronix.contex.stubs.example;

import de.zalronix.base.Global;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.contex.extension.ContexExtension;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Project;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.modules.ptme.mediatrix.ITextObjectEngine;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

public class ErmsServerExample {

	public static void main(String[] args) throws Exception {
		ErmsHost host = new ErmsHost();
		ContexExtension extension = new ContexExtension();
		try (Connection con = host.connect()) {
			say("register: a master per project");
			extension.register(con);
			for (Contex_master m : host.manager.getMasterList()) {
				long ns = host.manager.getIdForIDigNamespaceName(m.getId(), ErmsHost.NAMESPACE);
				System.out.println("  master " + m.getId() + " " + m.getName() + ": namespace " + ErmsHost.NAMESPACE + " (" + ns + "), subcats "
						+ host.manager.getSubcatList(m.getId()) + ", preparation " + host.manager.getBeanPreparation(m.getId(), host.manager.getSubcatList(m.getId()).get(0).getId())
						+ ", crawls " + host.manager.getBeanCrawls(m.getId(), ns) + ", modifier " + host.manager.getDocumentModifier(m.getId(), ns)
						+ ", first crawl in " + (host.manager.getCrawlStart(m.getId(), ns) - System.currentTimeMillis() + 30000) / 60000 + " min");
			}

			say("crawl of each master (the crawler's part)");
			host.crawl();
			for (Contex_master m : host.manager.getMasterList()) {
				System.out.println("  master " + m.getName() + ": " + IDigIndex.getInstance().getEntries(m.getId(), 0).size() + " documents");
			}
			System.out.println("  to index now: customers " + host.toIndex("kunde") + ", cases " + host.toIndex("vorgang"));

			say("store: a project with its subcats, a customer, a case, a question");
			Project support = (Project) API.getServerAPI().getProjectAPI().load(con, 1);
			support.setContexSubcats(host.manager.getSubcatList(host.manager.getIdForMasterName(support.getName())));
			extension.store(con, support, 1);
			System.out.println("  project 1 keeps the subcats " + ((Project) API.getServerAPI().getProjectAPI().load(con, 1)).getContexSubcats());
			extension.store(con, new Customer(2, "Schulz"), 1);
			extension.store(con, new Case(3, 1), 1);
			extension.store(con, new Question(6, 4), 1);
			for (int i = 0; i < 100 && !(host.toIndex("kunde").containsAll(Arrays.asList(1, 2)) && host.toIndex("vorgang").containsAll(Arrays.asList(3, 4))); i++) {
				Thread.sleep(100);
			}
			System.out.println("  to index after the queue ran: customers " + host.toIndex("kunde") + ", cases " + host.toIndex("vorgang"));
			extension.store(con, new Project(1, "Helpdesk"), 1);
			try (Statement st = con.createStatement()) {
				st.executeUpdate("UPDATE projekt SET name = 'Helpdesk' WHERE id = 1");
			}
			System.out.println("  after storing project 1 as Helpdesk: masters " + host.manager.getMasterList());

			say("delete project 1");
			long master = host.manager.getIdForMasterName("Helpdesk");
			System.out.println("  subcats of its master before " + host.manager.getSubcatList(master));
			extension.delete(con, new Project(1, "Helpdesk"), 1, 0);
			System.out.println("  subcats of its master after  " + host.manager.getSubcatList(master));

			say("text objects for a mail to subproject 11");
			String mail = "11|Die Rechnung 4711 ist um 20 Euro zu hoch";
			List<?> suggested = ((ITextObjectEngine) extension).getTextObjectsForEmail(con, mail, 7);
			System.out.println("  suggested: " + suggested);
			Global.getConfig().setProperty("contex.textobject.suggest", "0");
			System.out.println("  with contex.textobject.suggest=0: " + extension.getTextObjectsForEmail(con, mail, 7));
		}
		System.exit(0);
	}

	static void say(String what) {
		System.out.println("== " + what);
	}
}
