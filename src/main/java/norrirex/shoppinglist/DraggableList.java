/*
 * A JList that can act as a drag source and maps the platform menu shortcut plus A to selecting
 * every row. A drag starts only from a row that is already selected. The list's transfer handler,
 * cast to DragTransferHandler, builds the data, and the drag image is the dragged row's text.
 * TransferManager is told of each drag, and when the drop ends the handler's exportDone receives
 * the final drop action.
 */
package norrirex.shoppinglist;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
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

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.KeyStroke;

public class DraggableList extends JList implements DragGestureListener, DragSourceListener {
    /**
     * Sets whether a drag moves rather than copies by default; holding Alt during the gesture
     * forces a copy.
     */
    boolean moveOnDrag;
    
    public DraggableList(boolean draggable, boolean moveOnDrag) {
        this.moveOnDrag = moveOnDrag;
        if (draggable) {
            DragSource dragsource = DragSource.getDefaultDragSource();
            // The recognizer allows both copy and move; the actual choice is made per gesture in
            // dragGestureRecognized.
            dragsource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }
        // getMenuShortcutKeyMask gives the platform's menu modifier, so this is Ctrl+A or
        // Command+A depending on the system.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        getInputMap().put(key, "selectAll");
        getActionMap().put("selectAll", new AbstractAction() {
                public void actionPerformed(ActionEvent ev) {
                    DraggableList.this.setSelectionInterval(0, getModel().getSize() -1); 
                }
            });
    }
    
    public void dragGestureRecognized(DragGestureEvent event) {
        Point origin = event.getDragOrigin();
        // A gesture begun on an unselected row is discarded by resetting the recognizer, so
        // press-and-drag there keeps normal selection behaviour.
        int idx = locationToIndex(origin);
        if (isSelectedIndex(idx)) {
            boolean move = moveOnDrag;
            if (event.getTriggerEvent().isAltDown()) 
                move = false;
            Rectangle cellBounds = getCellBounds(idx, idx);
            // The offset places the drag image where the row sits relative to the pointer; a cell
            // at (0,40) pressed at (25,52) gives (-25,-12).
            Point imageOffset = new Point(cellBounds.x - origin.x, cellBounds.y - origin.y);
            DragTransferHandler handler = (DragTransferHandler)getTransferHandler();
            // With no transfer handler, no drag starts and TransferManager is not told.
            if (handler != null) {
                Transferable transferable = handler.createTransferable(this);
                event.startDrag(move ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop,
                                TextImageRenderer.renderText(getModel().getElementAt(idx).toString()),
                                imageOffset, 
                                transferable, this);
                // TransferManager gets the same handler and data as the drag, with the action
                // matching the move or copy cursor chosen above.
                TransferManager.start(handler, transferable, move ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY);
            }
        } else {
            event.getSourceAsDragGestureRecognizer().resetRecognizer();
        }
    }

    public void dragEnter(DragSourceDragEvent event) {

    }
    
    public void dragExit(DragSourceEvent event) {

    }
    
    public void dragDropEnd(DragSourceDropEvent event) {
        DragTransferHandler handler = (DragTransferHandler)getTransferHandler();
        if (handler != null) 
            handler.exportDone(this, event.getDragSourceContext().getTransferable(), event.getDropAction());
    }

    public void dragOver(DragSourceDragEvent event) {
    }
    
    public void dropActionChanged(DragSourceDragEvent event) {
    }
}
