/*
 * Leaves transfer creation to the standard TransferHandler, and after each export ends hands this
 * handler and its data to TransferManager.drop.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class DragTransferHandler extends TransferHandler {
	   protected Transferable createTransferable (JComponent c) {
	        return super.createTransferable(c);
	   }

	    protected void exportDone (JComponent c, Transferable data, int action) {
	    	super.exportDone(c, data, action);
	    	TransferManager.drop(this, data);
	    }
}
