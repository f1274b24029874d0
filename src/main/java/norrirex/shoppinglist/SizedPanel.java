/*
 * Reserves fixed space in a layout: a non-opaque panel reporting a constant preferred size and
 * ignoring item callbacks.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A transparent panel with a fixed preferred size.
 */
public class SizedPanel extends JPanel implements ItemCallback {

	private int height;
	private int width;
	
	/**
	 * Arguments are height first, then width.
	 */
	public SizedPanel(int height, int width) {
		this.height = height;
		this.width  = width;
		
		setOpaque(false);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}
	
	public void onItem(GroupNode g) { }
}
