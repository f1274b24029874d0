/*
 * Swing panel for browsing an online recipe index: a toolbar with a category filter, a search
 * field and action buttons sits above a split pane whose left side lists recipes and whose right
 * side shows the current recipe and its ingredients in two tabs. The constructor builds the
 * actions, the toolbar and the right side only. The recipe index, the list and the popup menu are
 * created by the first loadIndex call, so methods that read recipeIndex or recipeTable need that
 * call first. The recipe field holds the current recipe; showRecipe loads it into both tabs, and
 * updateActionStates enables or disables the recipe actions from it. Category choice, search and
 * show-all reshape the list through the index, while the other actions export, save, delete or
 * vote on the current or selected recipes.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class RecipeBrowserPanel
  extends JPanel
  implements HistoryListener
{
  /**
   * Built lazily by addPopupMenuTo, so the menu is created once and reused.
   */
  private JPopupMenu popupMenu = null;
  private JToolBar toolBar = null;
  /**
   * Holds Category2 objects or plain strings; an empty string stands for no filter and is rendered
   * as the "all categories" label.
   */
  private JComboBox categoryCombo;
  private JButton searchButton;
  private JButton showAllButton;
  private JButton helpButton;
  private JButton buyNowButton;
  private JButton quitButton;
  private MenuAction addIngredientsAction;
  private MenuAction addToMenuAction;
  private MenuAction viewRecipeAction;
  private MenuAction printRecipeAction;
  private MenuAction sendRecipeAction;
  private MenuAction saveRecipeAction;
  private MenuAction deleteRecipeAction;
  private MenuAction voteAction;
  private MenuAction nutritionAction;
  private MenuAction copyToClipboardAction;
  private MenuAction pageSetupAction;
  private MenuAction showNewRecipesAction;
  private MenuAction showMyRecipesAction;
  private MenuAction showFavoriteRecipesAction;
  private MenuAction cookingViewAction;
  private JTextField searchField;
  private JSplitPane splitPane;
  private JTabbedPane tabbedPane = null;
  /**
   * Null until the first loadIndex call, which assigns it together with recipeIndex.
   */
  private ItemList recipeTable;
  private Category3 session;
  private RecipeDetailPanel detailPanel;
  private RecipeDetailPane ingredientsPanel;
  private MainScrollPane2 mainView;
  private OnlineRecipeIndex recipeIndex;
  /**
   * True after a reset or delete; the next showRecipe then switches to the first tab and clears
   * the flag. While it is false, loadIndex reloads the detail and ingredients panels.
   */
  private boolean needsReload;
  /**
   * Guards the one-time setup in loadIndex; buildLayout sets it false and only loadIndex sets it
   * true.
   */
  private boolean initialized = false;
  private PageFormat printFormat = null;
  /**
   * Current recipe shown in the tabs; null when nothing is selected, which disables the recipe
   * actions.
   */
  protected Recipe recipe = null;
  
  /**
   * Only stores its arguments and builds the UI; the recipe index is not created until loadIndex
   * runs.
   */
  public RecipeBrowserPanel(MainScrollPane2 mainView, Category3 session)
  {
    this.session = session;
    this.mainView = mainView;
    
    createActions();
    buildLayout();
  }
  
  protected Action getAddIngredientsAction()
  {
    return addIngredientsAction;
  }
  
  protected Action getAddToMenuAction()
  {
    return addToMenuAction;
  }
  
  protected Action getViewRecipeAction()
  {
    return viewRecipeAction;
  }
  
  /**
   * Returns the cooking-view action.
   */
  protected Action getExportAction()
  {
    return cookingViewAction;
  }
  
  protected Action getPrintRecipeAction()
  {
    return printRecipeAction;
  }
  
  protected Action getSendRecipeAction()
  {
    return sendRecipeAction;
  }
  
  protected Action getSaveRecipeAction()
  {
    return saveRecipeAction;
  }
  
  protected Action getDeleteRecipeAction()
  {
    return deleteRecipeAction;
  }
  
  protected Action getVoteAction()
  {
    return voteAction;
  }
  
  /**
   * Returns the nutrition action.
   */
  protected Action getShareAction()
  {
    return nutritionAction;
  }
  
  /**
   * Returns the copy-to-clipboard action.
   */
  protected Action getFavoriteAction()
  {
    return copyToClipboardAction;
  }
  
  /**
   * Returns the page-setup action.
   */
  protected Action getMoveAction()
  {
    return pageSetupAction;
  }
  
  protected Action getShowNewRecipesAction()
  {
    return showNewRecipesAction;
  }
  
  protected Action getShowMyRecipesAction()
  {
    return showMyRecipesAction;
  }
  
  protected Action getShowFavoriteRecipesAction()
  {
    return showFavoriteRecipesAction;
  }
  
  /**
   * Every field used by createPopupMenu, buildToolBar and setActionsEnabled is assigned here, so
   * this must run before buildLayout, as the constructor does. Most actions are separate classes
   * that receive this panel; delete and save are inline and call back into deleteRecipes and
   * saveRecipe.
   */
  private void createActions()
  {
    addIngredientsAction = new RecipeBrowserAddIngredientsAction(this);
    viewRecipeAction = new RecipeBrowserViewRecipeAction(this);
    cookingViewAction = new RecipeBrowserOpenCookingViewAction(this);
    printRecipeAction = new RecipeBrowserPrintRecipesAction(this);
    deleteRecipeAction = new MenuAction(ShoppingList.getLocalizedString("deleteDARecipeItem"), UiUtil.loadIcon("delete.png"), ShoppingList.getLocalizedString("deleteDARecipeTip"))
    {
      public void actionPerformed(ActionEvent event)
      {
        RecipeBrowserPanel.this.deleteRecipes();
      }
    };
    nutritionAction = new RecipeBrowserShowNutritionAction(this);
    sendRecipeAction = new RecipeBrowserEmailRecipesAction(this);
    addToMenuAction = new RecipeBrowserCopyForMenuAction(this);
    copyToClipboardAction = new RecipeBrowserCopyToClipboardAction(this);
    pageSetupAction = new RecipeBrowserPageSetupAction(this);
    // The shortcut is key code 83, which is KeyEvent.VK_S, combined with the platform
    // menu-shortcut modifier; 83 is also passed as the mnemonic.
    saveRecipeAction = new MenuAction(ShoppingList.getLocalizedString("saveDARecipeItem"), UiUtil.loadIcon("import.png"), ShoppingList.getLocalizedString("saveDARecipeTip"), KeyStroke.getKeyStroke(83, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 83)
    {
      public void actionPerformed(ActionEvent event)
      {
        RecipeBrowserPanel.this.saveRecipe();
      }
    };
    voteAction = new VoteRecipeAction(this);
    showNewRecipesAction = new ShowNewRecipesAction(this);
    showMyRecipesAction = new ShowMyRecipesAction(this);
    showFavoriteRecipesAction = new ShowFavoriteRecipesAction(this);
  }
  
  /**
   * Needs recipeTable, which exists only after loadIndex has created it, and that is where this is
   * called. The same popup instance is bound to all five components.
   */
  protected void addPopupMenuTo()
  {
    if (popupMenu == null) {
      createPopupMenu();
    }
    ComponentBinder binder = new ComponentBinder(popupMenu, this);
    binder.bind(splitPane);
    binder.bind(tabbedPane);
    binder.bind(recipeTable);
    binder.bind(detailPanel);
    binder.bind(ingredientsPanel);
  }
  
  /**
   * The menu items share the toolbar's actions, so enabling or disabling an action affects both.
   * Icons are removed so the popup shows text only.
   */
  private void createPopupMenu()
  {
    JMenuItem menuItem = null;
    
    popupMenu = new JPopupMenu();
    popupMenu.add(menuItem = new JMenuItem(addIngredientsAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(addToMenuAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(viewRecipeAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(cookingViewAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(pageSetupAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(printRecipeAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(sendRecipeAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(nutritionAction));
    menuItem.setIcon(null);
    popupMenu.addSeparator();
    popupMenu.add(menuItem = new JMenuItem(saveRecipeAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(deleteRecipeAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(voteAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(copyToClipboardAction));
    menuItem.setIcon(null);
    popupMenu.addSeparator();
    popupMenu.add(menuItem = new JMenuItem(showNewRecipesAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(showMyRecipesAction));
    menuItem.setIcon(null);
    popupMenu.add(menuItem = new JMenuItem(showFavoriteRecipesAction));
    menuItem.setIcon(null);
  }
  
  /**
   * The preferred, minimum and maximum sizes all equal the visible viewport extent, so the panel
   * always matches the visible area of the main scroll pane.
   */
  public Dimension getPreferredSize()
  {
    return mainView.getViewport().getExtentSize();
  }
  
  public Dimension getMinimumSize()
  {
    return mainView.getViewport().getExtentSize();
  }
  
  public Dimension getMaximumSize()
  {
    return mainView.getViewport().getExtentSize();
  }
  
  private void buildLayout()
  {
    setLayout(new BorderLayout());
    
    // The constant 1 is JSplitPane.HORIZONTAL_SPLIT, giving side-by-side list and detail panes; a
    // resize weight of 0 gives extra width to the right side.
    splitPane = new JSplitPane(1);
    splitPane.setResizeWeight(0.0D);
    splitPane.setDividerSize(1);
    
    add(splitPane, "Center");
    
    // The left component stays empty until loadIndex fills it and sets this flag.
    initialized = false;
    
    buildToolBar();
    add(toolBar, "North");
    
    tabbedPane = new JTabbedPane();
    tabbedPane.setBackground(ShoppingList.getMenuBarColor());
    tabbedPane.setOpaque(true);
    
    // Tab order matters: index 0 is the recipe tab and index 1 the ingredients tab, which
    // showRecipe and isIngredientsTabSelected rely on.
    detailPanel = new RecipeDetailPanel(false);
    ingredientsPanel = new RecipeDetailPane();
    
    tabbedPane.addTab(ShoppingList.getLocalizedString("recipeTab"), detailPanel);
    
    tabbedPane.addTab(ShoppingList.getLocalizedString("ingredientsTab"), ingredientsPanel);
    tabbedPane.addChangeListener(new RecipeBrowserTabChangeListener(this));
    
    // Starts true, so the first recipe shown opens on the recipe tab.
    needsReload = true;
    
    splitPane.setRightComponent(tabbedPane);
  }
  
  private void buildToolBar()
  {
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setBackground(ShoppingList.getMenuBarColor());
    
    // Starts with an empty model; loadIndex replaces it with the index's categories.
    categoryCombo = new FixedWidthComboBox(new Vector(), 110);
    categoryCombo.setMaximumRowCount(20);
    categoryCombo.setBackground(ShoppingList.getMenuBarColor());
    categoryCombo.setEditable(false);
    categoryCombo.setRenderer(new BasicComboBoxRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Only the displayed label is swapped; the selected item stays the empty string, which
        // filterRecipes passes on as a one-element category filter.
        if ("".equals(value)) {
          return super.getListCellRendererComponent(list, ShoppingList.getLocalizedString("allCategories"), index, isSelected, cellHasFocus);
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
    });
    // Every selection change, including programmatic ones from the show* methods and the category
    // refresh, runs filterRecipes.
    categoryCombo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        RecipeBrowserPanel.this.filterRecipes();
      }
    });
    GridBagPanel categoryPanel = new RecipeBrowserCategoryPanel(this);
    categoryPanel.setOpaque(false);
    // The label sits in column 0 and the combo in column 1. The empty fillers above and below the
    // combo take all vertical weight, which centres it in the toolbar's height.
    categoryPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("recipeCategoryPrompt")), 0, 1, 1, 1, 0, 0, 0, 0, 0.0D, 0.0D, GridBagConstraints.NONE);
    JPanel topFiller = new JPanel();
    topFiller.setOpaque(false);
    categoryPanel.addComponent(topFiller, 1, 0, 1, 1, 0, 0, 0.0D, 1.0D, GridBagConstraints.VERTICAL);
    categoryPanel.addComponent(categoryCombo, 1, 1, 1, 1, 0, 0, 0.0D, 0.0D, GridBagConstraints.NONE);
    JPanel bottomFiller = new JPanel();
    bottomFiller.setOpaque(false);
    categoryPanel.addComponent(bottomFiller, 1, 2, 1, 1, 0, 0, 0.0D, 1.0D, GridBagConstraints.VERTICAL);
    toolBar.add(categoryPanel);
    
    JButton button = null;
    
    button = UiUtil.createActionButton(addIngredientsAction, ShoppingList.getLocalizedString("addIngredientsRecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(addToMenuAction, ShoppingList.getLocalizedString("addToMenuRecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(viewRecipeAction, ShoppingList.getLocalizedString("viewRecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(printRecipeAction, ShoppingList.getLocalizedString("printRecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(sendRecipeAction, ShoppingList.getLocalizedString("sendRecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(saveRecipeAction, ShoppingList.getLocalizedString("saveDARecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(deleteRecipeAction, ShoppingList.getLocalizedString("deleteDARecipeButtonText"));
    toolBar.add(button);
    button = UiUtil.createActionButton(voteAction, ShoppingList.getLocalizedString("voteButtonText"));
    toolBar.add(button);
    
    toolBar.add(new JLabel(ShoppingList.getLocalizedString("searchRecipePrompt")));
    searchField = new RecipeBrowserSearchField(this, "", 60);
    toolBar.add(searchField);
    // The icon is loaded from the Images folder under the application directory and scaled to 25
    // by 25 with the default scaling hint.
    searchButton = new JButton(new ImageIcon(Toolkit.getDefaultToolkit().getImage(ShoppingList.appDirectory + "Images" + File.separator + "search.png").getScaledInstance(25, 25, 0)));
    searchButton.setToolTipText(ShoppingList.getLocalizedString("searchRecipeTip"));
    searchButton.setContentAreaFilled(false);
    searchButton.setBorderPainted(false);
    searchButton.addActionListener(new RecipeBrowserSearchListener(this));
    toolBar.add(searchButton);
    
    // Enter in the search field triggers the search button
    KeyStroke enterKey = KeyStroke.getKeyStroke(10, 0);
    // Key code 10 is VK_ENTER with no modifiers.
    searchField.getInputMap().put(enterKey, "search");
    searchField.getActionMap().put("search", new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Routing through doClick means Enter and the button both reach the same
        // RecipeBrowserSearchListener.
        searchButton.doClick();
      }
    });
    showAllButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("showAll.png"), ShoppingList.getLocalizedString("showAllRecipeButtonText"), ShoppingList.getLocalizedString("showAllRecipesTip"), KeyEvent.VK_S);
    showAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        RecipeBrowserPanel.this.showAllRecipes();
      }
    });
    // Hidden at first; back makes it visible and forward hides it again.
    showAllButton.setVisible(false);
    toolBar.add(showAllButton);
    
    toolBar.addSeparator();
    helpButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("help.png"), ShoppingList.getLocalizedString("helpRecipeButtonText"), ShoppingList.getLocalizedString("helpDirectAccessTip"), KeyEvent.VK_H);
    helpButton.addActionListener(new RecipeBrowserHelpListener(this));
    toolBar.add(helpButton);
    // The mrj.version property is only set on Mac Java runtimes, so its absence selects the
    // generic quit label and tip.
    if (System.getProperty("mrj.version") == null) {
      quitButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"), ShoppingList.getLocalizedString("quitButtonText"), ShoppingList.getLocalizedString("quitTip"), KeyEvent.VK_X);
    } else {
      quitButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"), ShoppingList.getLocalizedString("quitButtonTextMac"), ShoppingList.getLocalizedString("quitTipMac"), KeyEvent.VK_X);
    }
    quitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        mainView.getApp().exitApplication();
      }
    });
    toolBar.add(quitButton);
    // The buy-now button is added only for unregistered copies.
    if (!ShoppingList.isRegistered())
    {
      buyNowButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("buyNow.png"), ShoppingList.getLocalizedString("buyNowButtonText"), ShoppingList.getLocalizedString("buyNowTip"));
      buyNowButton.addActionListener(new RecipeBrowserBuyNowListener(this));
      toolBar.add(buyNowButton);
    }
    // The trailing filler has full weight in both directions, so it takes the toolbar's spare
    // space and keeps the controls packed to the left.
    GridBagPanel fillerPanel = new GridBagPanel();
    fillerPanel.setOpaque(false);
    JPanel filler = new JPanel();
    filler.setOpaque(false);
    fillerPanel.addComponent(filler, 0, 0, 1, 1, 0, 0, 1.0D, 1.0D, GridBagConstraints.BOTH);
    toolBar.add(fillerPanel);
  }
  
  /**
   * Every recipe action depends only on whether a current recipe exists.
   */
  protected void updateActionStates()
  {
    setActionsEnabled(recipe != null);
  }
  
  /**
   * The order matters because later steps override the blanket value. Nutrition is switched off
   * for a recipe not yet loaded, and voting is switched off whenever the DBemail preference is
   * missing, even with a recipe selected. When enabling, recipe is cast to OnlineRecipe, so the
   * current recipe must be one.
   */
  protected void setActionsEnabled(boolean enabled)
  {
    addIngredientsAction.setEnabled(enabled);
    addToMenuAction.setEnabled(enabled);
    viewRecipeAction.setEnabled(enabled);
    cookingViewAction.setEnabled(enabled);
    saveRecipeAction.setEnabled(enabled);
    deleteRecipeAction.setEnabled(enabled);
    printRecipeAction.setEnabled(enabled);
    sendRecipeAction.setEnabled(enabled);
    nutritionAction.setEnabled(enabled);
    voteAction.setEnabled(enabled);
    copyToClipboardAction.setEnabled(enabled);
    if ((enabled) && (!((OnlineRecipe) recipe).isLoaded())) {
      nutritionAction.setEnabled(false);
    }
    if (enabled) {
      // Passes the main view the same enabled state, which tab is showing and whether the recipe
      // is loaded.
      mainView.updateMenus(enabled, isIngredientsTabSelected(), ((OnlineRecipe) recipe).isLoaded());
    } else {
      mainView.updateMenus(false, false, false);
    }
    if (ShoppingList.getPreference("DBemail") == null) {
      voteAction.setEnabled(false);
    }
  }
  
  /**
   * Before loadIndex there is no index, so only the field changes. Afterwards the index gets the
   * new profile and the view either resets or reloads the still-selected recipe.
   */
  public void setSession(Category3 session)
  {
    this.session = session;
    if (recipeIndex != null)
    {
      recipeIndex.setProfile(session);
      if (recipeTable.isSelectionEmpty())
      {
        resetSelection();
      }
      else
      {
        recipe = recipeTable.getSelectedItem();
        showRecipe();
      }
    }
  }
  
  /**
   * Clears the list selection and detail views, then shows the show-all button so the user can
   * return to the full list; the toolbar is revalidated because a button's visibility changed.
   */
  public void back()
  {
    recipeTable.setSelectedIndices(new int[0]);
    resetSelection();
    showAllButton.setVisible(true);
    toolBar.revalidate();
    toolBar.repaint();
  }
  
  public void forward()
  {
    showAllButton.setVisible(false);
    toolBar.revalidate();
    toolBar.repaint();
  }
  
  /**
   * Requires a non-null recipe. A recipe that is not ready is flagged as loaded before load(true)
   * runs, and then both tabs receive the same recipe object.
   */
  public void loadCurrentRecipe()
    throws IOException
  {
    if (!recipe.isReady()) {
      recipe.setLoaded(true);
    }
    recipe.load(true);
    
    detailPanel.setRecipe(recipe);
    ingredientsPanel.setRecipe(recipe);
  }
  
  public Recipe getCurrentRecipe()
  {
    return recipe;
  }
  
  /**
   * Needs recipeTable, so it is only usable after loadIndex.
   */
  public Recipe[] getSelectedRecipes()
  {
    return recipeTable.getSelectedItems();
  }
  
  /**
   * The combo item can be a Category2, read by name, or a String; a null selection removes the
   * filter. The current recipe is reselected afterwards so the selection follows it through the
   * refiltered list, or the selection is cleared when there is none.
   */
  public void filterRecipes()
  {
    Object selectedItem = categoryCombo.getSelectedItem();
    
    String category = null;
    if ((selectedItem instanceof Category2)) {
      category = ((Category2)selectedItem).getName();
    } else {
      category = (String)selectedItem;
    }
    if (category == null)
    {
      recipeIndex.setFilterCategories((String[])null);
    }
    else
    {
      String[] categories = { category };
      recipeIndex.setFilterCategories(categories);
    }
    if (recipe != null) {
      recipeTable.setSelectedItem(recipe);
    } else {
      recipeTable.clearSelection();
    }
    updateActionStates();
  }
  
  /**
   * Copies only when the list has a transfer handler; the transferable is built from this panel.
   */
  public void copyRecipeToClipboard()
  {
    ListTransferHandler transferHandler = (ListTransferHandler)recipeTable.getTransferHandler();
    if (transferHandler != null) {
      mainView.getApp().getApplication().copyToClipboard(transferHandler.createTransferable(this));
    }
  }
  
  /**
   * stopEditing runs first so an edit still open in the ingredients panel is applied before the
   * checked items are tested. With nothing checked only a warning appears; otherwise the recipe is
   * committed, the view navigates back, and a confirmation follows.
   */
  public void addIngredientsToList()
  {
    ingredientsPanel.stopEditing();
    if (!recipe.hasCheckedItems()) {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("recipeNoItemCheckedWarning"));
    } else {
      ingredientsPanel.commitRecipe();
      mainView.navigateBack();
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("ingredientsAddedWarning"));
    }
  }
  
  /**
   * recipeTable and recipeIndex are assigned together in loadIndex, so a non-null table means the
   * index exists. The value -1 means not initialised, and loadIndex also treats it as "no index
   * downloaded yet".
   */
  public long getIndexDate()
  {
    if (recipeTable != null) {
      return recipeIndex.getLastUpdate();
    }
    return -1L;
  }
  
  /**
   * The first call builds the list, scroll pane, popup and category model and offers a download or
   * an update. Every call then checks the language-change flag, reloads the detail views if a
   * recipe has been shown, and refreshes action states. showRecipe calls this on each display, so
   * the one-time part must stay behind the initialized guard.
   */
  public void loadIndex()
  {
    if (!initialized)
    {
      recipeIndex = ((OnlineRecipeIndex)OnlineRecipeIndex.create(session));
      recipeTable = new ItemList(session, recipeIndex, true, false);
      
      recipeTable.addListSelectionListener(new RecipeBrowserSelectionListener(this));
      recipeTable.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent event)
        {
          // A double click opens a print preview of the element under the pointer, found with
          // locationToIndex.
          if (event.getClickCount() >= 2)
          {
            int index = recipeTable.locationToIndex(event.getPoint());
            RecipeExporter.openRecipePrintPreview((Recipe)recipeTable.getModel().getElementAt(index));
          }
        }
      });
      // Registers this panel with the index as a search-mode listener.
      recipeIndex.addSearchModeListener(this);
      
      JScrollPane scrollPane = new JScrollPane(recipeTable);
      
      splitPane.setDividerLocation(200);
      splitPane.setLeftComponent(scrollPane);
      
      initialized = true;
      
      addPopupMenuTo();
      
      Vector categories = recipeIndex.getCategories();
      if (categories != null) {
        categoryCombo.setModel(new DefaultComboBoxModel(categories));
      }
      // When the index's categories change, the model is rebuilt and the previous selection is
      // restored; setting it again also refilters through the combo listener.
      recipeIndex.addCategoryListener(new Refreshable3()
      {
        public void refresh()
        {
          Object selectedItem = categoryCombo.getSelectedItem();
          categoryCombo.setModel(new DefaultComboBoxModel(recipeIndex.getCategories()));
          categoryCombo.setSelectedItem(selectedItem);
        }
      });
      if (getIndexDate() == -1L)
      {
        int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("downloadDARecipeIndexQuestion"));
        // A result of 0 is JOptionPane.YES_OPTION; after a download the first category is
        // selected, which triggers filterRecipes.
        if (answer == 0) {
          if (answer != 2)
          {
            recipeIndex.downloadIndex();
            if (categoryCombo.getItemCount() > 0) {
              categoryCombo.setSelectedIndex(0);
            }
          }
        }
      }
      else if (ShoppingList.getPreference("checkIndexUpdateAutomatically").equals("true"))
      {
        int days = Integer.parseInt(ShoppingList.getPreference("nbDaysCheckIndexUpdate"));
        // offer an update once the index is older than the configured number of days
        if (getIndexDate() + 3600000L * (24 * days - 1) < new Date().getTime()) {
          if (JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("updateDARecipeIndexQuestion")) == 0) {
            showUpdateResult();
          }
        }
      }
    }
    // The flag is reset and saved before acting on the answer, so the question is asked only once
    // whether or not the user accepts.
    if (ShoppingList.getPreference("DADownloadLanguageChanged").equals("true"))
    {
      int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("updateDARecipeIndexAfterLanguageChangeQuestion"));
      ShoppingList.setPreference("DADownloadLanguageChanged", "false");
      ShoppingList.savePreferences();
      if (answer == 0) {
        recipeIndex.downloadIndex();
      }
    }
    // needsReload is false only after showRecipe has displayed a recipe since the last reset, so
    // the panels are refreshed only when they hold one.
    if (!needsReload)
    {
      detailPanel.reload();
      ingredientsPanel.refresh();
    }
    updateActionStates();
  }
  
  public void viewRecipe()
  {
    RecipeExporter.openRecipePrintPreview(recipe);
  }
  
  public void viewRecipeWindow()
  {
    RecipeExporter.openRecipeWindow(new JFrame(), recipe);
  }
  
  /**
   * With zero or one selected recipe, only the current recipe is printed; the same rule applies to
   * emailRecipes.
   */
  public void printRecipes()
  {
    Recipe[] recipes = getSelectedRecipes();
    if (recipes.length <= 1) {
      recipes = new Recipe[] { recipe };
    }
    RecipeExporter.printRecipes(recipes, false);
  }
  
  public void showNutritionFacts()
  {
    new NutritionFrame(recipe, ShoppingList.getResourceLocale());
  }
  
  /**
   * The search result replaces the list content through the index; a false result shows a
   * no-results warning.
   */
  public void searchRecipes()
  {
    if (!recipeIndex.search(searchField.getText())) {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("searchRecipeNoResultWarning"));
    }
  }
  
  /**
   * Ends any active search so the index lists all recipes again, and drops the selection.
   */
  public void showAllRecipes()
  {
    recipeIndex.endSearch();
    recipeTable.clearSelection();
  }
  
  /**
   * A copy of the current recipe, made for the cookbook's context, goes into the import dialog.
   * Only if the user saves is the chosen category applied, the cookbook updated, and the cookbook
   * view moved to that category.
   */
  public void saveRecipe()
  {
    try
    {
      CookbookPanel cookbookPanel = mainView.getApp().getRecipePanel().getBookView();
      
      Vector recipes = new Vector();
      recipes.add(recipe.copyForCategory(cookbookPanel.getContext()));
      
      ImportManagerDialog importDialog = new ImportManagerDialog(new JFrame(), cookbookPanel, recipes, ShoppingList.getLocalizedString("defaultDirectAccessCategory"));
      if (importDialog.isSaved())
      {
        importDialog.applyCategory();
        
        Cookbook cookbook = cookbookPanel.getCookbook();
        cookbook.updateRecipes(recipes);
        if (cookbook.isSingleChapterMode()) {
          cookbook.selectMode(0);
        }
        cookbookPanel.setCategory(importDialog.getSelectedCategory());
        
        mainView.getApp().selectTab(3);
      }
    }
    catch (ListException e)
    {
      PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("importRecipeFailedMss"));
    }
  }
  
  /**
   * Posts a form-encoded vote using the stored e-mail, password hash and the recipe's source id,
   * each URL-encoded as UTF-8.
   */
  public void voteRecipe()
  {
    ServerConnection connection = new ServerConnection();
    try
    {
      String parameters = "email=" + URLEncoder.encode(ShoppingList.getPreference("DBemail"), "UTF-8") + "&" + "pss=" + URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"), "UTF-8") + "&" + "recId=" + URLEncoder.encode(((OnlineRecipe)recipe).getSourceId(), "UTF-8");
      
      String response = connection.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("voteForRecipe", "UTF-8") + "&" + parameters);
      // SUCCESSFUL, FAILED and ALREADY_VOTED let the connection show the server's own message;
      // INCORRECT and SQL_ERROR show local warnings. Any other response shows nothing.
      if ("SUCCESSFUL".equals(response)) {
        connection.showResponse();
      } else if ("FAILED".equals(response)) {
        connection.showResponse();
      } else if ("INCORRECT".equals(response)) {
        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
      } else if ("SQL_ERROR".equals(response)) {
        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
      } else if ("ALREADY_VOTED".equals(response)) {
        connection.showResponse();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
    }
  }
  
  /**
   * These three methods only change the combo selection; the combo's action listener then performs
   * the filtering.
   */
  public void showNewRecipes()
  {
    categoryCombo.setSelectedItem(ShoppingList.getLocalizedString("newRecipesCategoryName"));
  }
  
  public void showMyRecipes()
  {
    categoryCombo.setSelectedItem(ShoppingList.getLocalizedString("myRecipesCategoryName"));
  }
  
  public void showFavoriteRecipes()
  {
    categoryCombo.setSelectedItem(ShoppingList.getLocalizedString("favoriteRecipesCategoryName"));
  }
  
  /**
   * The count chooses the message: 0 gives "none updated", 1 a singular message, and for example 5
   * gives the two halves of the plural message joined around "5". A count of one or more also
   * switches to the new-recipes category; a negative count shows nothing.
   */
  public void showUpdateResult()
  {
    int updated = recipeIndex.updateIndex();
    if (updated == 0) {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("noRecipeUpdatedMss"));
    } else if (updated == 1)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("oneRecipeUpdatedMss"));
      showNewRecipes();
    }
    else if (updated > 1)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("severalRecipesUpdatedMss1") + String.valueOf(updated) + ShoppingList.getLocalizedString("severalRecipesUpdatedMss2"));
      
      showNewRecipes();
    }
  }
  
  /**
   * Clearing DADownloadLanguageChanged here stops loadIndex from asking again after this manual
   * download.
   */
  public void confirmIndexDownload()
  {
    int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("confirmDownloadDARecipeIndexMss"));
    if (answer == 0)
    {
      recipeIndex.downloadIndex();
      
      ShoppingList.setPreference("DADownloadLanguageChanged", "false");
      ShoppingList.savePreferences();
      if (categoryCombo.getItemCount() > 0) {
        categoryCombo.setSelectedIndex(0);
      }
      updateActionStates();
    }
  }
  
  /**
   * More than one selected recipe triggers one bulk confirmation; otherwise the current recipe is
   * named in the prompt and removed. Option type 0 is YES_NO_OPTION. Either path clears both tabs,
   * sets needsReload and refilters.
   */
  public void deleteRecipes()
  {
    Recipe[] recipes = recipeTable.getSelectedItems();
    if (recipes.length > 1)
    {
      int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("confirmDeleteSelectedDARecipesMss"), "", 0);
      if (answer == 0)
      {
        getRecipeIndex().removeRecipes(recipes);
        
        detailPanel.clearView();
        ingredientsPanel.clearView();
        needsReload = true;
        
        filterRecipes();
        updateActionStates();
      }
    }
    else
    {
      int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("confirmDeleteDARecipeMss1") + recipe.getName() + ShoppingList.getLocalizedString("confirmDeleteDARecipeMss2"), "", 0);
      if (answer == 0)
      {
        getRecipeIndex().removeRecipe(recipe);
        recipe = null;
        
        detailPanel.clearView();
        ingredientsPanel.clearView();
        needsReload = true;
        
        filterRecipes();
        updateActionStates();
      }
    }
  }
  
  public void emailRecipes()
  {
    Recipe[] recipes = getSelectedRecipes();
    if (recipes.length <= 1) {
      recipes = new Recipe[] { recipe };
    }
    RecipeExporter.emailRecipes(recipes, "", false);
  }
  
  public void quit()
  {
    mainView.getApp().exitApplication();
  }
  
  /**
   * Exposes the index as its RecipeList type for the deletion calls.
   */
  protected RecipeList getRecipeIndex()
  {
    return recipeIndex;
  }
  
  /**
   * Setting needsReload here makes the next showRecipe open on the recipe tab.
   */
  protected void resetSelection()
  {
    detailPanel.clearView();
    ingredientsPanel.clearView();
    recipe = null;
    needsReload = true;
    updateActionStates();
  }
  
  /**
   * Loads the current recipe into both tabs before anything else. On the first display after a
   * reset it switches to the recipe tab, then repaints whichever tab is visible. The loadIndex
   * call also refreshes the panels, because needsReload is now false.
   */
  public void showRecipe()
  {
    try
    {
      loadCurrentRecipe();
      if (needsReload)
      {
        tabbedPane.setSelectedIndex(0);
        needsReload = false;
      }
      if (tabbedPane.getSelectedIndex() == 0) {
        detailPanel.repaint();
      } else {
        ingredientsPanel.repaint();
      }
      loadIndex();
      updateActionStates();
      detailPanel.refreshView();
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("readRecipeFailedWarning"));
    }
  }
  
  public boolean isIngredientsTabSelected()
  {
    return tabbedPane.getSelectedIndex() == 1;
  }
  
  /**
   * Static accessors let the helper listener and action classes reach private fields of a given
   * panel.
   */
  static JButton accessSearchButton(RecipeBrowserPanel panel)
  {
    return panel.searchButton;
  }
  
  static MainScrollPane2 accessMainView(RecipeBrowserPanel panel)
  {
    return panel.mainView;
  }
  
  static ItemList accessRecipeTable(RecipeBrowserPanel panel)
  {
    return panel.recipeTable;
  }
  
  static JComboBox accessCategoryCombo(RecipeBrowserPanel panel)
  {
    return panel.categoryCombo;
  }
  
  static OnlineRecipeIndex accessRecipeIndex(RecipeBrowserPanel panel)
  {
    return panel.recipeIndex;
  }
}
