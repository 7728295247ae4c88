/*
 * Client extension (prefix ctx_) that adds Contex search to the mediatrix client. It puts one
 * SearchAction on the shortcut panel and in the search menu, and reports ContexSearch as its only
 * business rule class. Its static hooks load the project's active ContexSearch rule and pass calls
 * to ContexRuleInvoker, which customises panels, rendering, search options, result lists, clicks
 * and popups. The remaining extension callbacks return null or do nothing. SearchAction fetches
 * the operator's assigned Contex searches from the server and opens them in a SearchContex frame.
 */
package de.zalronix.mediatrix.contex.extension;

import de.zalronix.base.client.MediatrixClientBundle;
import de.zalronix.essentials.gui.JImageButton;
import de.zalronix.layout.api.LayoutFactory;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.api.interfaces.IConfigPage;
import de.zalronix.mediatrix.api.interfaces.extensions.ITaskPaneContainer;
import de.zalronix.mediatrix.api.interfaces.extensions.IWizardStep;
import de.zalronix.mediatrix.client.dialog.MainMenu;
import de.zalronix.mediatrix.client.dialog.MediaTrixShortCutPanel;
import de.zalronix.mediatrix.client.dialog.StandAloneFrame;
import de.zalronix.mediatrix.client.dialog.StartAction;
import de.zalronix.mediatrix.client.dialog.objects.profile.PermissionNameNode;
import de.zalronix.mediatrix.client.util.Repository;
import de.zalronix.mediatrix.contex.gui.SearchContex;
import de.zalronix.mediatrix.contex.rule.ContexRuleInvoker;
import de.zalronix.mediatrix.contex.rule.ContexSearch;
import de.zalronix.mediatrix.data.ContexMaster;
import de.zalronix.mediatrix.data.ContexSearchRequest;
import de.zalronix.mediatrix.data.ContexSearchResult;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.rule.Rule;
import de.zalronix.mediatrix.modules.businessrules.DefaultMediatrixClientExtension;
import de.zalronix.mediatrix.modules.businessrules.MXClientExtension;
import de.zalronix.mediatrix.modules.businessrules.tools.RuleHelper;
import de.zalronix.mediatrix.modules.chat.FastAccessBar;
import de.zalronix.mediatrix.util.ERPSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

@MXClientExtension(prefix = "ctx_")
public class ContexClientExtension extends DefaultMediatrixClientExtension {

	@Override
	public IConfigPage getProjectConfigPage() {
		return null;
	}

	@Override
	public IConfigPage getSubprojectConfigPage() {
		return null;
	}

	@Override
	public void register() {

	}

	public IConfigPage getServiceCenterConfigPage() {
		return null;
	}

	@Override
	public void setupActions(MainMenu menu, FastAccessBar tabs, MediaTrixShortCutPanel shortcut) {
		// One action instance backs both the shortcut button and the menu item, so they share its
		// name, icons and enabled state.
		final Action action = new SearchAction();
		JMenuItem item = new JMenuItem();
		item.setAction(action);

		final JImageButton jb = new JImageButton();
		jb.setBackGroundImagePressed(LayoutFactory.getLayout().getImage("NAVIGATION_BUTTON_PRESSED"));
		jb.setForeGroundColorPressed(Color.WHITE);
		jb.setActionCommand("contexsearch");
		jb.setAction(action);
		// The big_icon value is set in the SearchAction constructor; the cast and the width check
		// depend on it being present.
		final Icon ico = (Icon) action.getValue("big_icon");
		jb.setIcon(ico);
		// Pads narrow icons to 40 px: a 32 px icon gets a gap of 8, while a 48 px icon keeps the
		// default gap.
		if (ico.getIconWidth() < 40) {
			jb.setIconTextGap(40 - ico.getIconWidth());
		}
		jb.setRolloverIcon(LayoutFactory.getLayout().getIcon("SEARCH_CONTEX_OVER"));

		shortcut.addButton(jb);
		shortcut.setbuttonGUI();

		item = new JMenuItem();
		item.setAction(action);
		// Inserting at getItemCount appends the item at the end of the search menu.
		menu.getSearchMenu().add(item, menu.getSearchMenu().getItemCount());
	}

	public IConfigPage getOperatorConfigPage() {
		return null;
	}

