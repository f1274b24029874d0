package norrirex.shoppinglist;

import javax.swing.JMenu;

/**
 * Base menu for lists; subclasses override onSelectionChanged to react when a selection becomes
 * empty or non-empty.
 */
public class ListMenu2 extends JMenu {
    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onSelectionChanged(boolean nonEmpty) {
    }
}
