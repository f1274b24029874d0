/*
 * Mouse listener that opens its popup menu where the user clicked, on any component passed to the
 * constructor or to bind. The menu can be swapped later with setPopupMenu, and a null menu shows
 * nothing.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu on the popup trigger of the components bound to it.
 */
public class ComponentBinder extends MouseAdapter {
	JPopupMenu popupMenu;

	public ComponentBinder(JPopupMenu popupMenu, Component component) {
		this.popupMenu = popupMenu;
		bind(component);
	}

	public void bind(Component component) {
		component.addMouseListener(this);
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	/**
	 * Both press and release are checked because platforms differ in which of the two is the popup
	 * trigger.
	 */
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && popupMenu != null) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
