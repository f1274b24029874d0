/*
 * Edits one ItemWrapper in a white panel: a check box showing the entry's name and an editable
 * combo box offering the shared choices. load fills both widgets from an entry and remembers it.
 * save writes them back into the entry it is given, taking the text from the combo's editor so
 * that typed values not in the list are kept.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class ChoicePanel extends GridBagPanel {
    ItemWrapper entry;
    Vector choices;
    JCheckBox checkBox;
    JComboBox comboBox;

    public ChoicePanel(Vector choices) {
        this.choices = choices;
        buildUi();
        setOpaque(true);
        setBackground(Color.white);
    }

    private void buildUi() {
        checkBox = new FixedWidthCheckBox("", 300);
        /* on Java 1.3, pad a copy of the choices with empty entries */
        if (System.getProperty("java.specification.version").equals("1.3")) {
            // The padding goes into a shallow copy, so the caller's Vector keeps its original
            // entries.
            choices = (Vector)choices.clone();
            for (int i=0; i<15;i++) {
                choices.add("");
            }
        }
        checkBox.setOpaque(false);
        comboBox = new FixedWidthComboBox(choices, 200);
        comboBox.setBackground(Color.WHITE);
        comboBox.setMaximumRowCount(20);
        comboBox.setEditable(true);
        comboBox.setOpaque(false);
        addComponent(checkBox, 0, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        addComponent(comboBox, 1, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
    }

    public Dimension getPreferredSize() {
        // Height is held to the minimum, so the row does not grow taller when extra vertical space
        // is offered.
        return new Dimension(super.getPreferredSize().width, super.getMinimumSize().height);
    }

    public void load(ItemWrapper entry) {
        this.entry = entry;
        checkBox.setText(entry.getName());
        comboBox.setSelectedItem(entry.getDisplayText());
        ((JTextComponent)comboBox.getEditor().getEditorComponent()).setText(entry.getDisplayText());
        checkBox.setSelected(entry.isSelected());
    }

    public void save(ItemWrapper entry) {
        entry.setSelected(checkBox.isSelected());
        entry.setDisplayText(((JTextComponent)comboBox.getEditor().getEditorComponent()).getText());
    }
}
