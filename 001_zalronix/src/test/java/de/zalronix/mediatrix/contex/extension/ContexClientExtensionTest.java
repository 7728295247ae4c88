/*
 * Checks how the client extension plugs into the host's GUI and its rule hooks, with the host's
 * client API cleared and stubbed before each test. The stub for getAssignedContexSearches returns
 * whatever the masters field holds at call time, so the window test can set masters to null to
 * simulate having no assigned searches. That test runs its non-graphical checks first and is then
 * skipped by assumption on a headless JVM. The rule test gives project 1 a working rule, projects
 * 3 and 4 unusable ones and project 2 none, and expects every hook to fall back for the last
 * three.
 */
package de.zalronix.mediatrix.contex.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import de.zalronix.base.client.UserProfile;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.client.dialog.MainMenu;
import de.zalronix.mediatrix.client.dialog.MediaTrixShortCutPanel;
import de.zalronix.mediatrix.client.dialog.StandAloneFrame;
import de.zalronix.mediatrix.client.util.Repository;
import de.zalronix.mediatrix.contex.SearchContexAction;
import de.zalronix.mediatrix.contex.gui.ContexClientRule;
import de.zalronix.mediatrix.contex.gui.SearchContex;
import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.rule.Rule;
import de.zalronix.mediatrix.modules.businessrules.tools.RuleHelper;
import de.zalronix.mediatrix.modules.chat.FastAccessBar;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.Before;
import org.junit.Test;

/** The client extension's menu item, shortcut button, search window and rule hooks. */
public class ContexClientExtensionTest {

    /**
     * Key under which putRule stores each project's rule in the rule test.
     */
    static final String RULE = RuleHelper.getLongName(ContexSearch.class);
    List<ContexMaster> masters;

    @Before
    public void host() {
        API.getClientAPI().clear();
        ContexMaster m = new ContexMaster();
        m.setName("Support");
        masters = Arrays.asList(m);
        // The lambda reads the field when it is called, not when it is registered, so the later
        // masters = null reaches the host call.
        API.getClientAPI().register("getAssignedContexSearches", "getAssignedContexSearches", (id, op) -> masters);
    }

