/*
 * Stand-in for the ERMS client's base of actions that open a window, which is not available here.
 */
package de.zalronix.mediatrix.client.dialog;

import javax.swing.AbstractAction;

public abstract class StartAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
}
