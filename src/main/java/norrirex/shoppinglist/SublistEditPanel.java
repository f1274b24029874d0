package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of one sub-list on the sub-list manager tab: the items of the
 * sub-list in an item tree, with the tool bar and actions of the recipe editor.
 */
public class SublistEditPanel extends RecipeEditorPanel
{
  private ListScrollPane scrollPane;
  private ShoppingListTree itemTree;
  private JTextField nameField = new JTextField();

  public SublistEditPanel(ListScrollPane scrollPane)
  {
    this.scrollPane = scrollPane;

    setLayout(new BorderLayout());

    itemTree = new ShoppingListTree(true);
    add(itemTree, BorderLayout.CENTER);

    createPopupMenu();
    itemTree.setPopupMenu(popupMenu);
    bindShortcuts(itemTree);

    createToolBar();
    JPanel top = new JPanel(new BorderLayout());
    top.add(toolBar, BorderLayout.NORTH);
    top.add(new JLabel(ShoppingList.getLocalizedString("titlePrompt")), BorderLayout.WEST);
    top.add(nameField, BorderLayout.CENTER);
    add(top, BorderLayout.NORTH);

    itemTree.addListener(this);
  }

  public Dimension getPreferredSize()
  {
    return scrollPane.getViewport().getExtentSize();
  }

  public Dimension getMinimumSize()
  {
    return scrollPane.getViewport().getExtentSize();
  }

  public Dimension getMaximumSize()
  {
    return scrollPane.getViewport().getExtentSize();
  }

  /**
   * Shows the given sub-list for editing.
   */
  public void editItem(Recipe sublist)
  {
    itemModel = sublist;
    nameField.setText(sublist.getName());
    itemTree.setRecipe(sublist);
    refreshView();
  }

  public void refreshView()
  {
    itemTree.refresh();
    updateActionStates();
  }

  /**
   * Commits the edit in progress.
   */
  public void reload2()
  {
    itemTree.stopEditing();
  }

  protected int getEditState()
  {
    return itemTree.getSelectionPosition();
  }

  protected boolean isRelinkAllowed()
  {
    return itemTree.isItemSelected();
  }

  public void addSeparator()
  {
    itemTree.insertBelow();
  }

  public void addItem()
  {
    itemTree.addItem();
  }

  public void removeItem()
  {
    itemTree.removeSelected();
  }

  public void relinkItem()
  {
    itemTree.toggleChecked();
  }

  public void moveUp()
  {
    itemTree.moveSelectedUp();
  }

  public void moveDown()
  {
    itemTree.moveSelectedDown();
  }

  /**
   * Saves the sub-list and goes back to the list of sub-lists.
   */
  public void toggleViewMode()
  {
    itemTree.stopEditing();
    itemModel.setName(nameField.getText());
    try
    {
      itemModel.save();
      scrollPane.notifyListeners(itemModel);
      scrollPane.closeSublist(itemModel);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("sublistSaveFailedWarning"));
    }
  }

  /**
   * Drops the edits: the sub-list is read again from its file when shown.
   */
  public void discardChanges()
  {
    if (UiUtil.confirmHtmlMessage(this, ShoppingList.getLocalizedString("cancelEditionWarningMss")))
    {
      itemTree.stopEditing();
      itemModel.reset();
      scrollPane.closeSublist(itemModel);
    }
  }

  /**
   * Saves the sub-list and stays in the editor.
   */
  public void reload()
  {
    itemTree.stopEditing();
    itemModel.setName(nameField.getText());
    try
    {
      itemModel.save();
      scrollPane.notifyListeners(itemModel);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("sublistSaveFailedWarning"));
    }
  }

  public void quit()
  {
    scrollPane.getMainFrame().exitApplication();
  }

  public void showHelp()
  {
    scrollPane.showHelp();
  }
}