	/**
	 * Each static hook loads the project's active rule by the long name of ContexSearch on every
	 * call. Any Throwable from loading or invoking is printed, and a fallback is returned; here
	 * the fallback is null.
	 */
	public static JPanel getCustomPanel(int projektId, ContexSearchResult r) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			return ContexRuleInvoker.ContexSearch_getCustomPanel(rule, r);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * No result is returned; the rule works on the passed labels, and failures are only printed.
	 */
	public static void customRenderer(int projektId, ContexSearchResult r, JLabel title, JLabel icon, JLabel summary, JLabel objSummary) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			ContexRuleInvoker.ContexSearch_customRenderer(rule, r, title, icon, summary, objSummary);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the rule cannot be loaded or invoked.
	 */
	public static JPanel getLeftResultPanel(int projectId, Customer customer, Object obj, ContexSearchResult cr) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projectId, RuleHelper.getLongName(ContexSearch.class));
			return ContexRuleInvoker.ContexSearch_getLeftResultPanel(rule, customer, obj, cr);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On failure this returns null, not the csreq that was passed in.
	 */
	public static ContexSearchRequest modifySearchOptions(int projektId, ContexSearchRequest csreq, JTabbedPane optionTab) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			return ContexRuleInvoker.ContexSearch_modifySearchOptions(rule, csreq, optionTab);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The rule receives the caller's list itself; failures are only printed.
	 */
	public static void updateSearchResultList(int projektId, List<ContexSearchResult> searchResult) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			ContexRuleInvoker.ContexSearch_updateSearchResultList(rule, searchResult);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to true when loading or invoking the rule throws.
	 */
	public static boolean elementClicked(int projektId, ContexSearchResult csr, MouseEvent ev) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			return ContexRuleInvoker.contexSearch_elementClicked(rule, csr, ev);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	public static void showPopup(int projektId, ContexSearchResult csr, MouseEvent ev) {
		try {
			Rule rule = API.getClientAPI().getRuleAPI().loadActiveRule(projektId, RuleHelper.getLongName(ContexSearch.class));
			ContexRuleInvoker.contexSearch_showPopup(rule, csr, ev);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-static inner class, so it needs an enclosing extension instance. The bundle field is
	 * initialised before the constructor body runs, so its putValue calls can use it.
	 */
	public class SearchAction extends StartAction {
		private final ResourceBundle bundle = MediatrixClientBundle.getBundle("de/zalronix/mediatrix/contex/Extension", ERPSUtil.myClassLoader);

		private static final long serialVersionUID = -6948840661921028904L;

		public SearchAction() {
			// Ctrl+C triggers the action, and T is its mnemonic.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
			putValue(ACTION_COMMAND_KEY, "ContexSearch");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
			putValue(NAME, bundle.getString("SucheAction.TITLE"));
			putValue(SHORT_DESCRIPTION, bundle.getString("SucheAction.TITLE"));
			putValue(LONG_DESCRIPTION, bundle.getString("SucheAction.TITLE"));
			putValue(SMALL_ICON, LayoutFactory.getLayout().getIcon("SEARCH_CONTEX_SMALL"));
			putValue("big_icon", LayoutFactory.getLayout().getIcon("SEARCH_CONTEX"));

			this.enabled = true;
		}

		public void actionPerformed(ActionEvent e) {
			// Same flow as SearchContexAction, but the title comes from the bundle and the frame
			// is stored in the Repository before initLocationAndSize is called.
			final List<ContexMaster> l = (List<ContexMaster>) API.getClientAPI().getConnectionAPI().exchange("getAssignedContexSearches",
					"getAssignedContexSearches", 0, API.getClientAPI().getConnectionAPI().getCurrentOperator());
			if (l == null) {
				return;
			}

			final JFrame frame = new JFrame(bundle.getString("SucheAction.TITLE"));
			frame.setSize(new Dimension(800, 800));
			frame.setIconImage(LayoutFactory.getLayout().getImage("ICON"));

			frame.getContentPane().add(new SearchContex(l), BorderLayout.CENTER);

			StandAloneFrame.addFrame(frame);

			frame.setVisible(true);
			Repository.putObject("ContExSuche", frame);

			SearchContex.initLocationAndSize(frame);
		}
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Object handleAction(final int action, final Object data) {
		return null;
	}

	@Override
	public Vector<IConfigPage> getSubprojectEscalationConfigPage() {
		return null;
	}

	@Override
	public IWizardStep getFilterConfigPage() {
		return null;
	}

	@Override
	public void setupTaskPane(final ITaskPaneContainer taskpaneContainer) {
	}

	/**
	 * Builds a fresh list on each call, holding ContexSearch, the same rule the static hooks load.
	 */
	@Override
	public List<Class<?>> getBRules() {
		List<Class<?>> ruleClassList = new ArrayList<Class<?>>();
		ruleClassList.add(ContexSearch.class);
		return ruleClassList;
	}

	@Override
	public List<PermissionNameNode> getGlobalPermissionNames() {
		return null;
	}

	@Override
	public List<PermissionNameNode> getProjectPermissionNames() {
		return null;
	}

	@Override
	public List<PermissionNameNode> getSubprojectPermissionNames() {
		return null;
	}

	@Override
	public List<PermissionNameNode> getServiceCenterPermissionNames() {
		return null;
	}
}
