/*
 * One editable row of a recipe's items: quantity, name and preparation text fields side by side.
 * Each field is registered with a KeyNavigator under column index 0, 1 or 2, so onRowSelected can
 * focus the matching field. itemAdded fills the fields from a ShoppingListItem and itemRemoved
 * writes them back into it. The row's width is set at creation and narrowed by the indent given to
 * onRowChanged.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTextField;

/**
 * Editor row for a recipe item: quantity, name and preparation fields,
 * with up and down arrow navigation.
 */
public class ItemField extends GridBagPanel implements InventoryListener {
	private JTextField quantityField;
	private JTextField nameField;
	private JTextField noteField;
	private int width;
	private int indent = 0;
	KeyNavigator binder = new KeyNavigator();

	public ItemField(String text, String quantity, String notes, Color background, int width) {
		this.width = width;
		setBackground(background);
		setOpaque(false);
		quantityField = new LimitedTextField2(quantity, width / 4);
		nameField = new JTextField(text);
		noteField = new JTextField(notes);
		addComponent(quantityField, 0, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		// Name and preparation share the extra width equally, while the quantity field keeps its
		// own size.
		addComponent(nameField, 1, 0, 1, 1, 0, 0, 0.5, 0.0, GridBagConstraints.BOTH);
		addComponent(noteField, 2, 0, 1, 1, 0, 0, 0.5, 0.0, GridBagConstraints.BOTH);
		binder.bindNavigation(quantityField, 0);
		binder.bindNavigation(nameField, 1);
		binder.bindNavigation(noteField, 2);
	}

	public KeyNavigator getBinder() {
		return binder;
	}

	public void onRowSelected(int column) {
		binder.focusComponent(column);
	}

	/**
	 * E.g. a width of 400 with an indent of 20 gives 380, and the height stays what the layout
	 * asks for.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(width - indent, super.getPreferredSize().height);
	}

	public void onRowChanged(int indent) {
		this.indent = indent;
	}

	public void itemAdded(ShoppingListItem item) {
		quantityField.setText(item.getRawText());
		nameField.setText(item.getDisplayName());
		noteField.setText(item.getPreparation());
	}

	public void itemRemoved(ShoppingListItem item) {
		item.setQuantity(quantityField.getText());
		// Compared before setDisplayName overwrites the old name; a renamed or missing item is
		// then linked again by its name.
		boolean renamed = !nameField.getText().equals(item.getDisplayName());
		item.setDisplayName(nameField.getText());
		item.setPreparation(noteField.getText());
		if (renamed || item.isMissing()) {
			item.linkByName();
		}
	}

	public void onEnabledChanged(boolean enabled) {
		setOpaque(enabled);
	}
}
