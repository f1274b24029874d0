/*
 * A menu of radio items, one for each tab of the MainTabbedPane in ordinal order, with shortcut
 * keys counting from 1. After them come an optional extra action and one entry for each window
 * that tabStateNotifier holds. The menu listens to that notifier: data changes rebuild the whole
 * menu, item changes select the matching radio item, and clearing or closing disables or
 * re-enables the radio items.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class SelectionMenu extends JMenu implements ListEventHandler {
	private MainTabbedPane options;
	private int selectedIndex;
	private JMenuItem extraItem;
	private Action action;

	public SelectionMenu(String catLabel, MainTabbedPane options, int selIndex, Action action) {
		super(catLabel);
		this.options = options;
		this.selectedIndex = selIndex;
		this.action = action;
		options.tabStateNotifier.addListener(this);
		buildItems();
	}
	private void buildItems() {
		ButtonGroup grp = new ButtonGroup();
		for(int i = 0; i < options.getOrdinalCount(); i++) {
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(options.tabTitles[options.fromOrdinal(i)]);
			// Example: the first tab gets the menu shortcut modifier plus 1.
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1+i, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			// The menu position is the ordinal, and the listener receives the tab index mapped
			// through fromOrdinal.
			menuItem.addActionListener(new SelectItemListener(this, options.fromOrdinal(i)));
			if(i == options.toOrdinal(selectedIndex))
				menuItem.setSelected(true);
			grp.add(menuItem);
			add(menuItem);
		}
		if(action != null) {
			addSeparator();
			extraItem = new JMenuItem(action);
			add(extraItem);
		}
		addSeparator();
		if(options.tabStateNotifier.size() > 0) {
			for(int i = 0; i < options.tabStateNotifier.size(); i++) {
				JMenuItem item = new JMenuItem(options.tabStateNotifier.getTitle(i));
				item.addActionListener(new ShowWindowListener(this, options.tabStateNotifier.getWindow(i)));
				add(item);
			}
		}
	}
	public void onDataChanged() {
		this.invalidate();
		this.removeAll();
		buildItems();
	}
	public void onItemChanged(int idx) {
		if(idx > -1)
			((JRadioButtonMenuItem)getItem(options.toOrdinal(idx))).setSelected(true);
	}
	public void onSelectionCleared() {
		for(int i = 0; i < options.getOrdinalCount(); i++)
			((JRadioButtonMenuItem)getItem(i)).setEnabled(false);
	}
	public void onClose() {
		for(int i = 0; i < options.getOrdinalCount(); i++)
			((JRadioButtonMenuItem)getItem(i)).setEnabled(true);
	}

	static MainTabbedPane getOptions(SelectionMenu menu) {
		return menu.options;
	}
}
