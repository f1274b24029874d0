/*
 * Shows a BufferedImage centered in the panel and, when selectable, lets the user drag a selection
 * rectangle over it. setImage sizes the panel to the image, never below the minimums, unless
 * fixedSize is set; paint works out a shrink-only zoom each time it draws, and getSelectionRect
 * uses that zoom to turn the selection from panel into image pixel coordinates. Listeners added
 * with addSelectionListener are refreshed after every selection change and after each new image.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

// Displays the image centered and scaled down to fit the panel, with an
// optional selection rectangle drawn with the mouse
public class ImagePanel2 extends JPanel {

	int minWidth;
	int minHeight;
	int width;
	int height;
	BufferedImage image = null;
	boolean fixedSize;
	boolean selectable;
	MouseHandler mouseHandler = null;
	/**
	 * Set by paint; getSelectionRect uses the value from the most recent paint, so it depends on
	 * the panel having been drawn at its current size.
	 */
	double zoom = 1.0;
	Vector listeners = new Vector();
	/**
	 * Held in panel coordinates, with width and height made non-negative by mouseDragged.
	 */
	Rectangle selection = null;
	Point dragStart = null;

	public ImagePanel2(
		BufferedImage image_,
		int minWidth_,
		int minHeight_,
		boolean fixedSize_,
		boolean selectable_) {
		super();
		setBackground(Color.WHITE);
		setOpaque(true);
		minWidth = minWidth_;
		width = minWidth;
		minHeight = minHeight_;
		height = minHeight;
		fixedSize = fixedSize_;
		selectable = selectable_;
		if (selectable) {
			mouseHandler = new MouseHandler();
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);
		}
		setImage(image_);
	}

	public void addSelectionListener(Refreshable5 l) {
		listeners.add(l);
	}

	public void fireSelectionChanged() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			((Refreshable5) e.nextElement()).refresh();
		}
	}

	public void setImage(BufferedImage image_) {
		// The old image's resources are flushed only when a different image replaces it; passing
		// the same image keeps it intact.
		if (image != null && image != image_) {
			image.flush();
		}
		image = image_;
		// Example: minimums 200x150 and a 640x100 image give a 640x150 panel; with fixedSize the
		// panel stays at 200x150.
		width = minWidth;
		height = minHeight;
		if (image != null && !fixedSize) {
			if (image_.getWidth() > minWidth) {
				width = image_.getWidth();
			}
			if (image_.getHeight() > minHeight) {
				height = image_.getHeight();
			}
		}
		// Any selection belonged to the old image, so it is dropped and listeners are told.
		selection = null;
		dragStart = null;
		revalidate();
		repaint();
		fireSelectionChanged();
	}

	public void flushImage() {
		if (image != null) {
			image.flush();
		}
	}

	/**
	 * Minimum, preferred and maximum sizes are all equal, so layout managers keep the panel at
	 * exactly width by height.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public Dimension getMaximumSize() {
		return new Dimension(width, height);
	}

	public boolean hasSelection() {
		return selection != null;
	}

	/**
	 * Precondition: an image and a selection exist. Example: panel 400x300, image 800x400 gives
	 * zoom 0.5 and a 400x200 picture at (0,50); selection (100,25,200,100) is clipped to
	 * (100,50,200,75) and returned as (200,0,400,150). A selection wholly outside the picture
	 * yields a zero or negative width or height.
	 */
	public Rectangle getSelectionRect() {
		double imageWidth = image.getWidth() * zoom;
		double imageHeight = image.getHeight() * zoom;
		double imageX = (width - imageWidth) / 2;
		double imageY = (height - imageHeight) / 2;
		double x = selection.x;
		double y = selection.y;
		double w = selection.width;
		double h = selection.height;
		if (x < imageX) {
			w -= (imageX - x);
			x = imageX;
		}
		if (y < imageY) {
			h -= (imageY - y);
			y = imageY;
		}
		if (x + w > imageX + imageWidth) {
			w = imageX + imageWidth - x;
		}
		if (y + h > imageY + imageHeight) {
			h = imageY + imageHeight - y;
		}
		return new Rectangle(
			(int) Math.floor((x - imageX) / zoom),
			(int) Math.floor((y - imageY) / zoom),
			(int) Math.floor(w / zoom),
			(int) Math.floor(h / zoom));
	}

	public void paint(Graphics g) {
		super.paint(g);
		// choose which portion of image to draw
		if (image != null) {
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			zoom = 1.0;
			// Zoom only shrinks; an image that fits is drawn at its own size.
			if (imageWidth > width || imageHeight > height) {
				zoom = Math.min((double) width / imageWidth, (double) height / imageHeight);
			}
			int w = (int) (imageWidth * zoom);
			int h = (int) (imageHeight * zoom);
			g.drawImage(
				image,
				(width - w) / 2,
				(height - h) / 2,
				(width + w) / 2,
				(height + h) / 2,
				0,
				0,
				image.getWidth(),
				image.getHeight(),
				null);
			// draw selection
			if (selection != null) {
				// A translucent outline is drawn first and a lighter translucent fill over it.
				g.setColor(new Color(210, 210, 255, 200));
				g.drawRect(selection.x, selection.y, selection.width, selection.height);
				g.setColor(new Color(230, 230, 255, 100));
				g.fillRect(selection.x, selection.y, selection.width, selection.height);
			}
		}
	}

	public class MouseHandler extends MouseAdapter implements MouseMotionListener {

		/**
		 * Pressing starts a new drag and drops the old selection.
		 */
		public void mousePressed(MouseEvent e) {
			if (image != null) {
				selection = null;
				dragStart = new Point(e.getPoint());
				repaint();
				fireSelectionChanged();
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (dragStart != null) {
				// A drag up or left is normalized: start (100,80) dragged to (60,120) gives x 60,
				// y 80, width 40, height 40.
				int x = dragStart.x;
				int y = dragStart.y;
				int w = e.getX() - x;
				int h = e.getY() - y;
				if (w < 0) {
					x = x + w;
					w = -w;
				}
				if (h < 0) {
					y = y + h;
					h = -h;
				}
				selection = new Rectangle(x, y, w, h);
				repaint();
				fireSelectionChanged();
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		/**
		 * A click without a drag clears both the selection and the drag start.
		 */
		public void mouseClicked(MouseEvent e) {
			if (image != null) {
				selection = null;
				dragStart = null;
				repaint();
				fireSelectionChanged();
			}
		}
	} // end of class MouseHandler
}
