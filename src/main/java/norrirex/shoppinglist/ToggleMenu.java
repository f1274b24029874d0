package norrirex.shoppinglist;

import javax.swing.JMenu;

/** ToggleMenu is a JMenu with a toggle hook that subclasses may override.
 */
public class ToggleMenu extends JMenu {
	/**
	 * Empty by default; subclasses override it to react to the toggle value.
	 */
	protected void onToggle(boolean on) {}
}
