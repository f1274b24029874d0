/*
 * Keeps two parallel lists, one of open windows and one of their titles, so that index i in each
 * refers to the same window. register appends to both lists and unregister removes the same index
 * from both, and each then sends a data-changed notice to every listener. Each fire method walks
 * the listeners in the order they were added and calls one handler method on each.
 */
package norrirex.shoppinglist;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the list of the open windows that are shown in the tab menus and
 * tells the menus when the windows or the tabs change.
 */
public class TabStateNotifier {
	/**
	 * Parallel to titles: the window at index i carries the title at index i, so both lists must
	 * always change together.
	 */
	Vector windows = new Vector();
	Vector titles = new Vector();
	Vector listeners = new Vector();

	public void addListener(ListEventHandler listener) {
		listeners.add(listener);
	}

	public void register(Window window, String title) {
		windows.add(window);
		titles.add(title);
		fireDataChanged();
	}

	/**
	 * A window that was never registered gives index -1, so nothing changes or fires. A window
	 * registered twice loses only its first entry.
	 */
	public void unregister(Window window) {
		int index = windows.indexOf(window);
		if (index != -1) {
			windows.remove(index);
			titles.remove(index);
			fireDataChanged();
		}
	}

	public int size() {
		return windows.size();
	}

	public String getTitle(int index) {
		return (String)titles.elementAt(index);
	}

	public Window getWindow(int index) {
		return (Window)windows.elementAt(index);
	}

	public void fireDataChanged() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			((ListEventHandler)e.nextElement()).onDataChanged();
		}
	}

	public void fireTabChanged(int index) {
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			((ListEventHandler)e.nextElement()).onItemChanged(index);
		}
	}

	public void fireTabsDisabled() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			((ListEventHandler)e.nextElement()).onSelectionCleared();
		}
	}

	public void fireTabsEnabled() {
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			((ListEventHandler)e.nextElement()).onClose();
		}
	}
}
