/*
 * Menu item action that switches the menu's tabbed pane to the tab index captured at construction.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectItemListener implements ActionListener {
	int index;
	private final SelectionMenu menu;
	
	public SelectItemListener(SelectionMenu menu, int i) {
		this.menu = menu;
		this.index = i;
	}
	public void actionPerformed(ActionEvent ev) {
		SelectionMenu.getOptions(menu).selectTab(index);
	}
}
