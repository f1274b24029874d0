/*
 * Displays one ingredient as a row: a right-aligned quantity beside the left-aligned name and
 * notes, both drawn in the preference font and colour. As an InventoryListener the row is
 * refreshed through itemAdded. That method picks scaled or raw quantity and preparation text from
 * the ShoppingListItem according to user preferences. onRowChanged stores an indent that narrows
 * the width the row reports. The constructor places the row in its own JWindow, which close
 * disposes.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class IngredientRow2 extends GridBagPanel implements InventoryListener {
    
  private JTextPane quantityPane;
  private JTextPane textPane;
  
  private int width;
  
  private int indent = 0;
  
  private JWindow window;

  
  private boolean scalable;
  private boolean underlined;
  
  public IngredientRow2(String text, String quantity, String notes, int width, boolean bScalable, boolean bUnderlined) {
    
    this.width = width;
    this.scalable = bScalable;
    this.underlined = bUnderlined;
    setOpaque(false);
    
    textPane = new AlignedTextPane(joinText(text, notes), true, StyleConstants.ALIGN_LEFT);
    
    // the quantity column takes a third of the row width
    quantityPane = new AlignedTextPane(quantity, true, StyleConstants.ALIGN_RIGHT) {
      // The width is read from the outer field on every call, and minimum, preferred and maximum
      // sizes all use it, so layout cannot stretch or squeeze the quantity column. A row width of
      // 300 gives 100.
      private int scaledWidth() {return IngredientRow2.this.width / 3; }
      
      public Dimension getMinimumSize() { return new Dimension(scaledWidth(), super.getMinimumSize().height); }
      public Dimension getPreferredSize() { return new Dimension(scaledWidth(), super.getPreferredSize().height); }
      public Dimension getMaximumSize() { return new Dimension(scaledWidth(), super.getMaximumSize().height); }
    };
    
    Color c = Color.decode(ShoppingList.getPreference("textColor")); //$NON-NLS-1$
    Font f = ShoppingList.getTextFont();
    
    textPane.setFont(f); 
    textPane.setForeground(c);
    
    quantityPane.setFont(f);
    quantityPane.setForeground(c);
        
    addComponentAnchored(quantityPane, 0, 0, 1, 1, 5, 0, 0d, 0d, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
    addComponentAnchored(textPane, 1, 0, 1, 1, 5, 0, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
    
    // The row is added to a JWindow and packed so its panes are laid out, then the window is set
    // 500 pixels tall; close disposes it.
    window = new JWindow();
    window.getContentPane().add(this);
    window.pack();
    window.setSize(window.getSize().width, 500);
  }
  
  public void onRowSelected(int row) {}
  
  /**
   * All three sizes use width minus the stored indent, so a width of 300 with an indent of 20
   * reports 280; the height comes from the superclass.
   */
  public Dimension getMinimumSize() { return new Dimension(width - indent, super.getPreferredSize().height); }
  public Dimension getPreferredSize() { return new Dimension(width - indent, super.getPreferredSize().height); }
  public Dimension getMaximumSize() { return new Dimension(width - indent, super.getMaximumSize().height); }
  
  /**
   * Only stores the indent; the narrower width takes effect the next time layout asks for a size.
   */
  public void onRowChanged(int indent) {
    this.indent = indent;
  }
  
  public void itemAdded(ShoppingListItem item) {
    // Preferences are read again on every update; weightUnitConversionTypeWhenScaled must hold an
    // integer, or Integer.parseInt throws NumberFormatException.
    boolean formatQuantity = 
      ShoppingList.getPreference("displayOriginalQuantitiesWhenScaled").equals("true");  //$NON-NLS-1$ //$NON-NLS-2$
    boolean convert = 
      ShoppingList.getPreference("convertVolumeToWeightUnitsWhenScaled").equals("true");  //$NON-NLS-1$ //$NON-NLS-2$
    int convertType = 
      Integer.parseInt(ShoppingList.getPreference("weightUnitConversionTypeWhenScaled")); //$NON-NLS-1$
    
    // The underline is set in both branches, so a row that was underlined loses it when the item
    // no longer has a custom match. Passing false merges the attribute instead of replacing the
    // paragraph's other attributes.
    if (underlined && item.hasCustomMatch()) {
      SimpleAttributeSet attrs = new SimpleAttributeSet();
      StyleConstants.setUnderline(attrs, true);
      textPane.setParagraphAttributes(attrs, false);
      
    } else {
      SimpleAttributeSet attrs = new SimpleAttributeSet();
      StyleConstants.setUnderline(attrs, false);
      textPane.setParagraphAttributes(attrs, false);
    }
    
    // Preparation text is scaled only when the row is scalable and scaleRecipeText is true. The
    // quantity depends on scalable alone, and unscalable rows show the item's raw text.
    if (scalable && ShoppingList.getPreference("scaleRecipeText").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
      setText(item.getDisplayName(), item.formatPreparation(formatQuantity, convertType));
        
    } else {
      setText(item.getDisplayName(), item.getPreparation());
      
    }
    
    if (scalable) {
      setQuantity(item.formatQuantity(formatQuantity, convert, convertType));
      
    } else {
      setQuantity(item.getRawText());
    }
  }
  
  public void onEnabledChanged(boolean enabled) {}
  public void itemRemoved(ShoppingListItem item) {}
  
  public void setText(String text, String notes) {
    textPane.setText(joinText(text, notes));
  }
  
  public String joinText(String text, String notes) {
    // notes must not be null. Empty notes give the bare text; otherwise the result is text --
    // notes, for example flour -- sifted.
    if (notes.equals("")) return text; //$NON-NLS-1$
    else return text + " -- " + notes;  //$NON-NLS-1$
  }
  
  public void setQuantity(String s) {
    quantityPane.setText(s);
  }
  
  public void close() {
    window.dispose();
  }
}
