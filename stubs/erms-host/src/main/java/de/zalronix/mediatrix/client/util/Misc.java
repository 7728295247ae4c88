/*
 * Stand-in for the ERMS client's utilities, which are not available here: an error message in a
 * dialog that does not block; without a display it goes to the log.
 */
package de.zalronix.mediatrix.client.util;

import de.zalronix.mediatrix.modules.tools.logger.Log;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Misc {

	public static void showErrorDialog(Component parent, String message, String title) {
		if (GraphicsEnvironment.isHeadless()) {
			Log.logwarn(title + ": " + message);
			return;
		}
		JDialog dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(parent, title);
		dialog.setModal(false);
		dialog.setVisible(true);
	}
}
