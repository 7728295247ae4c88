/*
 * Stand-in for the ERMS client's main menu, which is not available here: a menu bar with its
 * search menu.
 */
package de.zalronix.mediatrix.client.dialog;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class MainMenu extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final JMenu searchMenu = new JMenu("Suche");

	public MainMenu() {
		add(searchMenu);
	}

	public JMenu getSearchMenu() {
		return searchMenu;
	}
}
