/*
 * A fixed-width label, 200 pixels, that shows the name of the most recently added list item and
 * switches its opacity so its background shows only in the busy state when a custom background is
 * set, or in the read-only state when none is.
 */
package norrirex.shoppinglist;

import java.awt.Color;

public class ColorableLabel extends FixedWidthLabel implements MenuListener {

    /**
     * Null means no custom background; this decides whether setBusy() or setReadOnly() controls
     * opacity, and the other one does nothing.
     */
    private Color customBackground = null;

    public ColorableLabel(String text) {
        super(text,200);
        setBackground(ShoppingList.panelBackground);
        setOpaque(false);
    }

    public void onItemAdded(ListItem a) {
        setText(a.getName());
    }

    public void onItemRemoved(ListItem a) {
    }

    public void setBusy(boolean busy) {
        if (customBackground!=null) {
            setOpaque(busy);
        }
    }
	
    public void setReadOnly(boolean readOnly) {
      if (customBackground==null) {
  		  setOpaque(readOnly);
      }
    }

    public void setCustomBackground(Color custom) {
        this.customBackground = custom;
        setBackground(custom);
    }
}
