/*
 * Drives SearchContex through its private Swing fields, read by reflection, against a client API
 * whose servercontex/searchcontex handler stores each request in SENT and answers with the static
 * answer list. Before each test host() resets the client, gives operator 7 the subprojects 11, 12
 * and 11 again plus a permission on 13, registers subprojects 11 to 14 under project 1 and sets up
 * master 100 with namespaces 5 and 6. The tests check the search type built from the form, how
 * ContexResultView renders each kind of hit, that options reach a newly built panel, and what a
 * double click opens or a rule vetoes.
 */
package de.zalronix.mediatrix.contex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.api.ClientAPI;
import de.zalronix.mediatrix.client.dialog.util.ExternalSearchFrame;
import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.Answer;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Operator;
import de.zalronix.mediatrix.data.Permission;
import de.zalronix.mediatrix.data.ProjectInfo;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.data.Subproject;
import de.zalronix.mediatrix.data.SubprojectInfo;
import de.zalronix.mediatrix.data.rule.Rule;
import de.zalronix.mediatrix.modules.businessrules.tools.RuleHelper;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The search window's request, results, double-click and profile (SearchContex, ContexResultView). */
public class SearchContexTest {

    /**
     * Static so the handler lambda from host() can append to it; host() empties it before each
     * test, so index 0 is the test's first request.
     */
    static final List<ContexSearchRequest> SENT = new ArrayList<>();
    /**
     * Read by the handler on every request, so a test changes the reply by reassigning it; null
     * makes the panel show Kein Ergebnis, and host() resets it to null.
     */
    static List<ContexSearchResult> answer;
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh master.
     */
    ContexMaster master = new ContexMaster();

    /** A ContexSearch rule: vetoes clicks, keeps the request, names customer hits. */
    public static class Veto extends ContexClientRule {
        /**
         * Returning false is what doubleClickOpensTheObjectOfTheHit reads as a veto: the frame
         * keeps the object it showed before.
         */
        @Override
        public boolean elementClicked(ContexSearchResult csr, MouseEvent event) {
            return false;
        }
    }

    /**
     * Looks the name up only among fields declared by the object's runtime class, so a field
     * inherited from a superclass throws NoSuchFieldException; the unchecked cast fails only where
     * the caller uses the value as the wrong type.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Before
    public void host() {
        ClientAPI client = API.getClientAPI();
        client.clear();
        SENT.clear();
        // Subproject 11 is listed twice, yet the expected search type names ERMSTP11 once; 13
        // appears here only in the permission and is named there too.
        client.setOperator(new Operator(7, Arrays.asList(new Subproject(11, 1), new Subproject(12, 1), new Subproject(11, 1)),
                Collections.singleton(new Permission("durchsuchenBearbeiten", true, 13))));
        client.put(1, new ProjectInfo(1, "Support"));
        // Subprojects 11 to 14 all belong to project 1; 14 is not among the operator's and is
        // missing from every expected search type.
        for (int id = 11; id <= 14; id++) {
            client.put(id, new SubprojectInfo(id, 1));
        }
        // Every search sends its request here: it is stored before the current answer is returned,
        // so SENT also counts searches that found nothing.
        client.register("servercontex", "searchcontex", (id, data) -> {
            SENT.add((ContexSearchRequest) data);
            return answer;
        });
        master.setId(100);
        master.setName("_PTME_1_Support");
        master.setProjectId(1);
        Map<Long, String> namespaces = new HashMap<>();
        namespaces.put(5L, "other");
        // The request is expected to carry 6, the id mapped to contexsearch; once the map is
        // cleared the request carries 0.
        namespaces.put(6L, "contexsearch");
        master.setNamespaces(namespaces);
        answer = null;
    }

    /**
     * postActionEvent fires the text field's action listeners as pressing Enter would, which
     * starts the search; the panel is returned so a test can build and search in one expression.
     */
    SearchContex search(SearchContex panel, String query, String status, String type) throws Exception {
        this.<JComboBox<?>>field(panel, "statusTypes").setSelectedItem(status);
        this.<JComboBox<?>>field(panel, "searchTypes").setSelectedItem(type);
        JTextField field = field(panel, "query");
        field.setText(query);
        field.postActionEvent();
        return panel;
    }

