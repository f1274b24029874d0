/*
 * Shows a category name as a bold HTML label in a transparent grid-bag panel, gray unless
 * highlighted. As an item callback, onItem copies a GroupNode's name and highlights the label
 * exactly when that group has a checked item. setText and setHighlighted each store their value
 * and re-render through updateText, so the shown markup always follows both.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class CategoryLabel
    extends GridBagPanel
    implements ItemCallback
{
  private JLabel label;
  private boolean highlighted;
  private int unusedWidth, preferredWidth;
  private String text;

  public CategoryLabel(String text, boolean unchecked, int prefix, int gap)
  {
    highlighted = unchecked;
    this.text = text;
    unusedWidth = prefix;
    preferredWidth = gap;
    setOpaque(false);
    label = new JLabel("");
    updateText();
    // The label fills the panel's single cell with both weights at 1.0, indented on the left by
    // the prefix value.
    addComponentWithInsets(label, 0, 0, 1, 1, 0, 0, prefix, 0, 1.0, 1.0, GridBagConstraints.BOTH);
  }

  public void updateText()
  {
    String text;
    if(highlighted)
      text = boldHtml(this.text);
    else
      text = grayHtml(this.text);
    label.setText(text);
  }

  private static String boldHtml(String s)
  {
    return "<HTML><B>" + s + "</B></HTML>";
  }

  private static String grayHtml(String s)
  {
    return "<HTML><FONT COLOR='gray'><B>" + s + "</B></FONT></HTML>";
  }

  public void setLabelFont(Font f)
  {
    label.setFont(f);
  }

  public void setLabelForeground(Color clr)
  {
    label.setForeground(clr);
  }

  public Dimension getPreferredSize()
  {
    // Width is pinned to the constructor's gap value; only the height comes from the layout.
    return new Dimension(preferredWidth, super.getPreferredSize().height);
  }

  public void onItem(GroupNode category)
  {
    setText(category.getName());
    if(category.hasCheckedItem())
      setHighlighted(true);
    else
      setHighlighted(false);
  }

  public void setText(String text)
  {
    this.text = text;
    updateText();
  }

  public void setHighlighted(boolean b)
  {
    highlighted = b;
    updateText();
  }

}
