package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JCheckBox;

/**
 * A check box with a fixed width.
 */
public class FixedWidthCheckBox extends JCheckBox
{
  private int width;

  /**
   * Create a check box with a fixed width.
   *
   * @param text  The label of the check box.
   * @param width The fixed width, in pixels, this check box will have.
   */
  public FixedWidthCheckBox(String text,int width)
  {
    super(text);
    this.width=width;
  }

  /**
   * All three sizes report the same width, so layouts cannot stretch or shrink it horizontally;
   * heights come from the superclass.
   */
  public Dimension getMinimumSize()
  {
    return new Dimension(width,super.getMinimumSize().height);
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(width,super.getPreferredSize().height);
  }

  public Dimension getMaximumSize()
  {
    return new Dimension(width,super.getMaximumSize().height);
  }

  /**
   * Change the width of this check box.
   *
   * @param width New width.
   */
  public void setWidth(int width)
  {
    this.width=width;
    // Needed so the layout picks up the new width.
    revalidate();
  }
}
