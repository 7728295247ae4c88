/*
 * Exercises the server extension against the ERMS sample database, the manager server and the
 * in-memory index. All three are set up once per class through ContexTestServers and shared
 * through the static manager and connection. NAME_ASCENDING runs the tests in the order of their
 * letter prefixes, and each builds on the state left by the earlier ones: a adds the master
 * Service, c renames Support to Helpdesk and adds Neu, d indexes under Helpdesk, and e expects the
 * master list that c left. Running one of the later tests on its own therefore does not reproduce
 * the state it expects.
 */
package de.zalronix.mediatrix.contex.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.zalronix.base.BaseServlet;
import de.zalronix.base.Global;
import de.zalronix.base.dbpooling.DBConnectionPoolFactory;
import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.erms.db.ErmsTestDatabase;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.contex.ContexTestServers;
import de.zalronix.mediatrix.contex.idig.ErpsDocModifier;
import de.zalronix.mediatrix.contex.idig.ErpsIndexer;
import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Project;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.data.TextObject;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The server extension with the ERMS sample database and the manager and index stand-ins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContexExtensionTest {

    static ManagerServer manager;
    static Connection con;
    /**
     * JUnit builds a new instance per test, so this extension is fresh each time, but its static
     * registered flag carries over between tests.
     */
    final ContexExtension ext = new ContexExtension();

    @BeforeClass
    public static void servers() throws Exception {
        manager = ContexTestServers.init();
        ContexTestServers.export();
        // Points the host configuration at the temp folder holding the mediatrix.properties that
        // ErmsTestDatabase wrote and recorded in erms.erpspath.
        Global.changePathToConfig(CXProperties.getProperty("erms.erpspath"));
        // Turns text object suggestions on; test d switches them off briefly and back on.
        Global.getConfig().setProperty("contex.textobject.suggest", "1");
        // One pooled connection serves all SQL and extension calls and is closed after the class.
        con = DBConnectionPoolFactory.getPool().getCon();
    }

    @AfterClass
    public static void stop() throws Exception {
        con.close();
    }

    static void sql(String sql) throws Exception {
        try (Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    static List<Integer> toIndex(String table) throws Exception {
        List<Integer> out = new ArrayList<>();
        // Rows with indexed 0 are the ones marked for indexing, and ordering by id makes the list
        // comparable to a fixed expectation.
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM " + table + " WHERE indexed = 0 ORDER BY id")) {
            while (rs.next()) {
                out.add(rs.getInt(1));
            }
        }
        return out;
    }

    static List<String> masters() throws Exception {
        List<String> out = new ArrayList<>();
        for (Contex_master m : manager.getMasterList()) {
            out.add(m.getName());
        }
        // Sorting makes the comparison independent of the order in which the manager returns
        // masters.
        Collections.sort(out);
        return out;
    }

    void register(boolean cloud) throws Exception {
        // CLOUD_MODE is a static flag; finally resets it so a failure cannot leave later
        // registrations in cloud mode.
        BaseServlet.CLOUD_MODE = cloud;
        try {
            ext.register(con);
        } finally {
            BaseServlet.CLOUD_MODE = false;
        }
    }

    @Test
    public void a_registerSetsUpAMasterPerProjectOncePerJvmAndNotInCloudMode() throws Exception {
        sql("INSERT INTO projekt (id, name) VALUES (3, 'Service')");
        // Registering in cloud mode creates no master for the new project Service, so only Sales
        // and Support exist.
        register(true);
        assertEquals(Arrays.asList("Sales", "Support"), masters());
        // Resets by reflection the static flag that makes register run once per JVM, so the next
        // call registers again.
        Field f = ContexExtension.class.getDeclaredField("registered");
        f.setAccessible(true);
        f.set(null, false);
        register(false);
        assertEquals(Arrays.asList("Sales", "Service", "Support"), masters());
        long m = manager.getIdForMasterName("Service");
        long ns = manager.getIdForIDigNamespaceName(m, "contexsearch");
        // The new master gets a namespace contexsearch that is crawled by ErpsIndexer, with
        // ErpsDocModifier as its document modifier.
        assertEquals(Arrays.asList(ErpsIndexer.class.getName()), manager.getBeanCrawls(m, ns));
        assertEquals(ErpsDocModifier.class.getName(), manager.getDocumentModifier(m, ns));
        Contex_subcat subcat = manager.getSubcatList(m).get(0);
        assertEquals("MX-ICat", subcat.getName());
        assertEquals("de.zalronix.mediatrix.contex.icat.PTMEPreparation", manager.getBeanPreparation(m, subcat.getId()));
        // The first crawl start lies more than 59 minutes ahead of the time of this check.
        assertTrue(manager.getCrawlStart(m, ns) > System.currentTimeMillis() + 59 * 60000);

        sql("INSERT INTO projekt (id, name) VALUES (4, 'Later')");
        // With the flag now set, registering again ignores the new project Later.
        register(false);
        assertEquals("once per JVM", Arrays.asList("Sales", "Service", "Support"), masters());
        // Removes both extra ERMS projects; the master Service stays in the manager and shows up
        // in later tests.
        sql("DELETE FROM projekt WHERE id IN (3, 4)");
        assertEquals(Arrays.asList(ContexSearch.class), ext.getBRules());
    }

    @Test
    public void b_storeAndDeleteQueueTheRowsOrSetUpTheProject() throws Exception {
        // Gives every customer and case a non-zero stamp, so that only rows marked by the calls
        // below come back as 0.
        sql("UPDATE kunde SET indexed = 7");
        sql("UPDATE vorgang SET indexed = 7");
        ext.store(con, new Customer(5, "Fischer"), 1);
        ext.store(con, new Case(3, 1), 1);
        ext.delete(con, new Question(6, 4), 1, 0);
        ext.store(con, new Question(1, 98), 1);
        // Marking happens in the background: the loop polls up to 100 times every 100 ms until two
        // cases are marked, then waits another 300 ms for the remaining updates.
        for (int i = 0; i < 100 && toIndex("vorgang").size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(Arrays.asList(1, 2, 5), toIndex("kunde"));
        assertEquals(Arrays.asList(3, 4), toIndex("vorgang"));

        Project support = new Project(1, "Support");
        // load returns the very instance it was given, for a project as well as a customer.
        assertSame(support, ext.load(con, support));
        Customer c = new Customer(1, "Becker");
        assertSame(c, ext.load(con, c));

        Contex_subcat s = new Contex_subcat();
        s.setId(9);
        s.setName("Kategorien");
        support.setContexSubcats(Arrays.asList(s));
        // Storing the project saves its subcategory list, as the reload through the project API
        // shows.
        ext.store(con, support, 1);
        assertEquals("[Contex_subcat[9, Kategorien]]", ((Project) API.getServerAPI().getProjectAPI().load(con, 1)).getContexSubcats().toString());

        long m = manager.getIdForMasterName("Support");
        // The Support master's first subcategory has id 1 in the manager, not the 9 set on the
        // project.
        assertEquals(1, manager.getSubcatList(m).get(0).getId());
        // Deleting the project empties the master's subcategory list.
        ext.delete(con, support, 1, 0);
        assertEquals(Collections.emptyList(), manager.getSubcatList(m));
    }

    @Test
    public void c_aRenamedProjectRenamesItsMasterAndANewOneGetsOne() throws Exception {
        // The store runs while projekt row 1 still says Support. Only then is the row renamed, so
        // both sides read Helpdesk for the later tests.
        ext.store(con, new Project(1, "Helpdesk"), 1);
        sql("UPDATE projekt SET name = 'Helpdesk' WHERE id = 1");
        // Id 0 is a project not yet in the table; storing it creates the master Neu.
        ext.store(con, new Project(0, "Neu"), 1);
        assertEquals(Arrays.asList("Helpdesk", "Neu", "Sales", "Service"), masters());
        // The subcategory saved in test b is gone after the rename.
        assertEquals(Collections.emptyList(), ((Project) API.getServerAPI().getProjectAPI().load(con, 1)).getContexSubcats());
    }

    /**
     * Commits a document directly into the index under namespace 1 of the given master.
     */
    static void index(long master, String uri, String content, String keywords) {
        IDig_document d = new IDig_document();
        d.setUri(uri);
        d.setContent(content);
        d.setKeywords(keywords);
        IDigIndex.getInstance().commit(master, 1, d);
    }

    @Test
    public void d_textObjectsAreSuggestedFromTheQuestionsTextLinksByPriority() throws Exception {
        long m = manager.getIdForMasterName("Helpdesk");
        // Questions 1 and 2 share the tag ERMSTP11 and a finished status and list 502 and 501, and
        // 501 and 503. The fullindex entry, the answer and the other master's document list only
        // 999 and must not contribute.
        index(m, "erps://frage/1/index.txt", "Rechnung Betrag zu hoch", "mediatrixegarf ERMSTP11 status_erledigt TX[502/501]");
        index(m, "erps://frage/2/index.txt", "Rechnung", "mediatrixegarf ERMSTP11 status_erledigt TX[501//503]");
        index(m, "erps://frage/2/fullindex.txt", "Rechnung zu hoch Betrag falsch", "mediatrixegarf TX[999]");
        index(m, "erps://antwort/1/index.txt", "Rechnung Betrag zu hoch falsch", "mediatrixtorwtna TX[999]");
        index(m + 1, "erps://frage/5/index.txt", "Rechnung Betrag zu hoch", "mediatrixegarf TX[999]");
        // The part before the bar is read as the subproject number; the null cases below cover a
        // missing bar, a non-number and the unknown 77.
        String mail = "11|Die Rechnung ist zu hoch";
        // The better matching question 1 gives 502 and 501 first, and 501, which both questions
        // list, appears only once.
        List<TextObject> expected = Arrays.asList(new TextObject(502, "", ""), new TextObject(501, "", ""), new TextObject(503, "", ""));
        assertEquals(expected, ext.findTextbausteinForEmail(mail, con));
        // getTextObjectsForEmail returns the same list, so its third argument 7 does not change
        // the outcome here.
        assertEquals(expected, ext.getTextObjectsForEmail(con, mail, 7));
        assertNull("no subproject", ext.findTextbausteinForEmail("Die Rechnung", con));
        assertNull("subproject not a number", ext.findTextbausteinForEmail("x|Die Rechnung", con));
        assertNull("unknown subproject", ext.findTextbausteinForEmail("77|Die Rechnung", con));
        Global.getConfig().setProperty("contex.textobject.suggest", "0");
        // With the property at 0 the same mail gets null; the next line sets it back to 1 for
        // later use.
        assertNull("suggestions off", ext.findTextbausteinForEmail(mail, con));
        Global.getConfig().setProperty("contex.textobject.suggest", "1");
    }

    @Test
    public void e_aProjectIsNotSetUpWhileTheManagerIsUnreachable() throws Exception {
        // another tenant: no manager is published for it
        ExecutionContextHolder.get().setTenant("unreachable", "none");
        try {
            Project sales = new Project(2, "Vertrieb");
            sales.setContexSubcats(Arrays.asList(new Contex_subcat()));
            ext.store(con, sales, 1);
            ext.store(con, new Project(0, "Ohne"), 1);
        } finally {
            // Clears the tenant even on failure, so later code no longer runs as the unreachable
            // tenant.
            ExecutionContextHolder.clear();
        }
        // The subcategory given with Vertrieb was not stored for project 2.
        assertEquals(Collections.emptyList(), ((Project) API.getServerAPI().getProjectAPI().load(con, 2)).getContexSubcats());
        // No master named Vertrieb or Ohne was created, and Sales kept its name.
        assertEquals(Arrays.asList("Helpdesk", "Neu", "Sales", "Service"), masters());
    }
}
