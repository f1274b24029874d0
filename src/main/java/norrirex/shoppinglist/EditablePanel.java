package norrirex.shoppinglist;

import java.awt.Component;

/**
 * A stamp used to render or edit a table cell: shows a value in its component,
 * hands the edited value back and moves the focus to a field of the row.
 */
public abstract class EditablePanel {

	public abstract Component getComponent();

	public abstract void setValue(Object value, boolean isSelected);

	public abstract Object getValue();

	public abstract boolean isEditable();

	public abstract void setSelectedIndex(int width);

	public abstract void removeRow(int index);

	public abstract KeyNavigator getDetails();
}
