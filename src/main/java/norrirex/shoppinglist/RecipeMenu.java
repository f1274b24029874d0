/*
 * A JMenu titled with the category string and filled once, at construction, with items built from
 * a RecipeBrowserPanel's actions: add ingredients, add to menu and share, then a separator, then
 * the new, my and favorite recipe views and vote. Items share their action's handler and enabled
 * state, with icons cleared so the menu shows text only.
 */
package norrirex.shoppinglist;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class RecipeMenu extends JMenu
{
  private RecipeBrowserPanel owner;
   
  public RecipeMenu( String category, RecipeBrowserPanel owner )
  {
    super( category );
    this.owner = owner;
    addMenuItems();
  }

  /**
   * Empty body; enabled state instead follows the owner's actions.
   */
  protected void updateEnabled( boolean addToEnabled, boolean shareEnabled, boolean linkEnabled )
  {
  }
  
  private void addMenuItems()
  {
    
    JMenuItem addIngredientMenuItem = new JMenuItem( owner.getAddIngredientsAction() );
    addIngredientMenuItem.setIcon( null );
    add( addIngredientMenuItem );
    
    JMenuItem addToMenuItem = new JMenuItem( owner.getAddToMenuAction() );
    addToMenuItem.setIcon( null );
    add( addToMenuItem );
    
    JMenuItem shareMenuItem = new JMenuItem( owner.getShareAction() );
    shareMenuItem.setIcon( null );
    add( shareMenuItem );
    
    addSeparator();
    
    JMenuItem newMenuItem = new JMenuItem( owner.getShowNewRecipesAction() );
    newMenuItem.setIcon( null );
    add( newMenuItem );
    
    JMenuItem myRecipesMenuItem = new JMenuItem( owner.getShowMyRecipesAction() );
    myRecipesMenuItem.setIcon( null );
    add( myRecipesMenuItem );
    
    JMenuItem favRecipesMenuItem = new JMenuItem( owner.getShowFavoriteRecipesAction() );
    favRecipesMenuItem.setIcon( null );
    add( favRecipesMenuItem );
    
    JMenuItem voteMenuItem = new JMenuItem( owner.getVoteAction() );
    voteMenuItem.setIcon( null );
    add( voteMenuItem );
  }
}
