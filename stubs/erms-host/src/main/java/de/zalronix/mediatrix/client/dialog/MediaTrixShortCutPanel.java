/*
 * Stand-in for the ERMS client's shortcut panel, which is not available here: the buttons added
 * to it, one under the other once setbuttonGUI lays them out.
 */
package de.zalronix.mediatrix.client.dialog;

import de.zalronix.essentials.gui.JImageButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class MediaTrixShortCutPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<JImageButton> buttons = new ArrayList<JImageButton>();

	public MediaTrixShortCutPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void addButton(JImageButton button) {
		buttons.add(button);
	}

	public void setbuttonGUI() {
		removeAll();
		for (JImageButton button : buttons) {
			add(button);
		}
		revalidate();
		repaint();
	}
}
