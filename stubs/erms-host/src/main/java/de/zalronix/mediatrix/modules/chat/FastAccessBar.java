/*
 * Stand-in for the ERMS client's fast access bar, which is not available here: a plain panel.
 */
package de.zalronix.mediatrix.modules.chat;

import javax.swing.JPanel;

public class FastAccessBar extends JPanel {

	private static final long serialVersionUID = 1L;
}
