/*
 * Shows one CheckNode as a row with a single check box labelled with the node's value. setItem
 * copies the node's selection into the box with events muted, user clicks arrive through
 * itemStateChanged and go to every registered ChangeListener, and storeSelection writes the box's
 * state back into a node.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShoppingCheckRow extends GridBagPanel implements ItemListener {
	private JCheckBox checkBox;
	private Vector listeners = new Vector();
	private ChangeEvent changeEvent;
	private int width;

	private CheckNode item;
	// false while the check box is updated from an item, so no change events are fired
	private boolean notifying = true;
	public ShoppingCheckRow(int aWidth, boolean doubleLineModeJComponent) {
		setOpaque(false);
		width = aWidth;
		// One event object, with this row as its source, is reused for every notification.
		changeEvent = new ChangeEvent(this);
		checkBox = new JCheckBox("");
		checkBox.setFocusable(doubleLineModeJComponent);
		// A new row starts checked until setItem loads a node.
		checkBox.setSelected(true);
		checkBox.setOpaque(false);
		checkBox.addItemListener(this);
		int n = 0;
		addComponentAnchored(checkBox, n++, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	protected void fireStateChanged() {
		Enumeration elements = listeners.elements();
		ChangeListener listener;
		while (elements.hasMoreElements()) {
			listener = (ChangeListener)elements.nextElement();
			listener.stateChanged(changeEvent);
		}
	}
	public void itemStateChanged(ItemEvent e) {
		if (notifying)
			fireStateChanged();
	}
	
	/**
	 * Both the item and its value are dereferenced, so neither may be null. Muting events around
	 * setSelected keeps this programmatic sync from reaching listeners as a user change.
	 */
	public void setItem(CheckNode item) {
		this.item = item;
		
		boolean selected = item.isSelected();
		notifying = false;
		setSelected(selected);
		notifying = true;
		Object value = item.getValue();
		checkBox.setText(value.toString());
	}

	public void storeSelection(CheckNode aItem) {
		aItem.setSelected(isSelected());
	}
	
	
	/**
	 * The width comes from setWidth or the constructor, and only the height comes from the layout.
	 */
	public Dimension getPreferredSize() {
		int h = super.getPreferredSize().height;
		return new Dimension(width, h);
	}
	public boolean isSelected() {
		
		return checkBox.isSelected();
	}
	public void setSelected(boolean selected) {
		checkBox.setSelected(selected);
	}
	
}
