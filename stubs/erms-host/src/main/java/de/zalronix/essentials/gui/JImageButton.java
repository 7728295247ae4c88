/*
 * Stand-in for the ERMS client's image button, which is not available here: a button that, while
 * pressed, paints the given background image and shows its text in the given colour.
 */
package de.zalronix.essentials.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JButton;

public class JImageButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Image backGroundImagePressed;

	private Color foreGroundColorPressed;

	public JImageButton() {
		getModel().addChangeListener(e -> setForeground(getModel().isPressed() && foreGroundColorPressed != null ? foreGroundColorPressed : null));
	}

	public void setBackGroundImagePressed(Image image) {
		backGroundImagePressed = image;
	}

	public void setForeGroundColorPressed(Color color) {
		foreGroundColorPressed = color;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (getModel().isPressed() && backGroundImagePressed != null) {
			g.drawImage(backGroundImagePressed, 0, 0, getWidth(), getHeight(), this);
		}
		super.paintComponent(g);
	}
}
