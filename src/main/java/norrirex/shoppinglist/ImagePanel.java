package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

/**
 * A panel displaying a single image.
 */
public class ImagePanel extends JPanel implements ImageObserver {
  protected Image image;

  /**
   * Create a new panel containing the image at the specified path.
   * @param imageRef The path of the image to be displayed.
   */
  public ImagePanel(String imageRef) {
    super();
    // Load the image.
    image = Toolkit.getDefaultToolkit().getImage(imageRef);
    // Block until the image has been fully loaded.
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    try {
      // An interrupt is swallowed here, so the image may still be incomplete and its size may read
      // -1 later.
      tracker.waitForAll();
    }
    catch (InterruptedException ie) {}
  }

  /**
   * Return the minimum size of the panel. Set to the size of the image.
   */
  public Dimension getMinimumSize() {
    // getWidth and getHeight return -1 while the image size is not yet known, so fall back to the
    // JPanel default rather than build a size from -1.
    if ((image.getWidth(this) == -1) || (image.getHeight(this) == -1)) {
      return super.getMinimumSize();
    }
    // The size adds the insets plus one pixel; a 100x50 image inside 2-pixel insets gives 105x55.
    int width = image.getWidth(null) + getInsets().left + getInsets().right + 1;
    int height = image.getHeight(null) + getInsets().bottom + getInsets().top + 1;
    return new Dimension(width, height);
  }

  /**
   * Return the preferred size of the panel. Set to be equal to the minimum size.
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    g.drawImage(image, getInsets().left, getInsets().top, this);
  }

}
