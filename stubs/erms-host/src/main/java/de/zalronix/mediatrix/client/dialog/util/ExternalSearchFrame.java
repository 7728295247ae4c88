/*
 * Stand-in for the ERMS client's window that shows a found object, which is not available here:
 * one frame with a left component beside the object shown (its text) in a tab.
 */
package de.zalronix.mediatrix.client.dialog.util;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ExternalSearchFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ExternalSearchFrame instance;

	private final JSplitPane split = new JSplitPane();

	private final JTabbedPane tabs = new JTabbedPane();

	private final JTextArea object = new JTextArea();

	private Object shown;

	private ExternalSearchFrame() {
		tabs.addTab("Objekt", object);
		tabs.addTab("Details", new JTextArea());
		split.setRightComponent(tabs);
		getContentPane().add(split);
		setSize(800, 600);
	}

	public static synchronized ExternalSearchFrame getInstance() {
		if (instance == null) {
			instance = new ExternalSearchFrame();
		}
		return instance;
	}

	/**
	 * @param editable whether the object may be edited in the frame
	 */
	public void showObject(Object obj, boolean editable) {
		shown = obj;
		object.setText(String.valueOf(obj));
		object.setEditable(editable);
	}

	public Object getShownObject() {
		return shown;
	}

	public void setSelected(int tab) {
		tabs.setSelectedIndex(tab);
	}

	public void setLeftComponent(Component component) {
		split.setLeftComponent(component);
	}

	/**
	 * Places the divider: the left component gets the given width in pixels.
	 */
	public void browserLeft(int width) {
		split.setDividerLocation(width);
	}
}