    @Test
    public void actionsAreAddedAndOpenTheSearchWindowWithItsBounds() throws Exception {
        MainMenu menu = new MainMenu();
        MediaTrixShortCutPanel shortcut = new MediaTrixShortCutPanel();
        // Adds one item to the search menu and one button to the shortcut panel, and both share a
        // single Action, as the assertSame below checks.
        new ContexClientExtension().setupActions(menu, new FastAccessBar(), shortcut);
        JMenuItem item = menu.getSearchMenu().getItem(0);
        assertEquals("Contex-Suche", item.getText());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), item.getAccelerator());
        assertTrue(item.isEnabled());
        assertEquals(1, shortcut.getComponentCount());
        assertSame(item.getAction(), ((JButton) shortcut.getComponent(0)).getAction());
        // A newly built SearchContexAction stays disabled because the test has no licence for the
        // module, unlike the menu item checked above.
        assertFalse("no licence for the module: the licensed action stays off", new SearchContexAction().isEnabled());

        // Everything below opens frames, so on a headless JVM the test is reported as skipped
        // after the checks above have run.
        assumeFalse("needs a display (CI runs Xvfb)", GraphicsEnvironment.isHeadless());
        // The stored x of -50 lies off screen; it is expected back as 0 when applied below.
        UserProfile.getUserProfile().setLocation("ContExSearchPanel", new Point(-50, 20));
        UserProfile.getUserProfile().setSize("ContExSearchPanel", new Dimension(300, 200));
        int before = StandAloneFrame.getFrames().size();
        item.getAction().actionPerformed(new ActionEvent(item, 0, "ContexSearch"));
        JFrame frame = (JFrame) Repository.getObject("ContExSuche");
        assertEquals(before + 1, StandAloneFrame.getFrames().size());
        assertEquals("Contex-Suche", frame.getTitle());
        assertTrue(frame.getContentPane().getComponent(0) instanceof SearchContex);
        // the bounds from the profile, on a frame not shown yet: without a window manager the X server may
        // move a shown frame back to where it was first mapped
        JFrame hidden = new JFrame();
        // Applies the profile's bounds to a frame that has never been shown: x -50 becomes 0, y 20
        // stays, and the stored 300 by 200 comes back as 800 by 600.
        SearchContex.initLocationAndSize(hidden);
        assertEquals(new Point(0, 20), hidden.getLocation());
        assertEquals(new Dimension(800, 600), hidden.getSize());
        // the X server may still report the first placement: place it until it stays
        for (int i = 0; i < 30 && !frame.getLocation().equals(new Point(30, 40)); i++) {
            frame.setBounds(30, 40, 700, 500);
            Thread.sleep(100);
        }
        // Sending WINDOW_CLOSING runs the frame's close handling, after which the profile holds
        // 30, 40 and 700 by 500.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertEquals(new Point(30, 40), UserProfile.getUserProfile().getLocation("ContExSearchPanel"));
        assertEquals(new Dimension(700, 500), UserProfile.getUserProfile().getSize("ContExSearchPanel"));
        frame.dispose();

        masters = null;
        // With masters null the host call returns null, so no new frame is registered under
        // ContExSuche and the disposed one is still found.
        item.getAction().actionPerformed(new ActionEvent(item, 0, "ContexSearch"));
        assertSame("no searches: no window", frame, Repository.getObject("ContExSuche"));
    }

    @Test
    public void ruleHooksGoToTheProjectsContexSearchRuleOrFallBack() {
        // Project 1 gets a working ContexClientRule, project 3 a class that is not a rule, and
        // project 4 a class name that does not load; project 2 gets nothing.
        API.getClientAPI().putRule(1, RULE, new Rule(ContexClientRule.class.getName()));
        API.getClientAPI().putRule(3, RULE, new Rule(Object.class.getName()));
        API.getClientAPI().putRule(4, RULE, new Rule("no.such.Rule"));
        ContexSearchResult r = new ContexSearchResult("erps://kunde/1/index.txt", "t", "s", null, 1);
        ContexSearchRequest req = new ContexSearchRequest();
        // Two entries of the same result. The project 1 rule trims the list to one, and the
        // fallback projects must leave it at one.
        List<ContexSearchResult> hits = new ArrayList<>(Arrays.asList(r, r));
        JLabel icon = new JLabel();

        // The panel name is built from the result's URI, which shows that the hook reached the
        // rule with its arguments.
        assertEquals("custom erps://kunde/1/index.txt", ContexClientExtension.getCustomPanel(1, r).getName());
        assertEquals("left Becker", ContexClientExtension.getLeftResultPanel(1, new Customer(1, "Becker"), r, r).getName());
        assertTrue(ContexClientExtension.elementClicked(1, r, null));
        assertNull(ContexClientExtension.modifySearchOptions(1, req, null));
        ContexClientExtension.customRenderer(1, r, null, icon, null, null);
        assertEquals("by rule", icon.getToolTipText());
        ContexClientExtension.updateSearchResultList(1, hits);
        assertEquals(1, hits.size());
        ContexClientRule.POPUPS.clear();
        // POPUPS records each URI the rule is asked to show; it is cleared first so that only this
        // call counts.
        ContexClientExtension.showPopup(1, r, null);
        assertEquals(Arrays.asList(r.getUri()), ContexClientRule.POPUPS);

        // For each fallback case the hooks return null or true, and the checks after the loop show
        // they neither trim the list nor record a popup.
        for (int project : new int[] { 2, 3, 4 }) {
            assertNull(ContexClientExtension.getCustomPanel(project, r));
            assertNull(ContexClientExtension.getLeftResultPanel(project, null, r, r));
            assertTrue(ContexClientExtension.elementClicked(project, r, null));
            assertNull(ContexClientExtension.modifySearchOptions(project, req, null));
            ContexClientExtension.updateSearchResultList(project, hits);
            ContexClientExtension.showPopup(project, r, null);
        }
        assertEquals(1, hits.size());
        assertEquals(1, ContexClientRule.POPUPS.size());
        // getBRules must list exactly ContexSearch, the rule type these hooks look up per project.
        assertEquals(Arrays.asList(ContexSearch.class), new ContexClientExtension().getBRules());
    }
}
