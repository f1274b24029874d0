package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
* A JTextField with a fixed width.
*/

public class LimitedTextField2 extends JTextField
{
  /**
   * Pixel width reported as the minimum, preferred and maximum width, so layouts can neither
   * stretch nor shrink the field horizontally. The height stays the JTextField default.
   */
  private int width;

  /**
  * Creates an editable text field with a preset width.
  */
  public LimitedTextField2(String text, int width)
  {
    super(text);
    this.width = width;
  }

  public Dimension getMinimumSize()
  {
      return new Dimension(width, super.getMinimumSize().height);
  }

  public Dimension getPreferredSize()
  {
      return new Dimension(width, super.getPreferredSize().height);
  }

  public Dimension getMaximumSize()
  {
      return new Dimension(width, super.getMaximumSize().height);
  }

} // End of LimitedTextField2 class.
