/*
 * Draws a GroupNode as one label. The text is the node's name, the font is bold when the node has
 * any checked items, and the background is the given selection colour when selected or white
 * otherwise. The label's preferred width is forced to a stored width rather than the text width.
 * setValue must run before getValue, which returns a clone of the last node set. If setValue
 * fails, the stack trace is printed and the label reads "NULL".
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

// Cell Editor/Renderer for the items in lists of lists table.
public class ItemCellRenderer extends EditablePanel implements ActiveStateListener {
    GroupNode item;
    /**
     * Pixel width reported as the label's preferred width.
     */
    int width;
    // The preferred width is forced to the column width.
    JLabel label = new JLabel() {
            private final ItemCellRenderer owner;

            {
                owner = ItemCellRenderer.this;
            }

            public Dimension getPreferredSize() {
                // The height still follows the label's font and text; only the width is
                // overridden.
                return new Dimension(owner.width, super.getPreferredSize().height);
            }
        };
    /**
     * Field initialisers run before the constructor body, so both fonts come from the label's
     * default font.
     */
    Font plainFont = label.getFont();
    Font boldFont = plainFont.deriveFont(Font.BOLD);
    Color selectedColor;

    public ItemCellRenderer(int w, Color selectedColor) {
        width = w;
        this.selectedColor = selectedColor;
        label.setOpaque(true);
    }

    public Component getComponent() {
        return label;
    }

    public void setValue(Object value, boolean isSelected) {
        try {
            // A value that is not a GroupNode throws ClassCastException here, which the catch
            // below turns into the "NULL" text.
            item = (GroupNode) value;
            // Lists with checked items turn in bold.
            if (item.countCheckedItems() > 0)
                 label.setFont(boldFont);
            else
                label.setFont(plainFont);

            if (isSelected)
                label.setBackground(selectedColor);
            else
                label.setBackground(Color.WHITE);
            label.setText(item.getName());
        } catch (Exception e) {
            System.out.println("ItemListTableViewStamp, exception caught!");
            e.printStackTrace();
            label.setText("NULL");
        }
    }

    public Object getValue() {
        // item stays null until setValue has run, so this call needs a prior setValue.
        return item.clone();
    }

    public boolean isEditable() {
        return true;
    }
    
    public void setSelectedIndex(int idx) {
        // Overwrites the width used for the label's preferred size with the given number.
        width = idx;
    }

    public void setActive(boolean active) {
    }

    public KeyNavigator getDetails() {
        return null;
    }

    public void removeRow(int row) {}
}
