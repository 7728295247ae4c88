/*
 * Stand-in for the ERMS client's cursor helper, which is not available here: the wait cursor on
 * a component, or its default cursor.
 */
package de.zalronix.mediatrix.util;

import java.awt.Component;
import java.awt.Cursor;

public class CursorUtil {

	public static void setWait(Component component, boolean wait, String message) {
		component.setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
