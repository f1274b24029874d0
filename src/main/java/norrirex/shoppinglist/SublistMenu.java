/*
 * Menu for sublist editing whose New, Delete and, when present, Quit items call newSublist,
 * deleteSublist or quit on the given SublistEditorPanel. The owner calls setEditingState to enable
 * Delete only while an item is active.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class SublistMenu extends JMenu {
  private SublistEditorPanel listener;
  private JMenuItem newItem, deleteItem, quitItem;

  public SublistMenu(String label, SublistEditorPanel listener) {
    super(label);
    this.listener = listener;
    buildMenu();
  }
  
  private void buildMenu() {
    // New
    newItem = new JMenuItem(ShoppingList.getLocalizedString("newSublistItem"));
    // The accelerator is N with the platform's menu shortcut modifier; the Delete item gets no
    // accelerator.
    newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    newItem.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          listener.newSublist();
        }
      }
    );
    add(newItem);
    // Delete
    deleteItem = new JMenuItem(ShoppingList.getLocalizedString("deleteSublistItem"));
    deleteItem.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          listener.deleteSublist();
        }
      }
    );
    add(deleteItem);
    // The separator and the Quit item are added only when the mrj.version system property is
    // unset; otherwise quitItem stays null.
    if (System.getProperty("mrj.version") == null) {
      addSeparator();
      // Quit
      quitItem = new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
      quitItem.setAccelerator(KeyStroke.getKeyStroke('Q', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      quitItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          listener.quit();
        }
      });
      add(quitItem);
    }
  }
  
  /**
   * Only itemActive is read; the other two flags have no effect here.
   */
  protected void setEditingState(boolean itemActive, boolean itemEdited, boolean itemSelected) {
   deleteItem.setEnabled(itemActive);
  }
  
}