    @Test
    public void requestIsBuiltFromTheFormAndTheOperatorsSubprojects() throws Exception {
        SearchContex panel = new SearchContex(Arrays.asList(master));
        this.<JComboBox<?>>field(panel, "numResults").setSelectedItem("25");
        select(panel, "searchLinguistic", true);
        select(panel, "showPages", false);
        this.<JComboBox<?>>field(panel, "queryType").setSelectedItem("content");
        search(panel, "Rechnung zu hoch", "Erledigt", "mediatrixegarf");
        assertEquals(1, SENT.size());
        ContexSearchRequest r = SENT.get(0);
        // Compared character by character, so the leading and trailing blanks and the doubled
        // spaces before each || are part of the expected value.
        assertEquals("  +status_erledigt && +mediatrixegarf && (ERMSTP11  || ERMSTP13  || ERMSTP12  || ERMSTPALL) ", r.getSearchtype());
        assertEquals("Rechnung zu hoch", r.getQuery());
        assertEquals(25, r.getMaxresults());
        assertEquals(6, r.getNamespace());
        assertSame(master, r.getMaster());
        assertTrue(r.isLinguistic());
        assertFalse(r.isPages());
        assertEquals("content", r.getQuerytype());

        search(panel, "Drucker", "Alle", "");
        // With status Alle and no type, only the subproject group is left, without the blanks
        // around it.
        assertEquals("(ERMSTP11  || ERMSTP13  || ERMSTP12  || ERMSTPALL)", SENT.get(1).getSearchtype());
        search(panel, "   ", "Alle", "");
        // Three spaces count as blank: no request is sent and SENT stays at 2.
        assertEquals("a blank query is not sent", 2, SENT.size());

        // a ContexSearch rule whose modifySearchOptions answers null keeps the built request too
        API.getClientAPI().putRule(1, RuleHelper.getLongName(ContexSearch.class), new Rule(Veto.class.getName()));
        // Clearing the namespaces leaves no id for contexsearch, which the next request shows as
        // namespace 0.
        master.getNamespaces().clear();
        search(panel, "Drucker", "Wiedervorlage", "mediatrixesac");
        assertEquals("  +status_wiedervorlage && +mediatrixesac && (ERMSTP11  || ERMSTP13  || ERMSTP12  || ERMSTPALL) ", SENT.get(2).getSearchtype());
        assertEquals(0, SENT.get(2).getNamespace());
    }

    /**
     * Every hit has score 0.42, which the renderer shows as 42 on its progress bar.
     */
    static ContexSearchResult hit(String uri, String token) {
        return new ContexSearchResult(uri, "Titel " + uri, "Summe", token, 0.42);
    }

