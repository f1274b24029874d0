/*
 * A Swing label whose minimum, preferred and maximum sizes all report the width given at
 * construction, while each height still comes from normal label sizing.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JLabel;

public class FixedWidthLabel extends JLabel {
  private int width;
  
  public FixedWidthLabel(String text, int alignment, int width) {
    super(text, alignment);
    this.width = width;
  }
  
  public FixedWidthLabel(String text, int width) {
    super(text);
    this.width = width;
  }
  
  /**
   * All three size getters pin the width, so a layout cannot stretch or shrink it horizontally.
   */
  public Dimension getMinimumSize() {
    return new Dimension(this.width, super.getMinimumSize().height);
  }
  
  public Dimension getPreferredSize() {
    return new Dimension(this.width, super.getPreferredSize().height);
  }
  
  public Dimension getMaximumSize() {
    return new Dimension(this.width, super.getMaximumSize().height);
  }
}
