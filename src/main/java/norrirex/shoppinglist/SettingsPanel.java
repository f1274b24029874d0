package norrirex.shoppinglist;

/**
 * A panel of settings; apply is called to apply the changes made in it.
 */
public abstract class SettingsPanel extends GridBagPanel
{
  /**
   * Called to write the panel's current state back.
   */
  public abstract void apply();
}