    @Test
    public void resultsAreRenderedPerKindAndNoResultIsSaid() throws Exception {
        API.getClientAPI().putRule(1, RuleHelper.getLongName(ContexSearch.class), new Rule(ContexClientRule.class.getName()));
        // Ten hits, the last with a null URI; the rule's updateSearchResultList drops that last
        // one, so the list model holds 9.
        answer = new ArrayList<>(Arrays.asList(
                hit("erps://frage/1/index.txt", "@TYP@&nbsp;@FRAGE@&nbsp;ID:&nbsp;1<br>@FROM@:&nbsp;anna<br>@PROJEKT@&nbsp;Support<br>@EMAILTYP@&nbsp;0"),
                hit("erps://frage/2/index.txt", "@EMAILTYP@&nbsp;7"), hit("erps://frage/3/index.txt", null),
                hit("erps://antwort/4/index.txt", "@EMAILTYP@&nbsp;0"), hit("erps://antwort/5/index.txt", "@EMAILTYP@&nbsp;7"),
                hit("erps://antwort/6/index.txt", "@EMAILTYP@&nbsp;"), hit("erps://vorgang/7/fullindex.txt", ""),
                hit("erps://vorgang/8/index.txt", ""), hit("erps://kunde/9/index.txt", ""), hit(null, "x")));
        SearchContex panel = search(new SearchContex(Arrays.asList(master)), "Rechnung", "Alle", "");
        JList<?> list = field(panel, "resultList");
        ContexResultView view = (ContexResultView) list.getCellRenderer();
        // Each row is rendered unselected and unfocused; the view is one shared component, so its
        // labels hold whatever the latest rendered row put there.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            view.getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
            if (i == 0) {
                String summary = this.<JLabel>field(view, "lObjectSummary").getText();
                // The placeholders become bold labels, and the expected text ends without the
                // @EMAILTYP@ entry of the token.
                assertTrue(summary, summary.endsWith("<b>Typ:</b>&nbsp;<b>Frage</b>&nbsp;ID:&nbsp;1<br><b>Von:</b>&nbsp;anna<br><b>Projekt:</b>&nbsp;Support<br></small></body></html>"));
                assertEquals(42, this.<JProgressBar>field(view, "lResults").getValue());
            }
        }
        assertEquals("the rule removed the last hit", 9, list.getModel().getSize());
        int customPanels = 0;
        for (Component c : view.getComponents()) {
            // String.valueOf turns a null name into the text null, which does not start with
            // custom, so unnamed children are not counted.
            customPanels += String.valueOf(c.getName()).startsWith("custom ") ? 1 : 0;
        }
        assertEquals("only the last row's custom panel", 1, customPanels);
        // One tooltip per row in list order: e-mail type 0 gives the Email form and 7 the Dokument
        // form, a question without token gives frage, an empty type gives Antwort, a fullindex
        // case gives the komplett form, and the customer row keeps the tooltip set by the rule.
        assertEquals(Arrays.asList("Frage-Email", "Frage-Dokument", "frage", "Antwort-Email", "Antwort-Dokument", "Antwort",
                "Vorgang (komplett)", "Vorgang", "by rule"), list.getClientProperty("ToolTipTexte"));
        // Rendered outside the list model, only to check that @FRAGEFULL@ becomes Frage
        // (komplett).
        view.getListCellRendererComponent(list, hit("erps://frage/1/fullindex.txt", "@TYP@&nbsp;@FRAGEFULL@&nbsp;ID:&nbsp;1<br>"), 0, false, false);
        assertTrue(this.<JLabel>field(view, "lObjectSummary").getText().contains("<b>Typ:</b>&nbsp;<b>Frage (komplett)</b>&nbsp;ID:&nbsp;1"));

