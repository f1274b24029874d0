/*
 * Gives list components a shared Swing transfer handler whose subclasses supply the objects and
 * data flavors for export and the flavors they accept on import. The object and flavor arrays run
 * in parallel: the Transferable built here returns the i-th object for the i-th flavor. Imports
 * are refused while disabled or when no offered flavor is accepted, and they work with
 * TransferManager so that a handler rejects its own data and records the target on success.
 * Clipboard export happens only when the requested action overlaps the allowed source actions;
 * otherwise it beeps.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public abstract class ListTransferHandler extends DragTransferHandler implements Marker, ClipboardOwner {
	/**
	 * Blocks imports only; exporting and creating transferables ignore it.
	 */
	boolean disabled;
	int sourceActions;
	/**
	 * Returning false makes importData end the drag and try the next offered flavor.
	 */
	protected abstract boolean importItems(JComponent comp, Object[] data) throws IOException, Exception;
	protected abstract Object [] getTransferObjects(JComponent c);
	protected abstract Object [] getTransferObjectsForAction(JComponent c, int action);
	protected abstract DataFlavor [] getTransferFlavors(JComponent c);
	protected abstract DataFlavor [] getTransferFlavorsForAction(JComponent c, int action);
	protected abstract DataFlavor [] getImportFlavors(JComponent c);
	
	public ListTransferHandler(boolean disabled, int defaultActions) {
		this.disabled = disabled;
		this.sourceActions = defaultActions;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public void lostOwnership(Clipboard clip, Transferable trans) {
	}
	
	/**
	 * Returns true as soon as any offered flavor equals any import flavor.
	 */
	public boolean canImport(JComponent c, DataFlavor flavors[]) {
		if (disabled) {
			return false;
		}
		DataFlavor importFlavors[] = getImportFlavors(c);
		for (int i=0; i<flavors.length; i++) {
			for (int j=0; j<importFlavors.length; j++) {
				if (importFlavors[j].equals(flavors[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Tries the offered flavors in order. Data that TransferManager reports as the same transfer
	 * coming back to this same handler ends the drag and is refused, so a drop onto its own source
	 * does nothing.
	 */
	public boolean importData(JComponent c, Transferable trans) {
		DataFlavor flavors[] = trans.getTransferDataFlavors();
		for (int i=0; i<flavors.length; i++) {
			if (canImport(c, new DataFlavor[]{ flavors[i] })) {
				try {
					Object[] t=(Object[])(trans.getTransferData(flavors[i]));
					if (TransferManager.isSameData(trans) && TransferManager.getSource() == this) {
						TransferManager.dragExit(this, trans);
						return false;
					} else {
						if (!importItems(c, t)) {
							TransferManager.dragExit(this, trans);
							continue;
						}
						TransferManager.setTargetIfMatches(this, trans, flavors[i]);
						return true;
					}
				} catch (Exception ex) {
				}
			}
			
		}
		// Reached only when no flavor was imported.
		TransferManager.dragExit(this, trans);
		return false;
	}
	
	public int getSourceActions(JComponent c) {
		return sourceActions;
	}
	
	public void setSourceActions(int action) {
		sourceActions = action;
	}
	
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		// The test is bitwise: COPY (1) passes against COPY_OR_MOVE (3), while MOVE (2) against
		// COPY (1) fails and beeps.
		if ((sourceActions&action)!=0) {
			final Object[] items = getTransferObjectsForAction(comp, action);
			final DataFlavor[] flavors = getTransferFlavorsForAction(comp, action);
			// With nothing selected, export is skipped without a beep.
			if (items!=null && items.length!=0) {
				Transferable trans = new Transferable() {
					Object transferItems[]=items;
					DataFlavor transferFlavors[]=flavors;
					
					public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
						if (!isDataFlavorSupported(flavor)) {
							throw new UnsupportedFlavorException(flavor);
						}
						for (int i=0; i<transferFlavors.length; i++) {
							if (flavor.equals(transferFlavors[i])) {
								// Relies on the parallel arrays: the object at the same index as
								// the matched flavor is the data for that flavor.
								return transferItems[i];
							}
						}
						throw new UnsupportedFlavorException(flavor);
					}
					
					public DataFlavor[] getTransferDataFlavors() {
						return transferFlavors;
					}
					
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						for (int i=0; i<transferFlavors.length; i++) {
							if (transferFlavors[i].equals(flavor)) {
								return true;
							}
						}
						return false;
					}
				};
				// After the clipboard takes the contents, TransferManager is told a transfer has
				// started with no target yet under the first flavor, and exportDone runs at once
				// because a clipboard export is complete at this point.
				clip.setContents(trans, this);
				TransferManager.start(this, trans, action);
				TransferManager.setTargetIfMatches(TransferManager.noTarget, trans, flavors[0]);
				exportDone(comp, trans, action);
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
	protected Transferable createTransferable(JComponent c) {
		final Object[] items = getTransferObjects(c);
		final DataFlavor[] flavors = getTransferFlavors(c);
		// Returning null tells Swing there is nothing to drag.
		if (items==null || items.length == 0) {
			return null;
		}
		Transferable trans = new Transferable() {
			Object transferItems[]=items;
			DataFlavor transferFlavors[]=flavors;
			
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				for (int i=0; i<transferFlavors.length; i++) {
					if (flavor.equals(transferFlavors[i])) {
						return transferItems[i];
					}
				}
				throw new UnsupportedFlavorException(flavor);
			}
			
			public DataFlavor[] getTransferDataFlavors() {
				return transferFlavors;
			}
			
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				for (int i=0; i<transferFlavors.length; i++) {
					if (transferFlavors[i].equals(flavor)) {
						return true;
					}
				}
				return false;
			}
		};
		return trans;
	}
}
