/*
 * Wraps one ItemEditorRow as the editor component: setValue loads a ListItem into the row,
 * isEditable copies the row's fields back into that same item, and getValue hands out a clone of
 * it, so edits reach the caller only after isEditable has run.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;


public class ColoredFieldEditor extends EditablePanel implements ActiveStateListener {
	ItemEditorRow row;
	ListItem item;

	public ColoredFieldEditor(boolean p_Transparent, boolean p_Validate, int p_Width, Color p_Background) {
		row = new ItemEditorRow("", "", false, p_Width, p_Validate, false, p_Background, p_Transparent);
	}
	
	public KeyNavigator getDetails() {
		return row.getLayout4();
	}
	
	public void setSelectedIndex(int p_Width) {
		row.setWidth(p_Width);
	}

	/**
	 * Active hides the row's main part; inactive shows it again.
	 */
	public void setActive(boolean p_Active) {
		if (p_Active) {
			row.setMainHidden(true);
		} else {
			row.setMainHidden(false);
		}
	}

	public Component getComponent() {
		return row;
	}
	
	public void setValue(Object p_Value, boolean p_Transparent) {
		item = (ListItem) p_Value;
		row.showItem(item);
		row.setFieldsOpaque(p_Transparent);
	}

	public Object getValue() {
		return item.clone();
	}

	public boolean isEditable() {
		row.applyItem(item);
		return true;
	}
	
	public void removeRow(int p_Index) {
		row.getLayout4().focusComponent(p_Index);
	}
}
