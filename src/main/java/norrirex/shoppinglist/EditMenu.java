/*
 * Builds an edit menu whose Cut, Copy and Paste items act on whichever component last held
 * permanent keyboard focus. All three items share one FocusTrackingListener. It follows the focus
 * manager's "permanentFocusOwner" property, and when an item fires it runs the action that the
 * focused component's ActionMap stores under the item's action command. A separator and a
 * preferences item, which calls owner.performEdit(0), are added only when the "mrj.version" system
 * property is absent.
 */
package norrirex.shoppinglist;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * The edit menu in a window's menu bar.
 * When the "mrj.version" property is set, mnemonics and the preferences
 * item are left out.
 */
public class EditMenu extends JMenu
{
  /**
   * Only the preferences item's listener reads this.
   */
  private MainTabbedPane owner;
  private JMenuItem preferencesItem;

  private JMenuItem cutItem;
  private JMenuItem copyItem;
  private JMenuItem pasteItem;

  public EditMenu(String label,MainTabbedPane owner)
  {
    super(label);
    this.owner=owner;
    if (System.getProperty("mrj.version") == null)
    {
      this.setMnemonic(KeyEvent.VK_E);
    }
    buildItems();
  }

  private void buildItems()
  {
    // A single listener serves all three items, so only one registration with the keyboard focus
    // manager is made per menu.
    FocusTrackingListener listener;

    listener=new FocusTrackingListener();

    cutItem=new JMenuItem(ShoppingList.getLocalizedString("cutItem"));
    // The action command is the name of the standard TransferHandler action, and
    // FocusTrackingListener uses that name as the key into the focused component's ActionMap.
    cutItem.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
    cutItem.addActionListener(listener);
    if (System.getProperty("mrj.version") == null)
    {
      cutItem.setMnemonic(KeyEvent.VK_T);
    }
    // Uses the platform's menu shortcut modifier, so the key is X plus whichever modifier the
    // toolkit reports.
    cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.add(cutItem);

    copyItem=new JMenuItem(ShoppingList.getLocalizedString("copyItem"));
    copyItem.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
    copyItem.addActionListener(listener);
    if (System.getProperty("mrj.version") == null)
    {
      copyItem.setMnemonic(KeyEvent.VK_C);
    }
    copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.add(copyItem);

    pasteItem=new JMenuItem(ShoppingList.getLocalizedString("pasteItem"));
    pasteItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
    pasteItem.addActionListener(listener);
    if (System.getProperty("mrj.version") == null)
    {
      pasteItem.setMnemonic(KeyEvent.VK_P);
    }
    pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.add(pasteItem);

    // When the property is set, preferencesItem stays null and the menu ends after Paste.
    if (System.getProperty("mrj.version") == null)
    {
      addSeparator();

      preferencesItem=new JMenuItem(ShoppingList.getLocalizedString("preferencesItem"));
      preferencesItem.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          owner.performEdit(0);
        }
      });
      this.add(preferencesItem);
    }
  }

  /**
   * Forwards cut, copy and paste commands to the component that
   * currently owns the permanent focus.
   */
  public class FocusTrackingListener implements ActionListener, PropertyChangeListener
  {
    /**
     * The last permanent focus owner that was a JComponent, or null if the owner was anything else
     * or none.
     */
    private JComponent focusedComponent;

    public FocusTrackingListener()
    {
      focusedComponent=null;
      // Tracks the permanent owner rather than the plain focus owner, so temporary focus changes
      // do not replace the remembered component.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",this);
    }

    public void propertyChange(PropertyChangeEvent ev)
    {
      Object val=ev.getNewValue();
      // A non-JComponent or null owner clears the field, and the menu items then do nothing.
      if(val instanceof JComponent)
        focusedComponent=(JComponent) val;
      else
        focusedComponent=null;
    }

    public void actionPerformed(ActionEvent ev)
    {
      // Nothing has been focused yet, or the owner was not a JComponent, so the command is
      // dropped.
      if(focusedComponent==null) return;
      String actionName=ev.getActionCommand();
      // A component with no action under this name, such as one with no paste support, yields null
      // and the command is ignored.
      Action action=(Action) focusedComponent.getActionMap().get(actionName);
      // A new event is built with the focused component as its source, because the transfer
      // actions work on the source component rather than on the menu item.
      if(action!=null)
        action.actionPerformed(new ActionEvent(focusedComponent,ActionEvent.ACTION_PERFORMED,null));
    }
  }
}
