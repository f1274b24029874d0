/*
 * Keeps an opaque panel at one given width in its minimum, preferred and maximum sizes while
 * leaving each height to JPanel, so layouts cannot stretch or shrink it horizontally.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A JPanel with fixed width, regardless of the
 * width of the container.
 */
public class FixedWidthPanel extends JPanel {
  int width;

  public FixedWidthPanel(int width, Color background) {
    super();
    setBackground(background);
    setOpaque(true);
    this.width = width;
  }

  public Dimension getMinimumSize() {
    return new Dimension(width,super.getMinimumSize().height);
  }

  public Dimension getPreferredSize() {
    return new Dimension(width,super.getPreferredSize().height);
  }

  public Dimension getMaximumSize() {
    return new Dimension(width,super.getMaximumSize().height);
  }
}