        answer = null;
        // With answer null the model holds a single String instead of hits.
        search(panel, "nichts", "Alle", "");
        assertEquals(1, list.getModel().getSize());
        assertEquals("Kein Ergebnis", list.getModel().getElementAt(0));
    }

    @Test
    public void optionsAreKeptInTheProfile() throws Exception {
        // The second panel is built after the first one ran a search, and must start with every
        // option the first one had.
        SearchContex first = new SearchContex(Arrays.asList(master));
        select(first, "confToggle", true);
        select(first, "showPages", true);
        this.<JComboBox<?>>field(first, "numResults").setSelectedItem("100");
        this.<JComboBox<?>>field(first, "queryType").setSelectedItem("title");
        search(first, "x", "Neu", "mediatrixednuk");

        SearchContex second = new SearchContex(Arrays.asList(master));
        assertTrue(this.<AbstractButton>field(second, "confToggle").isSelected());
        assertTrue(this.<AbstractButton>field(second, "showPages").isSelected());
        assertEquals("100", this.<JComboBox<?>>field(second, "numResults").getSelectedItem());
        assertEquals("title", this.<JComboBox<?>>field(second, "queryType").getSelectedItem());
        assertEquals("Neu", this.<JComboBox<?>>field(second, "statusTypes").getSelectedItem());
        assertEquals("mediatrixednuk", this.<JComboBox<?>>field(second, "searchTypes").getSelectedItem());
        search(second, "y", "Neu", "mediatrixednuk");
        // The carried-over options reach the request: pages on and 100 results.
        assertTrue(SENT.get(1).isPages());
        assertEquals(100, SENT.get(1).getMaxresults());
        // Turns confToggle back off, so a panel built later does not start with it on.
        select(second, "confToggle", false);
    }

    /**
     * Clicks only when the state differs, so the button's listeners run as on a real click and an
     * already matching button is left alone.
     */
    static void select(SearchContex panel, String button, boolean selected) throws Exception {
        AbstractButton b = field(panel, button);
        if (b.isSelected() != selected) {
            b.doClick();
        }
    }

    @Test
    public void doubleClickOpensTheObjectOfTheHit() throws Exception {
        assumeFalse("needs a display (CI runs Xvfb)", GraphicsEnvironment.isHeadless());
        ClientAPI client = API.getClientAPI();
        // Registers one object of each kind the hits point to, under ids 1 to 4.
        client.put(1, new Customer(1, "Becker"));
        client.put(2, new Case(2, 1));
        client.put(3, new Question(3, 2));
        client.put(4, new Answer(4, 3));
        // Rows 0 to 3 point at the registered objects, row 4 at customer 99 which does not exist,
        // row 5 at a URI with the erps-extern scheme.
        answer = Arrays.asList(hit("erps://frage/3/index.txt", null), hit("erps://antwort/4/index.txt", null),
                hit("erps://vorgang/2/index.txt", null), hit("erps://kunde/1/index.txt", null),
                hit("erps://kunde/99/index.txt", null), hit("erps-extern://doc/9", null));
        SearchContex panel = search(new SearchContex(Arrays.asList(master)), "Becker", "Alle", "");
        JList<?> list = field(panel, "resultList");
        ExternalSearchFrame frame = ExternalSearchFrame.getInstance();
        // assertSame below requires the frame to show the same instance that these load calls
        // return.
        Object[] expected = { client.getQuestionAPI().load(3), client.getAnswerAPI().load(4), client.getCaseAPI().load(2),
                client.getCustomerAPI().load(1) };
        for (int i = 0; i < expected.length; i++) {
            doubleClick(panel, list, i);
            assertSame(expected[i], frame.getShownObject());
            // The frame title is Search result: followed by the query.
            assertEquals("Search result: Becker", frame.getTitle());
        }
        // Row 4 names a customer that was never registered; the frame is expected to keep the
        // object of row 3.
        doubleClick(panel, list, 4);
        assertSame("no customer: nothing opens", expected[3], frame.getShownObject());

        // System.err is swapped for a buffer to catch what the click on the erps-extern row
        // prints, and put back in finally even if the click throws.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            doubleClick(panel, list, 5);
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.toString(), buf.toString().contains("erps-extern://doc/9"));

        // The rule is registered after the panel exists; the next click still consults it, as the
        // assertion below needs.
        client.putRule(1, RuleHelper.getLongName(ContexSearch.class), new Rule(Veto.class.getName()));
        doubleClick(panel, list, 2);
        assertNotSame("the rule vetoed the click", expected[2], frame.getShownObject());
        frame.dispose();
    }

    /**
     * indexToLocation gives the cell's top-left corner and the +1 offsets put the point inside it;
     * click count 2 makes it a double click, and mouseClicked is called directly, not through the
     * event queue. index must be a row of the list, or indexToLocation returns null.
     */
    static void doubleClick(SearchContex panel, JList<?> list, int index) {
        Point p = list.indexToLocation(index);
        panel.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 1, p.y + 1, 2, false));
    }
}
