/*
 * Serves a table column with two EditablePanel instances: a renderer that is refilled for every
 * painted cell, and an editor that is filled when an edit starts. The table gets back the cell's
 * original value, and the editor's starting value is kept separately.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DualCellEditor extends AbstractCellEditor
	implements TableCellEditor, TableCellRenderer {
	Vector listeners = new Vector();
	EditablePanel renderer, editor;
	Object cellValue, editorValue;
	ChangeEvent changeEvent;
	int clickCount;

	public DualCellEditor(EditablePanel renderer, EditablePanel editor, int clicks) {
		this.renderer = renderer;
		this.editor = editor;
		this.clickCount = clicks;
		changeEvent = new ChangeEvent(this);
	}
	public void setPrecision(int precision) {
		if(editor != null)
			editor.setSelectedIndex(precision);
		renderer.setSelectedIndex(precision);
	}
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		if(value != null) {
			renderer.setValue(value, isSelected);
			return renderer.getComponent();
		}
		else
			try {
				// A null value prints a stack trace and yields a fresh placeholder label instead
				// of the shared renderer panel.
				throw new Exception("TableCellEditorRenderer.getTableCellRendererComponent, called with null!!");
			}
			catch(Exception e) {
				e.printStackTrace();		
				return new JLabel("NULL");
			}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
	   boolean isSelected, int row, int column) {
		editor.setValue(value, isSelected);
		cellValue = value;
		// This is captured right after setValue, so getEditorValue reports what the editor showed
		// at the start of this edit.
		editorValue = editor.getValue();
		return editor.getComponent();
	}

	public Object getEditorValue() {
		return editorValue;
	}

	public Object getCellEditorValue() {
		return cellValue;
	}

	public boolean isCellEditable(EventObject anEvent) {
		// A null event is accepted. An input event counts only without Alt, Ctrl, Meta or Shift,
		// and a mouse event must also reach clickCount; with 2, a single click is refused. Any
		// other event is refused.
		if(editor != null) {
			if(anEvent == null)
				return true;
			if(anEvent instanceof InputEvent) {
				InputEvent event = (InputEvent)anEvent;
				if(!(event.isAltDown() || event.isControlDown() || event.isMetaDown() || event.isShiftDown())) {
					if(!(anEvent instanceof MouseEvent) || ((MouseEvent)anEvent).getClickCount() >= this.clickCount)
						return true;
				}
			}
		}
		return false;
	}
	public boolean stopCellEditing() {
		boolean valid = editor.isEditable();
		// editingStopped is fired whatever the result, so the table ends the edit even when false
		// is returned.
		fireEditingStopped();
		return valid;
	}
	public void setEditorPrecision(int precision) {
		editor.removeRow(precision);
	}
	public EditablePanel getEditor() {
		return editor;
	}
}
