/*
 * Edits tree nodes whose user object is an ItemWrapper, using one shared ChoicePanel.
 * getTreeCellEditorComponent loads the node's wrapper into the panel and remembers the node.
 * getCellEditorValue saves the panel back into that wrapper and returns the node itself. Nodes
 * holding any other object get a plain "ROOT" label. Stopping or cancelling only notifies the
 * registered listeners, passing the same ChangeEvent each time.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

/** This class provides a tree cell editor for editing the items of a tree.
 */
public class TreeNodeEditor implements TreeCellEditor {

    protected Vector editors; // <CellEditorListener>
    /**
     * A single panel is reused for every node, so it holds only the node currently being edited.
     */
    private ChoicePanel nodeEditor;
    private ChangeEvent changeEvent;
	private JTree tree;
	private Object editedNode;

    public TreeNodeEditor(Vector options) {
        nodeEditor = new ChoicePanel(options);
        editors = new Vector();
        changeEvent = new ChangeEvent(this);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object node, boolean isSelected,
                                                boolean expanded, boolean leaf, int row) {
        // Remembered so that getCellEditorValue saves into the node that was loaded.
        editedNode = node;
    	this.tree = tree;
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode) node;
		Object wrapper = tn.getUserObject();
        if (wrapper instanceof ItemWrapper) {
        	    nodeEditor.load((ItemWrapper)wrapper);
           return nodeEditor;
 		}
		else return new JLabel("ROOT");
    }

    public void addCellEditorListener(CellEditorListener l) {
        editors.addElement(l);
    }
    public void removeCellEditorListener(CellEditorListener l) {
        editors.remove(l);
    }
    public void cancelCellEditing() {
        Enumeration e = editors.elements();
        while (e.hasMoreElements()) ((CellEditorListener)e.nextElement()).editingCanceled(changeEvent);
    }

    public Object getCellEditorValue() {
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) editedNode;
		Object wrapper = tn.getUserObject();
        // The cast assumes the edited node holds an ItemWrapper.
        nodeEditor.save((ItemWrapper)wrapper);
 		return editedNode;
    }
    
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
		    MouseEvent mouse = (MouseEvent)e;
			// The modifiers must equal BUTTON1_MASK exactly, so a left click with Shift or Ctrl
			// held, a double click, or any other button does not start editing.
			if (mouse.getClickCount()==1 && mouse.getModifiers()==InputEvent.BUTTON1_MASK) return true;
		}
	return false;
	}

	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

    public boolean stopCellEditing() {
        Enumeration e = editors.elements();
        while (e.hasMoreElements()) ((CellEditorListener)e.nextElement()).editingStopped(changeEvent);
        // Always returns true, so editing is never refused.
        return true;
    }

}
