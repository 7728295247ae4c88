/*
 * Stand-in for the ERMS client's register of stand-alone windows, which is not available here:
 * the frames added are kept until they are closed.
 */
package de.zalronix.mediatrix.client.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class StandAloneFrame {

	private static final List<JFrame> FRAMES = new ArrayList<JFrame>();

	public static synchronized void addFrame(final JFrame frame) {
		FRAMES.add(frame);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				synchronized (StandAloneFrame.class) {
					FRAMES.remove(frame);
				}
			}
		});
	}

	public static synchronized List<JFrame> getFrames() {
		return new ArrayList<JFrame>(FRAMES);
	}
}
