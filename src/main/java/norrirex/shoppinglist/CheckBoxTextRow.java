/*
 * Shows one shopping-list item as a row: a fixed-width check box labelled with the item's name,
 * and a text field that stretches to fill the rest of the row. itemAdded copies an item's state
 * into the row, and itemRemoved writes the check state and text back, so the two act as a
 * load/save pair around editing. Key navigation from the text field goes through the shared
 * KeyNavigator. The preferred width shrinks by whatever indent onRowChanged last stored.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class CheckBoxTextRow extends GridBagPanel implements InventoryListener {
    private JCheckBox checkBox;
    private JTextField textField;
    /**
     * The check box's foreground is captured at construction, so a row that stops being missing
     * can get its normal color back.
     */
    private Color textColor;
    private int width;
    private int indent = 0;
    KeyNavigator helper = new KeyNavigator();

    public CheckBoxTextRow(String checkBoxLabel,
                           String textFieldContents,
                           boolean selected,
                           int width) {
        this.width = width;
        setOpaque(false);
        checkBox = new FixedWidthCheckBox(checkBoxLabel, 200);
        checkBox.setSelected(selected);
        textColor = checkBox.getForeground();
        textField = new JTextField(textFieldContents);
        // The check box keeps its width (weight 0), while the text field in column 1 takes all
        // extra horizontal space (weight 1).
        addComponent(checkBox, 0, 0, 1, 1, 0, 0, 0.0f, 0, GridBagConstraints.BOTH);
        addComponent(textField, 1, 0, 1, 1, 0, 0, 1.0f, 0, GridBagConstraints.BOTH);
        helper.bindNavigation(textField, 0);
    }

    public KeyNavigator getHelper() {
        return helper;
    }
    
    public void onRowSelected(int row) {
        helper.focusComponent(row);
    }

    public Dimension getPreferredSize() {
        // Width is the fixed row width less the indent: width 400 with indent 30 gives 370. Height
        // follows the layout.
        return new Dimension(width - indent, super.getPreferredSize().height);
    }
         
    public void onRowChanged(int indent) {
        this.indent = indent;
    }

    /**
     * Missing items are painted red and labelled with their display name; other items use the
     * default color and the ingredient's name.
     */
    public void itemAdded(ShoppingListItem item) {
        if (item.isMissing()) 
            setTextColor(ShoppingListItem.RED);
        else 
            setTextColor(textColor);
        if (item.isMissing())
            setCheckLabel(item.getDisplayName());
        else 
            setCheckLabel(item.getIngredient().getName());
        setChecked(item.isShowInPlan());
        setText(item.getSuffixText());
    }
    
    public void onEnabledChanged(boolean enabled) {
    }

    public void itemRemoved(ShoppingListItem item) {
        // Overwrites the item's in-plan flag and suffix text with whatever the user left in the
        // row.
        item.setShowInPlan(isChecked());
        item.setSuffixText(getText());
    }

    public void setTextColor(Color color) {
        checkBox.setForeground(color);
        textField.setForeground(color);
    }

    public void setCheckLabel(String text) {
        checkBox.setText(text);
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public void setChecked(boolean checked) {
        checkBox.setSelected(checked);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
