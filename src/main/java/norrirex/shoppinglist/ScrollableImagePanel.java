/*
 * Lets an ImagePanel2 sit in a JScrollPane with a fixed preferred viewport size. Because it never
 * tracks the viewport's width or height, an image larger than the viewport brings up scrollbars
 * instead of being squeezed. A block scroll moves by one full visible width or height, and a unit
 * scroll moves by one pixel.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollableImagePanel extends ImagePanel2 implements Scrollable {
	
	int preferredWidth, preferredHeight;
	
	public ScrollableImagePanel(BufferedImage image, int minWidth, int minHeight, int preferredWidth, int preferredHeight, boolean fixedAspectRatio, boolean selection) {
		super(image, minWidth, minHeight, fixedAspectRatio, selection);
		this.preferredWidth = preferredWidth;
		this.preferredHeight = preferredHeight;
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(preferredWidth, preferredHeight);
	}
	
	public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return rect.height;
		} else {
			return rect.width;
		}
	}
	
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
	
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}
	
	public int getScrollableUnitIncrement(Rectangle rect, int orientation, int direction) {
		return 1;
	}
}
