/*
 * Lets the user tick categories in a sorted, checkable list and type in new ones, then returns the
 * ticked names as one '|'-separated string. The constructor merges the given categories with those
 * already in the current string, then builds a one-column table whose renderer and editor both
 * draw a checkbox ticked from selectedCategories. A click on a row goes through
 * CategoryCellEditor, which updates selectedCategories when the edit stops. The add button, or
 * Enter in the text field, appends a new name. getSelectedCategoriesString stops any open edit
 * first so the last click counts.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CategoryPicker extends GridBagPanel {
	String categoryString;
	/**
	 * Sorted list of every category shown as a table row; it is a private copy, so adding names
	 * never changes the caller's vector.
	 */
	Vector allCategories;
	/**
	 * Ticked names in the order they were parsed or first ticked; this order, not the sorted one,
	 * is the order of the output string.
	 */
	Vector selectedCategories;
	JTable table;
	JButton addButton;
	JTextField newCategoryField;
	AbstractTableModel tableModel;

	public CategoryPicker(Vector available, String current) {
		allCategories = (Vector) available.clone();
		categoryString = current;
		// The empty name is dropped so it never shows up as a blank row.
		allCategories.remove("");
		selectedCategories = new Vector();
		// Example: "Fruit| Dairy |Fruit" yields Fruit and Dairy once each, trimmed, and each is
		// added to allCategories if it was missing there.
		String[] cats = UiUtil.splitOn(current, '|');
		for (int i = 0; i < cats.length; i++) {
			String s = cats[i].trim();
			if (!cats[i].trim().equals("")) {
				if (selectedCategories.contains(s)==false) selectedCategories.add(s);
				if (allCategories.contains(s)==false) allCategories.add(s);
			}
		}
		Collections.sort(allCategories);
		buildUi();
	}
	public Dimension getPreferredSize() {
		return new Dimension(300,400);
	}
	private void buildUi() {
		table = new JTable();
		table.setOpaque(true);
		table.setBackground(Color.WHITE);
		table.setTableHeader(null);
		tableModel = new AbstractTableModel() {
			public int getRowCount() { return allCategories.size(); }
			public int getColumnCount() {return 1;}
			public Object getValueAt(int row, int col) { return allCategories.get(row); }
			public Class getColumnClass(int col) { return String.class; }
			public boolean isCellEditable(int row, int col) { return true; }
		};
		table.setModel(tableModel);
		table.setDefaultRenderer(String.class, new TableCellRenderer() {
			// One checkbox is reused for every row; only its text and ticked state are reset on
			// each call, from selectedCategories.
			JCheckBox checkBox = new FixedWidthCheckBox("",90);
			{
				checkBox.setBackground(Color.WHITE);
				checkBox.setOpaque(false);
			}
			public Component getTableCellRendererComponent(JTable tab, Object value, boolean selected, boolean hasFocus, int row, int col) {
				checkBox.setText((String)value);
				checkBox.setSelected(selectedCategories.contains(value));
				return checkBox;
			}
		});
		table.setDefaultEditor(String.class, new CategoryCellEditor());
		addButton = new IconButton("+",true);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String newValue = newCategoryField.getText();
				// Blank input is ignored; a new name is added and ticked, a known name is only
				// ticked, and the list is re-sorted before the table reloads so row indices match.
				if (newValue.equals("")==false) {
					if (allCategories.contains(newValue)==false) {
						allCategories.add(newValue);
						selectedCategories.add(newValue);
						Collections.sort(allCategories);
					} else {
						if (selectedCategories.contains(newValue)==false) {
							selectedCategories.add(newValue);
						}
					}
					tableModel.fireTableDataChanged();
					// The row is looked up after sorting so the scroll lands where the name now
					// sits.
					int pos = allCategories.indexOf(newValue);
					table.scrollRectToVisible(table.getCellRect(pos,0,false));
				}
				newCategoryField.setText("");
			}
		});
		newCategoryField = new JTextField("");
		KeyStroke returnKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
		// Enter in the field runs the same code as the add button through doClick.
		newCategoryField.getInputMap().put(returnKey,"addCategory");
		newCategoryField.getActionMap().put("addCategory", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				addButton.doClick();
			}
		});
		// Each row index comes from y and is bumped after the row's last component, so the text
		// field and add button share one row.
		int y = 0;
		addComponent(new JLabel(ShoppingList.getLocalizedString("selectCategoryNamesPrompt")),0,y++,2,1,5,5,0,0,GridBagConstraints.HORIZONTAL);
		JScrollPane pane = new JScrollPane(table);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pane.getViewport().setBackground(Color.WHITE);
		addComponent(pane,0,y++,2,1,5,5,1,1,GridBagConstraints.BOTH);
		addComponent(new JLabel(ShoppingList.getLocalizedString("addCategoryInListPrompt")),0,y++,2,1,5,5,0,0,GridBagConstraints.HORIZONTAL);
		addComponent(newCategoryField,0,y,1,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
		addComponent(addButton,1,y++,1,1,5,5,0,0,GridBagConstraints.NONE);
	}
	public String getSelectedCategoriesString() {
		// Commits a checkbox still being edited so its change reaches selectedCategories before
		// the string is built.
		stopEditing();
		StringBuffer buf = new StringBuffer("");
		// Example: Fruit then Dairy builds "|Fruit|Dairy"; cutting the leading bar gives
		// "Fruit|Dairy", and no selections give "".
		for (Enumeration en = selectedCategories.elements(); en.hasMoreElements();) {
			String s = (String)en.nextElement();
			buf.append("|"+s);
		}
		if (buf.length()>0) return buf.toString().substring(1);
		else return "";
	}
	public void stopEditing() {
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
	}
	public class CategoryCellEditor extends AbstractCellEditor implements TableCellEditor {
		JCheckBox checkBox;
		public CategoryCellEditor() {
			checkBox = new FixedWidthCheckBox("",90);
			checkBox.setBackground(Color.WHITE);
			checkBox.setOpaque(false);
		}
		/**
		 * JTable reads this value when editing stops, so this is where a click on a row is
		 * recorded in selectedCategories.
		 */
		public Object getCellEditorValue() {
			String s = checkBox.getText();
			if (s.equals("")==false) {
				if (checkBox.isSelected() && selectedCategories.contains(s)==false) selectedCategories.add(s);
				else if (!checkBox.isSelected() && selectedCategories.contains(s)) selectedCategories.remove(s);
			}
			return checkBox.getText();
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean select, int row, int col) {
			checkBox.setText((String)value);
			checkBox.setSelected(selectedCategories.contains(value));
			return checkBox;
		}
	}
}
