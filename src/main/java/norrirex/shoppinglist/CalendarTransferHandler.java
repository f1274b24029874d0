/*
 * A ListTransferHandler that passes each of its hooks for exporting, importing and listing flavors
 * on to a TransferSupport object. One support class can therefore serve a component's drag and
 * drop. The handler gives the base class false as its first argument, along with the given default
 * actions.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;

/**
 * Transfer handler that hands the transferred data over to a TransferSupport.
 */
public class CalendarTransferHandler extends ListTransferHandler {
	norrirex.shoppinglist.TransferSupport support;

	public CalendarTransferHandler(norrirex.shoppinglist.TransferSupport support, int defaultActions) {
		super(false, defaultActions);
		this.support = support;
	}

	protected boolean importItems(JComponent comp, Object[] data) {
		return support.importData(comp, data);
	}

	protected Object[] getTransferObjects(JComponent c) {
		return support.createTransferable(c);
	}

	protected Object[] getTransferObjectsForAction(JComponent c, int action) {
		return support.getDataAt(c, action);
	}

	protected DataFlavor[] getTransferFlavors(JComponent c) {
		return support.getImportFlavors(c);
	}

	protected DataFlavor[] getTransferFlavorsForAction(JComponent c, int action) {
		return support.getFlavorsAt(c, action);
	}

	protected DataFlavor[] getImportFlavors(JComponent c) {
		return support.getExportFlavors(c);
	}

	/**
	 * After a move, the support removes what was moved before the base class finishes the export;
	 * a copy leaves the source untouched.
	 */
	protected void exportDone(JComponent c, Transferable data, int action) {
		if (action == MOVE) {
			support.cleanup();
		}
		super.exportDone(c, data, action);
	}
}
