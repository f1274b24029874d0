/*
 * Swing icon that paints a solid color swatch with a black outline; its color can be changed after
 * creation, so a button can both show and hold a picked color.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class ColorIcon implements Icon {

	int height;
	int width;
	Color color;
	private final FontSettingsPanel owner;

	public ColorIcon(FontSettingsPanel owner, int w, int h, Color c) {
		this.owner = owner;
		width = w;
		height = h;
		color = c;
	}

	public void setColor(Color c) {
		color = c;
	}

	public Color getColor() {
		return color;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Restores the caller's Graphics color afterwards, so later painting with the same
		// Graphics keeps its own color.
		Color old = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(Color.black);
		g.drawRect(x, y, width, height);
		g.setColor(old);
	}
}
