/*
 * Stand-in for the ERMS client's layout (look and feel resources), which is not available here:
 * every icon and image is a blank (transparent) placeholder, 16 pixels for names ending in
 * _SMALL, else 32; colours are plain (COLOR2 light grey, any other white).
 */
package de.zalronix.layout.api;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LayoutFactory {

	private static final Layout LAYOUT = new Layout();

	/** the client's layout: icons, images and colours by name */
	public static class Layout {

		public Icon getIcon(String name) {
			return new ImageIcon(getImage(name));
		}

		public Image getImage(String name) {
			int size = name.endsWith("_SMALL") ? 16 : 32;
			return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		}

		public Color getColor(String name) {
			return "COLOR2".equals(name) ? new Color(0xeeeeee) : Color.WHITE;
		}
	}

	public static Layout getLayout() {
		return LAYOUT;
	}
}
