/*
 * Action for a menu entry that brings up the one window passed in at construction by calling its
 * show method.
 */
package norrirex.shoppinglist;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowWindowListener implements ActionListener {
	Window window;
	private final SelectionMenu menu;
	
	public ShowWindowListener(SelectionMenu menu, Window window) {
		this.menu = menu;
		this.window = window;
	}
	public void actionPerformed(ActionEvent ev) {
		this.window.show();
	}
}
