package norrirex.shoppinglist;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Variations around the AbstractAction class to simplify writing menu actions.
 */
abstract class MenuAction extends AbstractAction
{
  /**
   * Simple menu action having just a name.
   */
  public MenuAction(String name)
  {
    super(name);
  }

  /**
   * Simple menu action with a name and a keyboard shortcut.
   */
  public MenuAction(String name,KeyStroke accelerator)
  {
    super(name);
    this.putValue(ACCELERATOR_KEY,accelerator);
  }

  /**
   * Simple menu action with a name, an icon, a tooltip and a mnemonic.
   */
  public MenuAction(String name,String icon,String toolTip,Integer mnemonic)
  {
    // The icon is looked up by name through UiUtil.
    super(name,UiUtil.loadIcon(icon));
    this.putValue(SHORT_DESCRIPTION,toolTip);
    // Under "mrj.version" the mnemonic is dropped; any accelerator is still set.
    if (System.getProperty("mrj.version") == null)
    { this.putValue(MNEMONIC_KEY,mnemonic); }
  }

  /**
   * Simple menu action with a name, an icon, a tooltip, a mnemonic and a
   * keyboard shortcut.
   */
  public MenuAction(String name,String icon,String toolTip,
                                           Integer mnemonic,KeyStroke accelerator)
  {
    super(name,UiUtil.loadIcon(icon));
    this.putValue(SHORT_DESCRIPTION,toolTip);
    if (System.getProperty("mrj.version") == null)
    { this.putValue(MNEMONIC_KEY,mnemonic); }
    this.putValue(ACCELERATOR_KEY,accelerator);
  }

  /**
   * Simple menu action with a name, an icon and a tooltip.
   */
  public MenuAction(String name,ImageIcon icon,String toolTip)
  {
    super(name,icon);
    this.putValue(SHORT_DESCRIPTION,toolTip);
  }

  /**
   * Simple menu action with a name, an icon, a tooltip and a mnemonic.
   */
  public MenuAction(String name,ImageIcon icon,String toolTip,
                                                 int mnemonic)
  {
    super(name,icon);
    this.putValue(SHORT_DESCRIPTION,toolTip);
    if (System.getProperty("mrj.version") == null)
    { this.putValue(MNEMONIC_KEY,new Integer(mnemonic)); }
  }

  /**
   * Simple menu action with a name, an icon, a tooltip and a keyboard shortcut.
   */
  public MenuAction(String name,ImageIcon icon,String toolTip,
                                                 KeyStroke accelerator)
  {
    super(name,icon);
    this.putValue(SHORT_DESCRIPTION,toolTip);
    // Same constant as ACCELERATOR_KEY, reached through the instance.
    this.putValue(this.ACCELERATOR_KEY,accelerator);
  }

  /**
   * Simple menu action with a name, an icon, a tooltip, a mnemonic and a
   * keyboard shortcut.
   */
  public MenuAction(String name,ImageIcon icon,String toolTip,
                                                 KeyStroke accelerator,int mnemonic)
  {
    super(name,icon);
    this.putValue(SHORT_DESCRIPTION,toolTip);
    this.putValue(this.ACCELERATOR_KEY,accelerator);
    if (System.getProperty("mrj.version") == null)
    { this.putValue(MNEMONIC_KEY,new Integer(mnemonic)); }
  }

  /**
   * Changes the action's NAME value, which bound menu items and buttons display. This is not
   * Component.setName.
   */
  public void setName(String name)
  {
    this.putValue(Action.NAME,name);
  }
}
