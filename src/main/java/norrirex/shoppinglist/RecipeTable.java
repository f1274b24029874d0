/*
 * Shows a Vector of list items in a table through ListTableModel. The Up and Down keys reorder the
 * selected rows by editing that same Vector in place and then refreshing the model. When
 * draggable, the table is its own drag source: mouse presses record the selected rows, a drag from
 * a selected row starts with a text image of that row and registers the transferable with
 * TransferManager, and the end of the drop goes back to the table's transfer handler.
 */
package norrirex.shoppinglist;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;

/**
 * A table of list items that supports reordering and drag&drop
 */

public class RecipeTable extends JTable implements DragGestureListener, DragSourceListener {
	ListTableModel tableModel;
	Vector items;
	/* Save it from the MouseListener in this class */
	int[] draggedRows = null;
	/**
	 * Cached Class for String, loaded on first construction and used as the key for the tooltip
	 * renderer.
	 */
	static Class stringClass;

	public RecipeTable(Vector v, String itemType, boolean removable, ItemEventHandler _handler,
	boolean draggable) {
		/* Call the parent constructor to initialize it */
		super();

		setShowHorizontalLines(false);
		setShowVerticalLines(false);

		items = v;
		tableModel = new ListTableModel(itemType, items, removable, _handler);
		setModel(tableModel);
		setDefaultRenderer(stringClass != null ?
		stringClass : (stringClass = RecipeTable.loadClass("java.lang.String")),
		new TooltipCellRenderer());

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		// The focused input map is consulted before the table's own bindings, so the plain arrow
		// keys move rows instead of the selection.
		getInputMap().put(ks, "up");
		getActionMap().put("up",
			new AbstractAction() { public void actionPerformed(ActionEvent event) { moveSelectedUp(); } });
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		getInputMap().put(ks, "down");
		getActionMap().put("down",
			new AbstractAction() { public void actionPerformed(ActionEvent event) { moveSelectedDown(); } });
		if(draggable) {
			/* Set up drag&drop */
			DragSource dragSource = DragSource.getDefaultDragSource();
			dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_MOVE|DnDConstants.ACTION_COPY,
				this);
			/* Remember the selected rows while the mouse is pressed */
			this.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A snapshot of the selection at press time, cleared on release, so
					// getDraggedRows returns null outside a press.
					draggedRows = getSelectedRows();
				}
				public void mouseReleased(MouseEvent e) {
					draggedRows = null;
				}
			});
		}
	}

	public void setItems(Vector v) {
		stopEditing();
		items = v;
		clearSelection();
		tableModel.setRows(items);
	}

	public void stopEditing() {
		if(this.isEditing())
			this.getCellEditor().stopCellEditing();
	}

	public void moveSelectedUp() {
		stopEditing();
		int[] rows = this.getSelectedRows();
		Arrays.sort(rows);

		// Nothing moves when row 0 is selected.
		if(rows.length > 0 && rows[0] > 0) {
			// Ascending order lets each row swap with the one above without disturbing the others.
			// With rows 2 and 3 selected, both items move up one and the item at 1 ends at 3.
			for(int i = 0; i < rows.length; i++) {
				Object item = items.remove(rows[i]);
				items.add(rows[i] - 1, item);
			}
			// The model change drops the selection, so it is rebuilt from the saved indices
			// shifted by one.
			clearSelection();
			((AbstractTableModel)getModel()).fireTableDataChanged();
			// Reestablish the selection with the new positions of the rows
			for(int i = 0; i < rows.length; i++) {
				addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
			}
			this.scrollRectToVisible(this.getCellRect(rows[0] - 1, 0, false));
		}
	}

	public void moveSelectedDown() {
		stopEditing();
		int[] rows = this.getSelectedRows();
		Arrays.sort(rows);

		// Nothing moves when the last row is selected.
		if(rows.length > 0 && rows[rows.length - 1] > -1
		&& rows[rows.length - 1] < items.size() - 1) {
			// Descending order serves the same purpose here. With rows 2 and 3 selected, row 3
			// moves to 4 first, then row 2 moves to 3.
			for(int i = rows.length - 1; i >= 0; i--) {
				Object item = items.remove(rows[i]);
				items.add(rows[i] + 1, item);
			}
			clearSelection();
			((AbstractTableModel)getModel()).fireTableDataChanged();
			// Reestablish the selection with the new positions of the rows
			for(int i = 0; i < rows.length; i++) {
				addRowSelectionInterval(rows[i] + 1, rows[i] + 1);;
			}
			this.scrollRectToVisible(this.getCellRect(rows[rows.length - 1] + 1, 0, true));
		}
	}

	// DragGestureListener
	public void dragGestureRecognized(DragGestureEvent event) {
		stopEditing();
		Point orig = event.getDragOrigin();
		int row = rowAtPoint(orig);
		// rowAtPoint gives -1 outside any row, and that row is never selected, so the recognizer
		// is reset and no drag begins.
		if(isRowSelected(row)) {
			int action = DnDConstants.ACTION_MOVE;
			boolean copyIt = event.getTriggerEvent().isAltDown();
			if(copyIt)
				action = DnDConstants.ACTION_COPY;

			Rectangle firstCell = getCellRect(row, 0, false);
			// Drag image offset
			int offsetX = firstCell.x - orig.x;
			int offsetY = firstCell.y - orig.y;
			// Create dragging
			Point textOffs = new Point(offsetX, offsetY);
			// The table's transfer handler must be a DragTransferHandler or null.
			DragTransferHandler transferHandler = (DragTransferHandler)getTransferHandler();
			if(transferHandler != null) {
				Transferable tr = transferHandler.createTransferable(this);
				event.startDrag((action == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop,
					TextImageRenderer.renderText(getModel().getValueAt(row, 0).toString()), textOffs, tr, this);
				TransferManager.start(transferHandler, tr, (action == DnDConstants.ACTION_MOVE) ?
					TransferHandler.MOVE : TransferHandler.COPY);
			}
		}
		else
			event.getSourceAsDragGestureRecognizer().resetRecognizer();
	}
	// DragSourceListener
	public void dragEnter(DragSourceDragEvent event) {
	}
	public void dragExit(DragSourceEvent event) {
	}
	public void dragDropEnd(DragSourceDropEvent event) {
		DragTransferHandler transferHandler = (DragTransferHandler)getTransferHandler();
		if(transferHandler != null) {
			transferHandler.exportDone(this,
				event.getDragSourceContext().getTransferable(), event.getDropAction());
		}
	}
	public void dragOver(DragSourceDragEvent event) {
	}
	public void dropActionChanged(DragSourceDragEvent event) {
	}

	public int[] getDraggedRows() {
		return draggedRows;
	}
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// The checked exception is rethrown as an unchecked Error, so callers need no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
