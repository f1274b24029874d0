/*
 * Contract for transferring a component's data as object arrays described by DataFlavors. It
 * offers whole-component and per-index lookups plus a cleanup hook.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

public interface TransferSupport {
	public boolean importData (JComponent c, Object[] o);
	public Object[] createTransferable (JComponent c);
	public void cleanup();
	public DataFlavor[] getImportFlavors (JComponent c);
	public DataFlavor[] getExportFlavors (JComponent c);
	public Object[] getDataAt(JComponent c, int i);
	public DataFlavor[] getFlavorsAt(JComponent c, int i);
}
