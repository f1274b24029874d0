package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds two tabs: index 0 is the recipe text and index 1 the ingredients tree.
 * isIngredientsTabSelected relies on this order.
 */
public class RecipeEditorView extends RecipeEditorPanel
{
  private JTabbedPane tabbedPane = null;
  private RecipeEditor recipeEditor;
  private ShoppingListTree ingredientTree;
  private RecipeTabPane tabPane;

  /**
  * Creates a new Recipe editor with no initial recipe.
  */
  public RecipeEditorView(RecipeTabPane tabPane)
  {
    this.tabPane = tabPane;

    buildView();
  }

  /**
   * All three sizes follow the visible extent of the tab pane's viewport, so the view fills the
   * viewport instead of scrolling inside it.
   */
  public Dimension getPreferredSize()
  {
    return tabPane.getViewport().getExtentSize();
  }

  public Dimension getMinimumSize()
  {
    return tabPane.getViewport().getExtentSize();
  }

  public Dimension getMaximumSize()
  {
    return tabPane.getViewport().getExtentSize();
  }

  private void buildView()
  {
    setLayout(new BorderLayout());

    // Create the main recipe editor.
    tabbedPane = new JTabbedPane();
    tabbedPane.setBackground(ShoppingList.getMenuBarColor());
    tabbedPane.setOpaque(true);

    recipeEditor = new RecipeEditor();
    ingredientTree = new ShoppingListTree(false);

    tabbedPane.addTab(ShoppingList.getLocalizedString("recipeTab"), recipeEditor);
    tabbedPane.addTab(ShoppingList.getLocalizedString("ingredientsTab"), ingredientTree);

    add(tabbedPane, java.awt.BorderLayout.CENTER);

    // The popup menu is created once and shared by both views.
    if (popupMenu == null)
      createPopupMenu();

    ingredientTree.setPopupMenu(popupMenu);
    recipeEditor.setPopupMenu(popupMenu);
    bindShortcuts(ingredientTree);
    bindShortcuts(recipeEditor);

    createToolBar();
    add(toolBar, java.awt.BorderLayout.NORTH);

    // When selection changes in the recipe editor, enabled/disable the add separator and relink
    // menus accordingly.
    recipeEditor.addListener(this);
    ingredientTree.addListener(this);

    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Saving the recipe text first lets the ingredients tree see the latest edits.
        if (isIngredientsTabSelected())
        {
          // Commit the edits in the recipe text before showing the ingredients.
          recipeEditor.saveRecipe();

          addSeparatorAction.setEnabled(true);
          // Relinking depends on the selected tab, so it is recomputed on every tab change.
          relinkItemAction.setEnabled(isRelinkAllowed());
        }
        else
        {
          // Notify the tree that it is no longer visible.
          ingredientTree.onHidden();

          addSeparatorAction.setEnabled(true);
          relinkItemAction.setEnabled(isRelinkAllowed());
        }
      }
    });
  }

  /**
  * Force any editing to stop.
  */
  public void stopEditing()
  {
    recipeEditor.stopEditing();
    ingredientTree.stopEditing();
  }

  /**
  * Gets the state of the selection in the Recipe editor in a form easy to load
  * into a RecipeEditPosition object.  This implementation gets the primary
  * selection.
  */
  protected int getEditState()
  {
    if (isIngredientsTabSelected())
      return ingredientTree.getSelectionPosition();
    else
      return recipeEditor.getSelectionPosition();
  }

  /**
  * Refreshes the view on the selected tab.
  */
  public void refreshEditing()
  {
    if (isIngredientsTabSelected())
      ingredientTree.refresh();
    else
      recipeEditor.refresh();
  }

  /**
  * Sets the recipe, as well as the edit position. The position may be loading for the recipe
  * instructions of the ingredients tree, which is determined by the boolean.
  */
  public void showRecipe(Recipe newRecipe, Vector links, boolean showIngredients)
  {
    setRecipe(newRecipe, links);
    // The tab is selected before refreshEditing, so the refresh reaches the tab that will be
    // visible.
    tabbedPane.setSelectedIndex(showIngredients ? 1 : 0);

    // Custom matches are retried only when opening on the ingredients tab.
    if (showIngredients)
      newRecipe.retryCustomMatches();

    refreshEditing();

    recipeEditor.scrollToTop();
  }

  public void setRecipe(Recipe recipe, Vector links)
  {
    // The shared model is set before both views receive the recipe.
    this.itemModel = recipe;

    recipeEditor.setRecipe(recipe, links);
    ingredientTree.setRecipe(recipe);
  }

  /**
  * Relinking is allowed only for an item selected in the ingredients tree.
  */
  protected boolean isRelinkAllowed()
  {
    return isIngredientsTabSelected() && ingredientTree.isItemSelected();
  }

  /**
  * Called by the addSeparator button or menu item.  Depending on which tab is
  * selected, a separator is added at a different location in the recipe.
  */
  public void addSeparator()
  {
    // On the recipe tab a separator is added through recipeEditor.addItem, while addItem below
    // uses addIngredient.
    if (isIngredientsTabSelected())
      ingredientTree.insertBelow();
    else
      recipeEditor.addItem();
  }

  /**
  * Called by the addItem button or menu item.  Depending on which tab is
  * selected, an item is added at a different location in the recipe.
  */
  public void addItem()
  {
    if (isIngredientsTabSelected())
      ingredientTree.addItem();
    else
      recipeEditor.addIngredient();
  }

  /**
  * Called by the removeItem button or menu item.  Depending on which tab is
  * selected, an item is removed from a different location in the recipe.
  */
  public void removeItem()
  {
    if (isIngredientsTabSelected())
      ingredientTree.removeSelected();
    else
      recipeEditor.removeItem();
  }

  /**
  * Relinks the resolved item in the ingredient tree.
  */
  public void relinkItem()
  {
    // Relinking does nothing on the recipe tab.
    if (isIngredientsTabSelected())
      ingredientTree.toggleChecked();
  }

  /**
  * Moves the selected item towards the top of the recipe.
  */
  public void moveUp()
  {
    if (isIngredientsTabSelected())
      ingredientTree.moveSelectedUp();
    else
      recipeEditor.moveItemUp();
  }

  /**
  * Moves the selected item towards the bottom of the recipe.
  */
  public void moveDown()
  {
    if (isIngredientsTabSelected())
      ingredientTree.moveSelectedDown();
    else
      recipeEditor.moveItemDown();
  }

  /**
  * Saves the edits and closes the editor.
  */
  public void toggleViewMode()
  {
    // Ensure cell editing is no longer taking place.
    recipeEditor.saveRecipe();
    // Both views flush their edits into the model before it is saved.
    ingredientTree.onHidden();

    try
    {
      // Order is save, notify the recipe list, fire the change, then close. An IOException from
      // save skips the rest, so the editor stays open.
      itemModel.save();

      itemModel.getRecipeList().handle(itemModel);

      tabPane.fireChange(itemModel);

      // Passes true here and false in discardChanges.
      tabPane.closeEditor(itemModel, isIngredientsTabSelected(), true);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("recipeSaveFailedWarning"));
    }
  }

  /**
  * Cancels any edits by reverting back to the loaded recipe.
  */
  public void discardChanges()
  {
    if (UiUtil.confirmHtmlMessage(this, ShoppingList.getLocalizedString("cancelEditionWarningMss")))
    {
      // The model is reset only after the user confirms.
      itemModel.reset();
      tabPane.closeEditor(itemModel, isIngredientsTabSelected(), false);
    }
  }

  /**
   * Saves like toggleViewMode but keeps the editor open and does not notify the recipe list.
   */
  public void reload()
  {
    recipeEditor.saveRecipe();
    ingredientTree.onHidden();

    try
    {
      itemModel.save();

      tabPane.fireChange(itemModel);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("recipeSaveFailedWarning"));
    }
  }

  public void quit()
  {
    tabPane.getMainFrame().exitApplication();
  }

  public void showHelp()
  {
    tabPane.showHelp();
  }

  /**
  * Returns the state of the ingredients tab.
  */
  public boolean isIngredientsTabSelected()
  {
    return tabbedPane.getSelectedIndex() == 1;
  }

} // End of RecipeEditorView class.
