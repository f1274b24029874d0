/*
 * Builds a menu that reuses the parent panel's cookbook actions, shown without icons, and then
 * adds two account items. The label and enabled state of those items follow the
 * "isRandomDBAccount" preference. Choosing an account item opens one of the account dialogs, after
 * which refreshLabels reads the preference again so the items match any change the dialog made.
 * The parent panel must already supply all its actions at construction, because buildItems reads
 * them from the constructor.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A <code>JMenu</code> holding the cookbook actions of the parent panel
 * followed by the account items: setting up or updating the login
 * and logging in to another account.
 */
public class AccountMenu extends JMenu {
    private JMenuItem loginItem;
    private JMenuItem loginOtherItem;
    private CookbookPanel parent;

    public AccountMenu (String label, CookbookPanel parent) {
        super(label);
        // The parent must be stored before buildItems runs, since every cookbook item is created
        // from one of the parent's actions.
        this.parent = parent;
        buildItems();
    }

    private void buildItems () {
    	JMenuItem item;
    	
    	item = new JMenuItem(parent.getActivateRecipeAction());
        // A JMenuItem built from an Action takes the action's icon, so clearing it leaves these
        // entries as text only.
        item.setIcon(null);
        add(item);
        
        item = new JMenuItem(parent.getAddToMenuAction());
        item.setIcon(null);
        add(item);
            
        item = new JMenuItem(parent.getUploadRecipeAction());
        item.setIcon(null);
        add(item);
        addSeparator();
    	
        item = new JMenuItem(parent.getFlipTagModeAction());
        item.setIcon(null);
        add(item);

        item = new JMenuItem(parent.getToggleTagAction());
        item.setIcon(null);
        add(item);

        item = new JMenuItem(parent.getMoveRecipesAction());
        item.setIcon(null);
        add(item);

        item = new JMenuItem(parent.getCopyRecipesAction());
        item.setIcon(null);
        add(item);

        item = new JMenuItem(parent.getEditRecipeAction());
        item.setIcon(null);
        add(item);
        
        addSeparator();
        
        item = new JMenuItem(parent.getShareRecipeAction());
        item.setIcon(null);
        add(item);
        
        // Only the exact value "true" selects the setup label; any other value selects the
        // update-login label.
        if ("true".equals(ShoppingList.getPreference("isRandomDBAccount"))) {
        	   loginItem = new JMenuItem(ShoppingList.getLocalizedString("setupAccountItem"));
        }
        else loginItem = new JMenuItem(ShoppingList.getLocalizedString("updateLoginInfoItem"));
        loginItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setupAccount();
            }
        });
        add(loginItem);
        

        loginOtherItem = new JMenuItem(ShoppingList.getLocalizedString("loginToAnotherAccountItem"));
        loginOtherItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	loginToAnother();
            }
        });
        add(loginOtherItem);
        // The item is enabled only when the preference reads "false".
        loginOtherItem.setEnabled(ShoppingList.getPreference("isRandomDBAccount").equals("false"));
    }

    /**
     * All ten flags are ignored, so calling this leaves the menu unchanged.
     */
    protected void refreshState(boolean a, boolean b, boolean c, boolean d, boolean e,
    		                    boolean f, boolean i, boolean j, boolean k, boolean l) {
    }
    

	/**
	 * Repeats the label and enabled-state choices made in buildItems, so the items can follow a
	 * preference change made after construction.
	 */
	protected void refreshLabels() {
	        loginOtherItem.setEnabled(ShoppingList.getPreference("isRandomDBAccount").equals("false"));
            if ("true".equals(ShoppingList.getPreference("isRandomDBAccount")))
                loginItem.setText(ShoppingList.getLocalizedString("setupAccountItem"));
			else loginItem.setText(ShoppingList.getLocalizedString("updateLoginInfoItem"));
	}
	
    public void setupAccount() {
           // Three cases are handled. A random account with no stored DBemail opens
           // AccountSetupDialog. A random account that has an email opens CreateAccountDialog. Any
           // other account opens UpdateLoginDialog.
           if ("true".equals(ShoppingList.getPreference("isRandomDBAccount"))){
        	   if (ShoppingList.getPreference("DBemail") == null) 
        			  new AccountSetupDialog(false);
        	   else new CreateAccountDialog();
           }
           else new UpdateLoginDialog();
           // This runs once the dialog constructor has returned, so a preference change made by
           // the dialog shows up in the item labels.
           refreshLabels();
    }

	public void loginToAnother() {
		// Labels are refreshed afterwards, because logging in to another account can change the
		// account preference.
		new LoginDialog();
		refreshLabels();
	}
}
