/*
 * Lays out one ingredient row as a color bar, a check box and an IngredientChoiceBox in a
 * GridBagPanel, and copies data between the row and a ShoppingListItem through its
 * InventoryListener methods: itemAdded fills the controls from the item, and itemRemoved writes
 * them back. The preferred width is the width given at construction minus the current indent, and
 * when the row is writable the combo's editor is bound into the KeyNavigator that onRowSelected
 * uses.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class IngredientRow4 extends GridBagPanel implements InventoryListener {

	private int width;
	private int indent = 0;
	private JCheckBox checkBox;
	private IngredientChoiceBox combo;
	private FixedWidthPanel colorBar;
	private Category3 owner;
	private boolean editable = false;
	private Vector items = new Vector();
	KeyNavigator layout = new KeyNavigator();

	public IngredientRow4(Category3 o, String name, boolean showByDefault, Color categoryColor, int w, boolean writable) {
		owner = o;
		width = w;
		editable = writable;
		setOpaque(false);

		colorBar = new FixedWidthPanel(5, categoryColor);
		checkBox = new FixedWidthCheckBox(name,25);
		combo = new IngredientChoiceBox(owner, name,300,writable);
		addComponent(colorBar, 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH);
		addComponentAnchored(checkBox, 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		addComponentAnchored(combo, 2, 0, 1, 1, 0, 0, 1.0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		if(editable) {
			layout.bindNavigation((JComponent)(combo.getEditor().getEditorComponent()),0);
		}
	}
	
	public void onRowSelected(int i) {
		layout.focusComponent(i);
	}

	@Override
	public Dimension getPreferredSize() {
		// Example: width 500 with indent 20 gives 480; the height comes from the layout.
		return new Dimension(width - indent, super.getPreferredSize().height);
	}

	// The preferred width shrinks by this indent
	public void onRowChanged(int newIndent) {
		indent = newIndent;
	}

	public void addComboListener(ActionListener l) {
		combo.addActionListener(l);
	}
	
	public KeyNavigator getLayout3() {
		return layout;
	}

	public void itemAdded(ShoppingListItem item) {
		checkBox.setSelected(item.isShowInPlan());
		// A preparation is appended after a comma, e.g. "Onions, chopped"; getPreparation must not
		// return null, since trim is called on it.
		if (!item.getPreparation().trim().equals("")) {
			combo.setIngredientText(
				item.getDisplayName() + ", " + item.getPreparation());
		} else {
			combo.setIngredientText(item.getDisplayName());
		}
	}

	public void onEnabledChanged(boolean enabled) {
		colorBar.setOpaque(enabled);
	}

	public void itemRemoved(ShoppingListItem item) {
		// A ListItem is selected when one was picked from the list; otherwise the typed editor
		// text, trimmed, becomes the item's name.
		Object obj = combo.getSelectedItem();
		if(obj instanceof ListItem){
			item.setIngredient((ListItem)obj);
		} else {
			item.setName(((JTextComponent)combo.getEditor().getEditorComponent()).getText().trim());
		}
		item.setShowInPlan(checkBox.isSelected());
	}
}
