/*
 * Base for the panel's commands: it sets the name, an icon loaded from the file and scaled to size
 * 25, and the tooltip. The second constructor also sets an accelerator keystroke. Both
 * constructors set the mnemonic only when the mrj.version system property is unset, so on runtimes
 * that define it the mnemonic is left out. Subclasses supply actionPerformed.
 */
package norrirex.shoppinglist;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

abstract class ToolbarAction extends AbstractAction {
  private final ShoppingListPanel owner;
  public ToolbarAction (ShoppingListPanel panel, String name,
      String filename, String tip, int shortcut){
    super (name,UiUtil.loadScaledIcon(filename, 25));
    this.owner = panel;
    putValue (Action.SHORT_DESCRIPTION, tip);
    if (System.getProperty("mrj.version")==null){
      putValue (Action.MNEMONIC_KEY, new Integer (shortcut));
    }
  }
  public ToolbarAction (ShoppingListPanel panel, String name,
      String filename, String tip, KeyStroke keyStroke, int shortcut){
    super (name,UiUtil.loadScaledIcon(filename, 25));
    this.owner = panel;
    putValue (Action.SHORT_DESCRIPTION, tip);
    putValue (Action.ACCELERATOR_KEY, keyStroke);
    if (System.getProperty("mrj.version")==null){
      putValue (Action.MNEMONIC_KEY, new Integer (shortcut));
    }
  }
}
