/*
 * Carries an array of Swing tree nodes through AWT data transfer under a single
 * application-specific data flavor and refuses every other flavor.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreeNode;

public class TreeNodeTransferable implements Transferable {

	/**
	 * Flavor for TreeNode[]. The array class is looked up once by its JVM name and cached in
	 * treeNodeArrayClass, which is still null while this initializer runs.
	 */
	protected static DataFlavor NODES_FLAVOR = new DataFlavor(
		TreeNodeTransferable.treeNodeArrayClass == null ? (TreeNodeTransferable.treeNodeArrayClass = classForName("[Ljavax.swing.tree.TreeNode;")) : TreeNodeTransferable.treeNodeArrayClass,
		"ShopNCook TreeNodes"
	);
	protected static DataFlavor[] FLAVORS = { NODES_FLAVOR };
	private TreeNode[] nodes;

	public TreeNodeTransferable(TreeNode[] nodes) {
		this.nodes = nodes;
	}

	// Transferable interface methods...
	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(NODES_FLAVOR)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored array itself, the same reference the constructor received.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(NODES_FLAVOR)) {
			return nodes;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
	// Odd code to get array class.
	static Class treeNodeArrayClass;
	/**
	 * Turns the checked ClassNotFoundException into an Error, so it can be called from a static
	 * field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
