/*
 * Shows one list row: a colored bar, a checkbox, a name field, a value field and a fixed 26-pixel
 * spacer. Checking the box enables both fields and unchecking disables them, and either change
 * notifies the ChangeListeners. As a MenuListener, the row copies a ListItem's state in when the
 * item is added and writes the user's edits back when it is removed. Within the row, only Tab and
 * Shift+Tab move focus.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ValueRowPanel extends GridBagPanel implements ItemListener, MenuListener {

	public final static Color backgroundColor = ShoppingList.selectionColor;

	private JCheckBox checkBox;
	private JTextField nameField;
	private JTextField valueField;

	private FixedWidthPanel colorBar;

	/**
	 * Listeners that fireStateChanged calls. The single changeEvent, whose source is this row, is
	 * reused for every call.
	 */
	private Vector listeners;
	private ChangeEvent changeEvent;

	private int width;

	private ListItem binding;

	/**
	 * When false, the checkbox and value field cannot take focus, and the color bar is painted
	 * only for read-only rows.
	 */
	boolean editable;

	KeyNavigator focusOrder = new KeyNavigator();

	public ValueRowPanel(boolean checked, String label, String value, int width, boolean editable) {

		setOpaque(false);
		this.width = width;
		this.editable = editable;

		listeners = new Vector();
		changeEvent = new ChangeEvent(this);

		colorBar = new FixedWidthPanel(5, backgroundColor);
		// Must follow the creation of colorBar and the setting of editable. A checked row, or any
		// editable row, starts with the bar painted.
		setReadOnly(checked);

		checkBox = new JCheckBox("");
		checkBox.setFocusable(editable);
		checkBox.setSelected(checked);
		checkBox.addItemListener(this);
		checkBox.setOpaque(false);

		// Width is 200 minus the checkbox's width, so the checkbox and name field together span
		// 200 pixels.
		nameField = new JTextField(label) {
			public Dimension getPreferredSize() {
				return new Dimension(
					200 - checkBox.getMinimumSize().width,
					super.getPreferredSize().height);
			}

			public Dimension getMinimumSize() {
				return new Dimension(
					200 - checkBox.getMinimumSize().width,
					super.getMinimumSize().height);
			}
		};
		nameField.setBackground(Color.white);
		nameField.setOpaque(false);

		valueField = new JTextField(value);
		valueField.setFocusable(editable);
		valueField.setBackground(Color.white);
		valueField.setOpaque(false);

		JPanel scrollBarPlaceHolder = new JPanel() {
			public Dimension getMinimumSize() {
				return new Dimension(26, 1);
			}

			public Dimension getPreferredSize() {
				return new Dimension(26, 1);
			}
		};
		scrollBarPlaceHolder.setOpaque(false);

		addComponentAnchored(colorBar,             0, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH,   GridBagConstraints.NORTH);
		addComponentAnchored(checkBox,             1, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH,   GridBagConstraints.NORTH);
		addComponentAnchored(nameField,            2, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH,   GridBagConstraints.NORTH);
		// Only the value field has weight, so it takes all extra width and height.
		addComponentAnchored(valueField,           3, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.BOTH,   GridBagConstraints.NORTH);
		addComponent(        scrollBarPlaceHolder, 4, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);

		// Index 0 is the name field and index 1 the value field; setFocusIndex uses these numbers.
		focusOrder.bindNavigation(nameField, 0);
		focusOrder.bindNavigation(valueField, 1);

		// Replaces the default traversal key sets, so that only plain Tab and Shift+Tab move
		// focus.
		this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
		this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK)));
	}

	// listeners

	protected void fireStateChanged() {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements())
			((ChangeListener)e.nextElement()).stateChanged(changeEvent);
	}

	public void itemStateChanged(ItemEvent e) {
		// Checking also focuses the name field and selects its text, so typing replaces it.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			valueField.setEnabled(true);
			nameField.setEnabled(true);
			nameField.requestFocus();
			nameField.selectAll();
		} else {
			valueField.setEnabled(false);
			nameField.setEnabled(false);
		}
		fireStateChanged();
	}

	// messages

	public void onItemAdded(ListItem item) {
		binding = item;
		boolean checked = item.isMerged();

		// setChecked triggers itemStateChanged only when the checkbox state actually changes.
		// setEditable then sets the fields from the item's merged flag in every case.
		setChecked(checked);
		setLabel(item.getName());
		setValue(item.getText());
		setEditable(checked);
	}

	public void onItemRemoved(ListItem item) {
		// Reverse of onItemAdded: the checkbox, name and value are written back to the item.
		item.setMerged(isChecked());
		item.setName(getLabel());
		item.setText(getValue());
	}

	public void setEditable(boolean checked) {
		// Enables or disables both fields; their focusability stays as set in the constructor.
		nameField.setEnabled(checked);
		valueField.setEnabled(checked);
	}

	public void setWidth(int width) {
		this.width = width;
		revalidate();
	}

	public Dimension getPreferredSize() {
		// Width comes from the constructor or setWidth; height comes from the layout.
		return new Dimension(width, super.getPreferredSize().height);
	}

	// get/set state

	public boolean isChecked() {
		return checkBox.isSelected();
	}

	public void setChecked(boolean checked) {
		checkBox.setSelected(checked);
	}

	public String getLabel() {
		return nameField.getText();
	}

	public void setLabel(String name) {
		nameField.setText(name);
	}

	public String getValue() {
		return valueField.getText();
	}

	public void setValue(String text) {
		valueField.setText(text);
	}

	public void setBusy(boolean busy) { }

	public void setReadOnly(boolean readOnly) {
		// A bar on an editable row is always painted; on other rows it follows readOnly.
		colorBar.setOpaque(readOnly || editable);
	}

	public void setFocusIndex(int index) {
		// Index 0 focuses the name field and 1 the value field.
		focusOrder.focusComponent(index);
	}
}
