package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Tracks the state of a drag and drop operation and notifies
 * the registered drop handlers.
 */
public class TransferManager {
	
	/**
	 * The source of the current drag operation.
	 */
	public static DragTransferHandler dragSource = null;
	
	/**
	 * The action of the current drag operation.
	 */
	public static int dragAction = DnDConstants.ACTION_NONE;
	
	/**
	 * The current drop target, or null if there is none.
	 */
	public static Marker currentTarget = null;
	
	/**
	 * Current transferable data.
	 */
	public static Transferable dragData = null;
	
	/**
	 * A target instance distinct from null.
	 */
	public static Marker noTarget = new Marker() {};
	
	/**
	 * Listeners.
	 */
	public static Vector listeners = new Vector();
	
	/**
	 * Start a drag so that we know where the user has come from.
	 */
	public static void start(DragTransferHandler source, 
		Transferable data, int action) {
		// Overwrites any earlier drag state. Only one drag is tracked at a time, in static fields.
		TransferManager.dragSource = source;
		TransferManager.dragData = data;
		TransferManager.dragAction = action;
	}
	
	/**
	 * Returns the drag source.
	 */
	public static DragTransferHandler getSource() {
		return dragSource;
	}
	
	/**
	 * Returns the current drop target.
	 */
	public static Marker getTarget() {
		return currentTarget;
	}

	/**
	 * Sets the target if the data is the data being dragged,
	 * otherwise resets the state.
	 */
	public static void setTargetIfMatches(Marker target, Transferable t, 
		DataFlavor flavor) {
		try {
			// Data is compared by identity under each side's first flavor. Any exception, such as
			// no drag being started, resets the state.
			if (dragData.getTransferData(
				dragData.getTransferDataFlavors()[0])
					== t.getTransferData(
						t.getTransferDataFlavors()[0])) {
				currentTarget = target;
			} else {
				// A mismatch clears the source as well, so a later drop of this drag notifies no
				// one.
				reset();
			}
		} catch (Exception ex) {
			reset();
		}
	}

	/**
	 * Resets the state when the drag leaves a target.
	 */
	public static void dragExit(Marker target, Transferable t) { 
		// Leaving any target clears all drag state, including the source.
		reset();
	}
	
	/**
	 * Finish the drop, notifying listeners if the source and data match
	 * and a target is set.
	 */
	public static void drop(DragTransferHandler source, 
		Transferable data) {
		try {
			// Listeners are told only when the source and the data identity match and a target is
			// set. Exceptions are swallowed.
			if (source == dragSource &&
				dragData.getTransferData(
					dragData.getTransferDataFlavors()[0])
						== data.getTransferData(
					data.getTransferDataFlavors()[0])) {
				if (currentTarget != null) {
					notifyListeners(dragSource, currentTarget, dragData, dragAction);
				}
			}
		} catch (Exception e) {}
		// Reset always runs, so each drag notifies listeners at most once.
		reset();
	}
	
	/**
	 * Reset all manager state variables. 
	 */
	private static void reset() {
		dragSource = null;
		currentTarget = null;
		dragData = null;
		dragAction = DnDConstants.ACTION_NONE;	
	}
	
	/**
	 * Add a listener to the list of listeners.
	 */
	public static void addListener(DropHandler listener) {
		listeners.add(listener);
	}
	
	/**
	 * Notify listeners of a drop event.
	 */
	public static void notifyListeners(DragTransferHandler source, 
		Marker target, Transferable data, int action) {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			DropHandler listener = (DropHandler)e.nextElement();
			// Listeners run in registration order. An exception from one is swallowed by drop and
			// skips the rest.
			listener.drop(source, target, data, action);
		}
	}
	
	/**
	 * Returns true if a copy is in progress and the data is the data
	 * being dragged.
	 */
	public static boolean isSameData(Transferable data) {
		try {
			// Only a copy action can match. Any exception counts as no match.
			return dragAction == DnDConstants.ACTION_COPY 
				&& data.getTransferData(data.getTransferDataFlavors()[0])
					== dragData.getTransferData(dragData.getTransferDataFlavors()[0]);
		} catch (Exception ex) {
			return false;
		}
	} 
}
