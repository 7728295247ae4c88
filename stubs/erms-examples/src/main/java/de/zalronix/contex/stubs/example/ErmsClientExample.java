/*
 * Example: the ERMS client's part for the plug-in's client extension (ContexClientExtension). It
 * sets up the server side as ErmsServerExample does (register, crawl), gives the client API the
 * operator and the sample objects, answers the client's server calls from the manager and index
 * stand-ins, opens a main window, lets the extension add its menu item and shortcut button, opens
 * the search window through the extension's SearchAction and types the query there. Needs a
 * display. Arguments: the query (default Rechnung) and the seconds to keep the windows open
 * (default 60). Run from the repository root with the conf dir of the examples (see README).
 */
package de.zalronix.contex.stubs.example;

import de.zalronix.contex.data.idig.DocumentMatch;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.mediatrix.api.API;
import de.zalronix.mediatrix.api.ClientAPI;
import de.zalronix.mediatrix.client.dialog.MainMenu;
import de.zalronix.mediatrix.client.dialog.MediaTrixShortCutPanel;
import de.zalronix.mediatrix.client.util.Repository;
import de.zalronix.mediatrix.contex.extension.ContexClientExtension;
import de.zalronix.mediatrix.contex.extension.ContexExtension;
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
import de.zalronix.mediatrix.modules.chat.FastAccessBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ErmsClientExample {

	private static ErmsHost host;

	public static void main(String[] args) throws Exception {
		String query = args.length > 0 ? args[0] : "Rechnung";
		int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 60;
		host = new ErmsHost();
		try (Connection con = host.connect()) {
			new ContexExtension().register(con);
		}
		host.crawl();
		giveTheClientItsObjects();

		SwingUtilities.invokeAndWait(() -> {
			JFrame main = new JFrame("ERMS client (stand-in)");
			MainMenu menu = new MainMenu();
			MediaTrixShortCutPanel shortcut = new MediaTrixShortCutPanel();
			FastAccessBar bar = new FastAccessBar();
			bar.add(new JLabel("operator 7: subproject 11 of project Support"));
			new ContexClientExtension().setupActions(menu, bar, shortcut);
			main.setJMenuBar(menu);
			main.add(shortcut, BorderLayout.WEST);
			main.add(bar, BorderLayout.NORTH);
			main.setBounds(0, 0, 1100, 760);
			main.setVisible(true);

			menu.getSearchMenu().getItem(0).doClick();
			JFrame search = (JFrame) Repository.getObject("ContExSuche");
			search.setBounds(220, 60, 860, 680);
			JTextField field = find(search.getContentPane(), JTextField.class);
			field.setText(query);
			field.postActionEvent();
		});
		System.out.println("search window open, query \"" + query + "\"; closing in " + seconds + " s");
		Thread.sleep(seconds * 1000L);
		System.exit(0);
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The operator (responsible for subproject 11, allowed to search every subproject), the
	 * projects, subprojects, customers, cases, questions and answers of the ERMS database, and the
	 * answers to the client's two server calls.
	 */
	static void giveTheClientItsObjects() throws Exception {
		ClientAPI client = API.getClientAPI();
		Set<Permission> permissions = new HashSet<Permission>();
		try (Connection con = host.connect(); Statement st = con.createStatement()) {
			for (ResultSet rs = st.executeQuery("SELECT id, name FROM projekt"); rs.next();) {
				client.put(rs.getInt(1), new ProjectInfo(rs.getInt(1), rs.getString(2)));
			}
			for (ResultSet rs = st.executeQuery("SELECT id, projektid FROM teilprojekt"); rs.next();) {
				client.put(rs.getInt(1), new SubprojectInfo(rs.getInt(1), rs.getInt(2)));
				permissions.add(new Permission("durchsuchenBearbeiten", true, rs.getInt(1)));
			}
			for (ResultSet rs = st.executeQuery("SELECT id, vorname || ' ' || name FROM kunde"); rs.next();) {
				client.put(rs.getInt(1), new Customer(rs.getInt(1), rs.getString(2)));
			}
			for (ResultSet rs = st.executeQuery("SELECT id, kundenid FROM vorgang"); rs.next();) {
				client.put(rs.getInt(1), new Case(rs.getInt(1), rs.getInt(2)));
			}
			for (ResultSet rs = st.executeQuery("SELECT id, vorgangid FROM frage"); rs.next();) {
				client.put(rs.getInt(1), new Question(rs.getInt(1), rs.getInt(2)));
			}
			for (ResultSet rs = st.executeQuery("SELECT id, frageid FROM antwort"); rs.next();) {
				client.put(rs.getInt(1), new Answer(rs.getInt(1), rs.getInt(2)));
			}
		}
		client.setOperator(new Operator(7, Arrays.asList(new Subproject(11, 1)), permissions));
		client.register("getAssignedContexSearches", "getAssignedContexSearches", (id, operator) -> masters());
		client.register("servercontex", "searchcontex", (id, request) -> search((ContexSearchRequest) request));
	}

	static List<ContexMaster> masters() {
		List<ContexMaster> out = new ArrayList<ContexMaster>();
		try (Connection con = host.connect(); PreparedStatement ps = con.prepareStatement("SELECT id FROM projekt WHERE name = ?")) {
			for (Contex_master m : host.manager.getMasterList()) {
				ContexMaster cm = new ContexMaster();
				cm.setId(m.getId());
				cm.setName(m.getName());
				ps.setString(1, m.getName());
				try (ResultSet rs = ps.executeQuery()) {
					cm.setProjectId(rs.next() ? rs.getInt(1) : 0);
				}
				cm.getNamespaces().put(host.manager.getIdForIDigNamespaceName(m.getId(), ErmsHost.NAMESPACE), ErmsHost.NAMESPACE);
				out.add(cm);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/**
	 * The index documents sharing words with the query, best first; the score is the share of the
	 * query's words a document holds.
	 */
	static List<ContexSearchResult> search(ContexSearchRequest request) {
		List<String> words = words(request.getQuery());
		List<ContexSearchResult> out = new ArrayList<ContexSearchResult>();
		IDigIndex index = IDigIndex.getInstance();
		for (DocumentMatch match : index.querySimilarTexts(request.getMaster().getId(), request.getNamespace(), request.getQuery(), null, request.getMaxresults())) {
			for (IDigIndex.Entry e : index.getEntries(request.getMaster().getId(), request.getNamespace())) {
				if (e.document.getUri().equals(match.getUri())) {
					List<String> held = words(e.document.getContent());
					held.retainAll(words);
					String content = e.document.getContent().replaceAll("\\s+", " ").trim();
					out.add(new ContexSearchResult(match.getUri(), match.getTitle(), content.substring(0, Math.min(160, content.length())),
							e.document.getToken(), (double) new HashSet<String>(held).size() / new HashSet<String>(words).size()));
				}
			}
		}
		System.out.println("searchcontex \"" + request.getQuery() + "\" in " + request.getMaster().getName() + ": " + out.size() + " hits");
		return out;
	}

	static List<String> words(String text) {
		List<String> out = new ArrayList<String>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
		out.removeAll(Collections.singleton(""));
		return out;
	}
}
