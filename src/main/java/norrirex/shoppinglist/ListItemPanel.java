package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * ListItemPanel - A List entry panel.
 * The view consists of a first spacer column, a second column with the entry title, and a third
 * column with the entry text. This class deals only with the displaying and formatting of the entry.
 */
public class ListItemPanel extends GridBagPanel implements MenuListener {
  private JTextArea titleArea;
  private JTextArea bodyArea;
  private int width;
  /**
   * Color.decode throws NumberFormatException at construction if the preference is not a valid
   * color number.
   */
  private Color highlightColor = Color.decode(ShoppingList.getPreference("backgroundLineColor"));
  private Color plainColor = Color.white;

  public ListItemPanel(String title, String text, int width, int leadingWidth) {
    super();
    this.width = width;
    titleArea = new WrappingTextArea(title, leadingWidth, true);
    titleArea.setOpaque(false);
    bodyArea = createArea(text);
    bodyArea.setOpaque(false);
    // Configure the text components font and color.
    Color textColor = Color.decode(ShoppingList.getPreference("textColor"));
    Font textFont = ShoppingList.getTextFont();
    titleArea.setFont(textFont);
    titleArea.setForeground(textColor);
    bodyArea.setFont(textFont);
    bodyArea.setForeground(textColor);
    // Create the spacer panel.
    RowSpacerPanel spacerPanel = new RowSpacerPanel(textFont);
    addComponentAnchored(spacerPanel, 0, 0, 1, 1, 3, 3, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTH);
    // Add the text components.
    addComponentAnchored(titleArea, 1, 0, 1, 1, 3, 3, 0.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
    // The body sits at grid column 4, leaving columns 2 and 3 empty, and takes all horizontal
    // weight, so extra width goes to the body while the title column keeps its own width.
    addComponentAnchored(bodyArea, 4, 0, 1, 1, 3, 3, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
    // Packing the panel into a JWindow lays out the wrapping text areas before use; the window is
    // never shown here. Adding this panel to another container later removes it from the window.
    JWindow window = new JWindow();
    window.getContentPane().add(this);
    window.pack();
    window.setSize((int) window.getSize().getWidth(), 500);
  }
  
  private JTextArea createArea(String source) {
    JTextArea area = new JTextArea(source);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    return area;
  }
  
  /**
   * Width stays fixed at the constructor value; only the height follows the wrapped text.
   */
  public Dimension getPreferredSize() {
    int height = ((int) super.getPreferredSize().getHeight());
    return new Dimension(width, height);
  }
  
  public void onItemAdded(ListItem item) {
    setTitle(item.getName());
    setBody(item.getText());
  }

  public void onItemRemoved(ListItem item) {
  }

  public void setTitle(String name) {
    titleArea.setText(name);
  }
  
  public void setBody(String text) {
    bodyArea.setText(text);
  }

  public void setReadOnly(boolean onOff) {
  }

  /**
   * Highlighted with the backgroundLineColor preference while active, white otherwise.
   */
  public void setBusy(boolean activeItem) {
    if (activeItem) {
      setBackground(highlightColor);
    }
    else {
      setBackground(plainColor);
    }
  }
  
}
