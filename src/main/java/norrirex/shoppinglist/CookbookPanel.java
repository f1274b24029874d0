/*
 * Shows one cookbook at a time: the recipe titles sit in a list on the left of a split pane, and a
 * two-tab detail view (recipe info, ingredients) sits on the right, under a toolbar and a popup
 * menu. The constructor builds every menu and toolbar Action in createActions before buildLayout,
 * because the toolbar and the popup wrap those objects. A list selection sets m_currentRecipe and
 * calls refreshRecipe, which loads and displays the recipe and then calls updateActions to enable
 * or disable each action. Cookbook commands such as open, lock, export, copy, move and upload are
 * run by the user and mostly end with resetSelection, refreshRecipeList and a refreshCookbooks
 * call on the enclosing tab pane. Listeners registered on m_cookbook and on the Cookbook class
 * keep the category combo box, the list and the action states in step with cookbook changes.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for selection and display of recipes
 */
public class CookbookPanel extends JPanel implements HistoryListener,
                                                     Refreshable {

    /*
     * kinds of cookbook changes the panel's listeners react to
     */
    public static final int CHANGE_CATEGORY = 0;
    /**
     * State codes passed to the updateModeLabel methods of the anonymous listeners built in
     * createToolBar. CHANGE_CATEGORY rebuilds the combo box and keeps the chosen name.
     * CHANGE_COOKBOOK rebuilds it and selects the first entry. CHANGE_VIEW reloads the recipe
     * list.
     */
    public static final int CHANGE_COOKBOOK = 1;
    public static final int CHANGE_VIEW = 2;

    /*
     * the text field used for searching recipes
     */
    private JTextField m_tfSearch;
    /*
     * split pane separating the list of recipe titles and the detail view
     */
    private JSplitPane m_spScroll;
    /*
     * tabbed container to hold recipe display panel
     */
    private JTabbedPane m_jtbDetail = null;
    /*
     * the list of recipe titles
     */
    private ItemList m_recipeList;
    /*
     * label prompting for recipe category
     */
    private JLabel m_lbCategoryPrompt;
    /*
     * the current cookbook
     */
    private Cookbook m_cookbook;
    /*
     * area where recipe info and ingredients are displayed
     */
    private RecipeDetailPanel m_recipePanel;
    /**
     * Second tab (index 1) of m_jtbDetail. Its edits are committed with stopEditing before checked
     * items are read or committed.
     */
    private RecipeDetailPane m_ingredientsPanel;
    /**
     * Profile handed to the cookbook loaders and to the ItemList. setContext replaces it and
     * pushes the new one to the cookbook.
     */
    private Category3  m_profile;

    /**
     * Built by createToolBar during buildLayout; back and forward revalidate it after changing the
     * Show All button's visibility.
     */
    private JToolBar   m_toolBar = null;
    /**
     * Enclosing tab pane. Its viewport extent drives all three size hints of this panel, and it
     * receives menu states, editor requests and refresh calls.
     */
    private RecipeTabPane m_scrollPane;
    /*
     * selection state of the detail view
     */
    private boolean m_noRecipeSelected = true;
    /**
     * Together with m_noRecipeSelected this encodes three display states: both false means a real
     * recipe is shown (set by refreshRecipe); m_recipeSelected true means resetSelection put the
     * cookbook's heading item in the info tab; m_noRecipeSelected true means nothing is shown.
     * refreshDisplay, refreshRecipe and editCookbookInfo branch on these flags.
     */
    private boolean m_recipeSelected = false;
    /*
     * last directory used for cookbook files
     */
    private String m_lastDirectory = System.getProperty("user.home");
    /**
     * Recipe shown in the detail view, or null after resetSelection. Most commands read it without
     * a null check, so they need a current recipe; updateActions disables the recipe actions while
     * it is null.
     */
    protected Recipe m_currentRecipe = null;
    /*
     * combo box listing the category titles
     */
    private JComboBox m_cbCategory;
    /**
     * Created lazily by registerComponents, so repeated registrations reuse one menu.
     */
    private JPopupMenu m_popupMenu = null;
    private JButton m_bnSearch;
    /**
     * Hidden at start; back() shows it and forward() hides it again.
     */
    private JButton m_bnShowAll;
    private JButton m_bnHelp;
    /**
     * Only created when the mrj.version system property is set, otherwise it stays null.
     */
    private JButton m_bnQuit;
    /**
     * Only created when ShoppingList.isRegistered() is false, otherwise it stays null.
     */
    private JButton m_bnBuyNow;
    /* actions */
    private MenuAction m_activateRecipeAction;
    private MenuAction m_editRecipeAction;
    private MenuAction m_printRecipeAction;
    private MenuAction m_deleteRecipeAction;
    private MenuAction m_newRecipeAction;
    private MenuAction m_shareRecipeAction;
    private MenuAction m_uploadRecipeAction;
    private MenuAction m_emailRecipeAction;
    /**
     * Used by the popup menu and the import toolbar button. No getter returns it, and
     * setActionsEnabled never changes its enabled state.
     */
    private MenuAction m_recipeLinksAction;
    private MenuAction m_viewRecipeAction;
    private MenuAction m_nutritionAction;
    private MenuAction m_addToMenuAction;
    private MenuAction m_editChaptersAction;
    private MenuAction m_copyRecipesAction;
    private MenuAction m_moveRecipesAction;
    private MenuAction m_renameCategoryAction;
    private MenuAction m_addCategoryAction;
    private MenuAction m_toggleChapterModeAction;
    private MenuAction m_switchCookbookAction;
    private MenuAction m_fuseCookbookAction;
    
    /**
     * Construct a CookbookPanel
     */
    public CookbookPanel(RecipeTabPane jTabbedPane, Category3 profile) {
        // The fields must be set before createActions, since every action receives this panel. The
        // actions must exist before buildLayout, whose toolbar, popup and double-click handler use
        // them.
        m_scrollPane = jTabbedPane;
        m_profile = profile;
        createActions();
        buildLayout();
    }

    /**
     * Returns the container's preferred size
     * @return Dimension
     */
    public Dimension getPreferredSize() {
        // The preferred size equals the visible extent of the tab pane's viewport, so the panel
        // fills exactly the area that can be seen.
        Dimension d = m_scrollPane.getViewport().getExtentSize();
        return d;
    }

    /**
     * Returns the container's minimum size
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        // Same extent as the preferred size, so a layout manager cannot shrink the panel below the
        // visible area.
        Dimension d = m_scrollPane.getViewport().getExtentSize();
        return d;
    }

    /**
     * Returns the container's maximum size
     * @return Dimension
     */
    public Dimension getMaximumSize() {
        // Same extent again; with equal minimum, preferred and maximum sizes, the panel tracks the
        // viewport and never stretches beyond it.
        Dimension d = m_scrollPane.getViewport().getExtentSize();
        return d;
    }

    /**
     * Build the components and layout of the recipe panel
     */
    private void buildLayout() {
        // The order matters: the cookbook is loaded before the ItemList and the toolbar because
        // both read m_cookbook, and the detail tabs exist before registerComponents binds the
        // popup to them.
        setLayout(new BorderLayout());
        //
        // use a split pane to separate recipe list and detail view
        //
        m_spScroll = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 0 gives all extra width to the right-hand detail view, so the title
        // list keeps its divider position when the window grows; the divider is one pixel wide.
        m_spScroll.setResizeWeight(0);
        m_spScroll.setDividerSize(1);
        add(m_spScroll, BorderLayout.CENTER);
        //
        // Open cookbook specified in user preferences
        //
        try {
            // A non-empty "cookbookAtStart" preference names the cookbook to load. A null or empty
            // value starts with a new default cookbook.
            String cookbook = ShoppingList.getPreference("cookbookAtStart");
            if ((cookbook != null) && !(cookbook.equals(""))) {
                //
                // Open start cookbook
                //
                m_cookbook = (Cookbook)Cookbook.loadCookbook(m_profile, cookbook);
            } else {
                //
                // Start with default cookbook
                //
                m_cookbook = (Cookbook)Cookbook.newCookbook(m_profile);
            }
        } catch (Exception ex) {
            // Any failure while loading the named cookbook falls back to a new default cookbook,
            // so the rest of buildLayout sees a non-null m_cookbook unless newCookbook itself
            // throws.
            ex.printStackTrace();
            m_cookbook = (Cookbook)Cookbook.newCookbook(m_profile);
        }
        
        // register this panel with the cookbook class
        Cookbook.registerOpenCookbook(this);

        //
        // create for the recipe list
        //
        m_recipeList = new ItemList(m_profile, m_cookbook, true, true);
        // Several recipes can be selected for bulk print, email, copy, move and delete. refresh()
        // switches to single selection while the cookbook has a lock value.
        m_recipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        //
        // register for double clicks on the recipe list
        //
        m_recipeList.addMouseListener(new MouseAdapter() {
            
            // Only an exact click count of 2 reacts; single and triple clicks are left to the
            // list's own selection handling.
            public void mouseClicked(MouseEvent evt) {
                //
                // check for double click if adding button clicks
                //
                if (evt.getClickCount() == 2) {
                    // The double click runs the same action as the toolbar's add-ingredients
                    // button and popup item, with the action's NAME as the command string.
                    getActivateRecipeAction().actionPerformed(new ActionEvent(m_recipeList,
                                                            ActionEvent.ACTION_PERFORMED,
                                                            getActivateRecipeAction().getValue(Action.NAME).toString()));
                }
            }
        });
        
        //
        // register for selection events on the recipe list
        //
        m_recipeList.addListSelectionListener(new ListSelectionListener() {
            
            // Adjusting events are ignored. An empty final selection resets the view, but only if
            // a recipe was current, for example when a category filter removed it. Otherwise the
            // selected item is reloaded only when it is a different object from m_currentRecipe
            // (identity comparison), so reselecting the same recipe does not reload it.
            public void valueChanged(ListSelectionEvent evt) {
                //
                // if we're not in an adjusting state (more to come),
                // change the view to reflect the selected entry
                //
                if (!evt.getValueIsAdjusting() && m_recipeList.isSelectionEmpty()) {
                    // the selected recipe left the list (e.g. filtered out by the category)
                    if (m_currentRecipe != null) resetSelection();
                } else if (!evt.getValueIsAdjusting()) {
                    // With several rows selected this single item becomes the one shown in the
                    // detail view, while getSelectedRecipes still returns all of them.
                    Recipe newRecipe = m_recipeList.getSelectedItem();
                    //
                    // give the recipe list focus so keystrokes are accepted
                    //
                    m_recipeList.requestFocus();
                    //
                    // has the current recipe changed?
                    //
                    if (newRecipe != m_currentRecipe) {
                        //
                        // remember the selected recipe
                        //
                        m_currentRecipe = newRecipe;
                        // Loads the recipe, shows it and updates the action states.
                        refreshRecipe();
                    } 
                }
            }
        });

        // Registers the panel with the cookbook through addSearchModeListener; the panel's back
        // and forward methods toggle the Show All button.
        m_cookbook.addSearchModeListener(this);
        //
        // create a scroll pane to show the list of recipe titles
        //
        JScrollPane scrollPane = new JScrollPane(m_recipeList);
        // The 200-pixel divider position is set before the list's scroll pane is added as the left
        // component.
        m_spScroll.setDividerLocation(200);
        m_spScroll.setLeftComponent(scrollPane);
        //
        // create toolbar
        //
        createToolBar();
        // The toolbar goes north of the split pane.
        add(m_toolBar, BorderLayout.NORTH);
        //
        // create the tab panel and its two tabs
        //
        m_jtbDetail = new JTabbedPane();
        // The tab pane takes the menu bar color and is opaque so that color is painted.
        m_jtbDetail.setBackground(ShoppingList.getMenuBarColor());
        m_jtbDetail.setOpaque(true);
        m_recipePanel = new RecipeDetailPanel(false);
        m_ingredientsPanel = new RecipeDetailPane();
        // Both detail panels use the recipe list's transfer handler, so drag and paste on them are
        // handled like drag and paste on the list.
        m_recipePanel.setTransferHandler(m_recipeList.getTransferHandler());
        m_ingredientsPanel.setTransferHandler(m_recipeList.getTransferHandler());
        // Tab order is fixed: index 0 holds recipe info and index 1 holds ingredients.
        // isIngredientsTabSelected, selectRecipe, resetSelection and refreshRecipe use these
        // indices.
        m_jtbDetail.addTab(ShoppingList.getLocalizedString("recipeTab"),
                           m_recipePanel);
        m_jtbDetail.addTab(ShoppingList.getLocalizedString("ingredientsTab"),
                           m_ingredientsPanel);
        /*
         * update actions when the selected tab changes
         */
        m_jtbDetail.addChangeListener(new ChangeListener() {
            
            // Switching tabs re-runs updateActions because the menu states passed to the tab pane
            // include isIngredientsTabSelected.
            public void stateChanged(ChangeEvent evt) {
                updateActions();
            }
        });
        // The detail tabs fill the right side of the split pane.
        m_spScroll.setRightComponent(m_jtbDetail);
        //
        // create and register a popup menu for several components
        //
        registerComponents();
    }
    
    protected Action getActivateRecipeAction() {
        return m_activateRecipeAction;
    }
    protected Action getEditRecipeAction() {
        return m_editRecipeAction;
    }
    protected Action getPrintRecipeAction() {
        return m_printRecipeAction;
    }
    protected Action getDeleteRecipeAction() {
        return m_deleteRecipeAction;
    }
    protected Action getNewRecipeAction() {
        return m_newRecipeAction;
    }
    protected Action getShareRecipeAction() {
        return m_shareRecipeAction;
    }
    protected Action getUploadRecipeAction() {
        return m_uploadRecipeAction;
    }
    protected Action getEmailRecipeAction() {
        return m_emailRecipeAction;
    }
    protected Action getViewRecipeAction() {
        return m_viewRecipeAction;
    }
    /**
     * Returns m_nutritionAction, the CookbookShowNutritionAction instance.
     */
    protected Action getEditIngredientsAction() {
        return m_nutritionAction;
    }
    protected Action getAddToMenuAction() {
        return m_addToMenuAction;
    }
    protected Action getCopyRecipesAction() {
        return m_copyRecipesAction;
    }
    protected Action getMoveRecipesAction() {
        return m_moveRecipesAction;
    }
    /**
     * Returns m_editChaptersAction, the EditChaptersAction instance.
     */
    protected Action getDeleteCategoryAction() {
        return m_editChaptersAction;
    }
    /**
     * Returns m_toggleChapterModeAction.
     */
    protected Action getFlipTagModeAction() {
        return m_toggleChapterModeAction;
    }
    /**
     * Returns m_renameCategoryAction, the RenameCategoryAction instance.
     */
    protected Action getToggleTagAction() {
        return m_renameCategoryAction;
    }
    protected Action getAddTagAction() {
        return m_addCategoryAction;
    }
    protected Action getSwitchCookbookAction() {
        return m_switchCookbookAction;
    }
    protected Action getFuseCookbookAction() {
        return m_fuseCookbookAction;
    }
    /**
     * Creates the actions used in the menus and the toolbar 
     */
    private void createActions() { 
        //
        // add recipe's ingredients action
        //
        m_activateRecipeAction = new CookbookAddIngredientsAction(this);
        //
        // edit recipe action
        //
        m_editRecipeAction = new EditRecipeAction(this);
        //
        // print recipe action
        //
        m_printRecipeAction = new CookbookPrintRecipesAction(this);
        //
        // delete recipe action
        //
        m_deleteRecipeAction = new DeleteRecipesAction(this);
        //
        // new recipe action
        //
        m_newRecipeAction = new NewRecipeAction(this);
        //
        // share recipe action
        //
        m_shareRecipeAction = new ExportRecipesAction(this);
        //
        // upload recipe action
        //
        m_uploadRecipeAction = new UploadRecipeAction(this);
        //
        // send recipes by email action
        //
        m_emailRecipeAction = new CookbookEmailRecipesAction(this);
        //
        // get recipes action
        //
        m_recipeLinksAction = new OpenRecipeLinksAction(this);
        //
        // view recipe action
        //
        m_viewRecipeAction = new CookbookViewRecipeAction(this);
        //
        // edit recipe's ingredients action
        //
        m_nutritionAction = new CookbookShowNutritionAction(this);
        //
        // add to menu action
        //
        m_addToMenuAction = new CookbookCopyForMenuAction(this);
        //
        // copy recipes action
        //
        m_copyRecipesAction = new CopyRecipesAction(this);
        //
        // move recipes action
        //
        m_moveRecipesAction = new MoveRecipesAction(this);
        //
        // delete category action
        //
        m_editChaptersAction = new EditChaptersAction(this);
        // Category actions used by the popup menu; setActionsEnabled ties both to a recipe being
        // selected.
        m_renameCategoryAction = new RenameCategoryAction(this);
        m_addCategoryAction = new AddCategoryAction(this);
        //
        // toggle mode action
        //
        m_toggleChapterModeAction = new ToggleChapterModeAction(this);
        // Cookbook-level actions used in the popup. The fuse action is enabled from the cookbook's
        // isArchive field in setActionsEnabled.
        m_switchCookbookAction = new SwitchCookbookAction(this);
        m_fuseCookbookAction = new FuseCookbookAction(this);
    }
    /**
     * Register components that accept input mouse to be listened for the popup trigger event
     */
    protected void registerComponents() {
        //
        // create and register a popup menu for the recipe list
        //
        if (m_popupMenu == null)
            createPopupMenu();
        // One popup menu is bound to the split pane, the tab pane, the list and both detail
        // panels, so a popup trigger on any of them shows the same items.
        ComponentBinder components = new ComponentBinder(m_popupMenu, this);
        components.bind(m_spScroll);
        components.bind(m_jtbDetail);
        components.bind(m_recipeList);
        components.bind(m_recipePanel);
        components.bind(m_ingredientsPanel);
    }
    /**
     * Create the popup menu displayed on popup triggers
     */
    private void createPopupMenu() {
        //
        // create a popup menu for the recipe list
        //
        m_popupMenu = new JPopupMenu();
        // Every item is built from an Action, so its text and enabled state come from that action;
        // setActionsEnabled therefore controls the popup without touching the items.
        JMenuItem mItem;
        //
        // Add ingredients to shopping list
        //
        mItem = new JMenuItem(m_activateRecipeAction);
        // Removing the icon only affects this menu item; the action keeps its icon for any other
        // component built from it.
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // Add ingredients to menu
        //
        mItem = new JMenuItem(m_addToMenuAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // view recipe
        //
        mItem = new JMenuItem(m_viewRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        mItem = new JMenuItem(m_nutritionAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        mItem = new JMenuItem(m_switchCookbookAction);
        mItem.setIcon(null);
        // The switch-cookbook item sits in the first group with the view and nutrition items.
        m_popupMenu.add(mItem);
        //
        // print recipes
        //
        mItem = new JMenuItem(m_printRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // send by email action
        //
        mItem = new JMenuItem(m_emailRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // upload recipes to database action
        //
        mItem = new JMenuItem(m_uploadRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // export selected recipes
        //
        mItem = new JMenuItem(m_shareRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // edit recipes
        //
        m_popupMenu.addSeparator();
        mItem = new JMenuItem(m_newRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // edit recipe info
        //
        mItem = new JMenuItem(m_editRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // delete recipes
        //
        mItem = new JMenuItem(m_deleteRecipeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        mItem = new JMenuItem(m_renameCategoryAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        mItem = new JMenuItem(m_fuseCookbookAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        mItem = new JMenuItem(m_addCategoryAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        // Separator between the editing group and the import, copy and move group.
        m_popupMenu.addSeparator();
        //
        // import action
        //
        mItem = new JMenuItem(m_recipeLinksAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // copy selected recipes
        //
        mItem = new JMenuItem(m_copyRecipesAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // move selected recipes
        //
        mItem = new JMenuItem(m_moveRecipesAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        // Separator before the chapter-mode toggle and the chapter editor.
        m_popupMenu.addSeparator();
        mItem = new JMenuItem(m_toggleChapterModeAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
        //
        // delete category
        //
        mItem = new JMenuItem(m_editChaptersAction);
        mItem.setIcon(null);
        m_popupMenu.add(mItem);
    }
    /**
     * create toolbar
     */
    private void createToolBar() {
        
        // The toolbar cannot be dragged out of the panel.
        m_toolBar = new JToolBar();
        m_toolBar.setFloatable(false);
        m_toolBar.setBackground(ShoppingList.getMenuBarColor());
        //
        // Add a combobox to select category to display
        //
        m_cbCategory = new FixedWidthComboBox(m_cookbook.getCategories(), 110);
        // Up to 20 categories are shown before the drop-down list scrolls.
        m_cbCategory.setMaximumRowCount(20);
        m_cbCategory.setBackground(ShoppingList.getMenuBarColor());
        m_cbCategory.getEditor().getEditorComponent().setBackground(Color.WHITE);
        m_cbCategory.setEditable(false);
        // Overriding getHorizontalAlignment, rather than calling setHorizontalAlignment, keeps
        // every rendered entry centered whatever the superclass sets while rendering.
        m_cbCategory.setRenderer(new DefaultListCellRenderer() {
            public int getHorizontalAlignment() {
                return CENTER;
            }
        });
        //
        // Update combobox when cookbook is updated
        //
        m_cookbook.addCategoryListener(new CategoryListChangeListener(this));
        m_cookbook.addItemListener(new ChapterModeChangeListener(this));
        m_cookbook.addChangeListener(new ChapterViewRefreshListener(this));
        // refresh() maps to CHANGE_COOKBOOK, which rebuilds the model and selects index 0. For
        // CHANGE_CATEGORY the previous name is reselected; because the combo box is not editable,
        // a name missing from the new list leaves the new model's default selection, its first
        // entry when the list is non-empty.
        Cookbook.registerOpenCookbook(new Refreshable() {
            public void refresh() { updateModeLabel(CHANGE_COOKBOOK); }
            
            public void updateModeLabel(int state) {
                String category;
                
                if (state == CHANGE_CATEGORY) {
                    category = (String)m_cbCategory.getSelectedItem();
                    m_cbCategory.setModel(new DefaultComboBoxModel(m_cookbook.getCategories()));
                    m_cbCategory.setSelectedItem(category);
                } else if (state == CHANGE_COOKBOOK) {
                    m_cbCategory.setModel(new DefaultComboBoxModel(m_cookbook.getCategories()));
                    m_cbCategory.setSelectedIndex(0);
                }
            }
        });
        //
        // refresh the recipe list when the cookbook's view has changed
        //
        m_cookbook.addItemListener(new Refreshable2() {
            public void refresh() { updateModeLabel(CHANGE_VIEW); }
            
            public void updateModeLabel(int state) {
                if (state == CHANGE_VIEW)
                    refreshRecipeList();
            }
        });
        //
        // when cookbook is modified, unlocked or resynchronized,
        // update actions depending on cookbook writable status
        //
        Cookbook.registerOpenCookbook(new Refreshable() {
            public void refresh() { updateModeLabel(CHANGE_COOKBOOK); }
            
            public void updateModeLabel(int state) {
                if (state == CHANGE_COOKBOOK) {
                    updateActions();
                }
            }
        });
        
        // In single chapter mode the combo box index is the chapter number, so picking entry 2
        // selects chapter 2 in the cookbook.
        m_cbCategory.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                if (m_cookbook.isSingleChapterMode()) {
                    m_cookbook.selectChapter(m_cbCategory.getSelectedIndex());
                } 
            }
        });
        m_cbCategory.addActionListener(new CategoryComboListener(this));
        //
        // create label and combobox for category list
        //
        GridBagPanel categoryPanel =  new GridBagPanel() {
            
            // The width is cut to the preferred width before the peer is created, so the label and
            // combo box start at their natural size.
            public void addNotify() {
                //
                // compress this component so it doesn't take extra space
                // in the tool bar
                //
                Dimension d = getSize();
                d.width = Math.min(d.width,getPreferredSize().width);
                setSize(d);
                super.addNotify();
            }

            // The cap keeps the tool bar layout from widening this panel or making it taller than
            // 30 pixels.
            public Dimension getMaximumSize() {
                //
                // compress this component so it doesn't take extra space
                // in the tool bar
                //
                return new Dimension(getPreferredSize().width, 30);
            }
        };
        categoryPanel.setOpaque(false);
        m_lbCategoryPrompt = new JLabel(ShoppingList.getLocalizedString("recipeCategoryPrompt"));
        // The prompt label sits to the left of the combo box with no fill.
        categoryPanel.addComponentWithInsets(m_lbCategoryPrompt,0,1,1,1,0,0,0,0,0.0,0.0,GridBagConstraints.NONE);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // Transparent filler panels with vertical fill sit above and below the combo box in its
        // column.
        categoryPanel.addComponent(panel,1,0,1,1,0,0,0.0,1.0,GridBagConstraints.VERTICAL);
        categoryPanel.addComponent(m_cbCategory,1,1,1,1,0,0,0.0,0.0,GridBagConstraints.NONE);
        panel = new JPanel();
        panel.setOpaque(false);
        categoryPanel.addComponent(panel,1,2,1,1,0,0,0.0,1.0,GridBagConstraints.VERTICAL);
        
        // The category selector is the first item on the toolbar.
        m_toolBar.add(categoryPanel);
        
        //
        // activate recipe button
        //
        JButton bnActivateRecipe = UiUtil.createActionButton(m_activateRecipeAction, ShoppingList.getLocalizedString("addIngredientsRecipeButtonText"));
        m_toolBar.add(bnActivateRecipe);
        //
        // add ingredients to menu button
        //
        JButton bnAddToMenu = UiUtil.createActionButton(m_addToMenuAction, ShoppingList.getLocalizedString("addToMenuRecipeButtonText"));
        m_toolBar.add(bnAddToMenu);
        //
        // view recipe button
        //
        JButton bnViewRecipe = UiUtil.createActionButton(m_viewRecipeAction, ShoppingList.getLocalizedString("viewRecipeButtonText"));
        m_toolBar.add(bnViewRecipe);
        //
        // print recipe button
        //
        JButton bnPrint = UiUtil.createActionButton(m_printRecipeAction, ShoppingList.getLocalizedString("printRecipeButtonText"));
        m_toolBar.add(bnPrint);
        //
        // send by email button
        //
        JButton bnEmail = UiUtil.createActionButton(m_emailRecipeAction, ShoppingList.getLocalizedString("sendRecipeButtonText"));
        m_toolBar.add(bnEmail);
        //
        // export button
        //
        JButton bnExport = UiUtil.createActionButton(m_shareRecipeAction, ShoppingList.getLocalizedString("shareRecipeButtonText"));
        m_toolBar.add(bnExport);
        //
        //separator
        //
        m_toolBar.addSeparator();
        //
        // edit recipe button
        //
        JButton bnEdit = UiUtil.createActionButton(m_editRecipeAction, ShoppingList.getLocalizedString("editRecipeButtonText"));
        m_toolBar.add(bnEdit);
        //
        // new recipe button
        //
        JButton bnNew = UiUtil.createActionButton(m_newRecipeAction, ShoppingList.getLocalizedString("newRecipeButtonText"));
        m_toolBar.add(bnNew);
        //
        // import button
        //
        JButton bnImport = UiUtil.createActionButton(m_recipeLinksAction, ShoppingList.getLocalizedString("getRecipesButtonText"));
        m_toolBar.add(bnImport);
        //
        // delete recipe button
        //
        JButton bnDelete = UiUtil.createActionButton(m_deleteRecipeAction, ShoppingList.getLocalizedString("deleteRecipeButtonText"));
        m_toolBar.add(bnDelete);
        //
        // add search label
        //
        m_toolBar.add(new JLabel(ShoppingList.getLocalizedString("searchRecipePrompt")));
        //
        // create the recipe search text field
        //
        m_tfSearch = new LimitedTextField2("", 60);
        m_toolBar.add(m_tfSearch);
        //
        // create the recipe search button
        //
        m_bnSearch = new JButton(new ImageIcon(Toolkit.getDefaultToolkit().getImage(ShoppingList.appDirectory + "Images" +
                                             File.separator + "search.png").getScaledInstance(25,25,0)));
        m_bnSearch.setToolTipText(ShoppingList.getLocalizedString("searchRecipeTip"));
        // Without content fill or border only the magnifier icon is painted.
        m_bnSearch.setContentAreaFilled(false);
        m_bnSearch.setBorderPainted(false);
        m_bnSearch.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                searchRecipes();
            }
            
        });
        m_toolBar.add(m_bnSearch);
        
        //
        // add shortcuts
        //
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // The binding uses the field's default focused input map, so Enter searches only while the
        // search field has focus.
        m_tfSearch.getInputMap().put(key, "search");
        m_tfSearch.getActionMap().put("search", new AbstractAction() {
        	
            public void actionPerformed(ActionEvent e) {
            	searchRecipes();
            }
        });
        //
        // add show all button
        //
        m_bnShowAll = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("showAll.png"),
                       ShoppingList.getLocalizedString("showAllRecipeButtonText"),
                       ShoppingList.getLocalizedString("showAllRecipesTip"),KeyEvent.VK_S);
        m_bnShowAll.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                //
                // clear current selection
                //
                m_recipeList.clearSelection();
                // Clearing the list first means resetSelection reaches the heading or empty state
                // without the selection listener reloading a recipe.
                resetSelection();
                //
                // hide the button again
                //
                forward();
            }
        });
        // Hidden until back() reveals it.
        m_bnShowAll.setVisible(false);
        m_toolBar.add(m_bnShowAll);
        m_toolBar.addSeparator();
        //
        // add help button
        //
        m_bnHelp = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("help.png"),
                    ShoppingList.getLocalizedString("helpRecipeButtonText"),
                    ShoppingList.getLocalizedString("helpRecipeTip"),KeyEvent.VK_H);
        // The Help button has an icon, tooltip and the H mnemonic.
        m_bnHelp.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {
            }
        });
        m_toolBar.add(m_bnHelp);
        //
        // add quit button if running on Mac OS
        //
        if (System.getProperty("mrj.version") != null) {
            m_bnQuit = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"),
                            ShoppingList.getLocalizedString("quitButtonTextMac"),
                            ShoppingList.getLocalizedString("quitTipMac"),KeyEvent.VK_X);
            m_bnQuit.addActionListener(new ActionListener() {
              
                public void actionPerformed(ActionEvent evt) {
                	// Quits through the main frame, the same call as quit().
                	m_scrollPane.getMainFrame().exitApplication();
                }
            });
            m_toolBar.add(m_bnQuit);
        }
        //
        // add buy now button
        //
        if (!ShoppingList.isRegistered()) {
            m_bnBuyNow = UiUtil.createIconTooltipButton(UiUtil.loadIcon("buyNow.png"),
                            ShoppingList.getLocalizedString("buyNowButtonText"),
                            ShoppingList.getLocalizedString("buyNowTip"));
            m_bnBuyNow.addActionListener(new ActionListener() {
              
                public void actionPerformed(ActionEvent evt) {
                    //
                    // launch the purchase dialog
                    //
                    new PurchaseDialog();
                }
            });
            m_toolBar.add(m_bnBuyNow);
        }
        //
        // create an empty panel to fill rest of toolbar space
        //
        GridBagPanel buttonPanel = new GridBagPanel();
        buttonPanel.setOpaque(false);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setOpaque(false);
        buttonPanel.addComponent(emptyPanel,0,0,1,1,0,0,1.0,1.0,GridBagConstraints.BOTH);
        m_toolBar.add(buttonPanel);
    }
    /**
     * Updates the actions' state
     */
    protected void updateActions() {
        // A null m_currentRecipe disables every recipe-dependent action; any recipe, even one that
        // is read-only, starts from enabled and is then restricted inside setActionsEnabled.
        if (m_currentRecipe == null) {
            setActionsEnabled(false);
        } else {
            setActionsEnabled(true);
        }
    }
    /**
     * Set button and menu items enable status according to recipe state
     */
    protected void setActionsEnabled(boolean recipeSelected) {
        // Actions are set in layers: first a baseline from recipeSelected, then overrides for a
        // read-only, archived or expired recipe, then cookbook-wide overrides. A later
        // setEnabled(false) always wins. For example, delete starts enabled for a read-only recipe
        // in an archived cookbook, the read-only block leaves it alone, and the archived block
        // disables it.
        m_fuseCookbookAction.setEnabled(!m_cookbook.isArchive);
        //
        // disable new recipe action if cookbook is archived
        //
        m_newRecipeAction.setEnabled(!m_cookbook.isArchived());
        //
        // Set action status to indicate if a recipe is selected or not
        //
        m_activateRecipeAction.setEnabled(recipeSelected);
        m_viewRecipeAction.setEnabled(recipeSelected);
        m_nutritionAction.setEnabled(recipeSelected);
        m_shareRecipeAction.setEnabled(recipeSelected);
        m_editRecipeAction.setEnabled(recipeSelected);
        m_printRecipeAction.setEnabled(recipeSelected);
        m_emailRecipeAction.setEnabled(recipeSelected);
        m_renameCategoryAction.setEnabled(recipeSelected);
        m_addCategoryAction.setEnabled(recipeSelected);
        // Copying needs a selected recipe and multi-category mode. Moving needs only a non-empty
        // category in the combo box, not a recipe.
        m_copyRecipesAction.setEnabled(recipeSelected && !(m_cookbook.isSingleChapterMode()));
        m_moveRecipesAction.setEnabled(hasCategory() && !(m_cookbook.isSingleChapterMode()));
        // Chapter mode can only be toggled, and chapters only edited, for an open cookbook;
        // editing chapters also requires single chapter mode.
        m_toggleChapterModeAction.setEnabled(m_cookbook.isOpenCookbook());
        m_editChaptersAction.setEnabled(m_cookbook.isOpenCookbook() && m_cookbook.isSingleChapterMode());
        m_addToMenuAction.setEnabled(recipeSelected);
        m_uploadRecipeAction.setEnabled(recipeSelected);
        m_deleteRecipeAction.setEnabled(recipeSelected);

        if (recipeSelected) {
            //
            // update current selection status
            //
            if (m_currentRecipe.isReadOnly()) {
                m_activateRecipeAction.setEnabled(false);
                m_viewRecipeAction.setEnabled(false);
                m_nutritionAction.setEnabled(false);
                m_editRecipeAction.setEnabled(false);
                m_printRecipeAction.setEnabled(false);
                m_uploadRecipeAction.setEnabled(false);
                m_emailRecipeAction.setEnabled(false);
                m_shareRecipeAction.setEnabled(false);
                m_addCategoryAction.setEnabled(false);
                m_renameCategoryAction.setEnabled(false);
            }
            if (m_cookbook.isArchived()) {
                m_editRecipeAction.setEnabled(false);
                m_deleteRecipeAction.setEnabled(false);
                m_renameCategoryAction.setEnabled(false);
            }
            // An expired recipe can still be viewed and exported but not uploaded.
            if (m_currentRecipe.isExpired()) {
                m_uploadRecipeAction.setEnabled(false);
            }
        }
        //
        // update action status depending on the state of the cookbook
        //
        if (m_cookbook.isArchived()) {
            m_copyRecipesAction.setEnabled(false);
            m_moveRecipesAction.setEnabled(false);
            m_shareRecipeAction.setEnabled(false);
            m_editChaptersAction.setEnabled(false);
        }
        // Adding a category requires a lock value, whatever the selection.
        if (!m_cookbook.hasLockValue()) { 
            m_addCategoryAction.setEnabled(false);
        }
        
        // The ten flags mirror the decisions above for the tab pane's own menus. The third flag is
        // true when the recipe's source id is anything other than "-1".
        if (recipeSelected) {
            //
            // update toolbar buttons
            //
            m_scrollPane.setMenuStates(true, isIngredientsTabSelected(), 
                          !m_currentRecipe.getSourceId().equals("-1"), hasCategory(),
                          m_currentRecipe.isReadOnly(), !m_currentRecipe.isExpired(),
                          m_cookbook.isOpenCookbook(), m_cookbook.isArchived(),
                          m_cookbook.hasLockValue(), m_cookbook.isSingleChapterMode());
        } else {
            // With no recipe, every recipe-specific flag is false and only the category and
            // cookbook flags are passed through.
            m_scrollPane.setMenuStates(false, false, false,
                          hasCategory(), false, false, m_cookbook.isOpenCookbook(),
                          m_cookbook.isArchived(), m_cookbook.hasLockValue(), m_cookbook.isSingleChapterMode());
        }
    }
    /*
     * Commit changes in ingredient panel
     */
    public void refreshIngredients() {
        // Ends any cell edit in the ingredients tab so its value reaches the recipe.
        m_ingredientsPanel.stopEditing();
    }
    /**
     * checks if a category has been selected in the combo box
     * @return boolean
     */
    public boolean hasCategory() {
        // Null and the empty string both mean no category. deleteRecipes uses the same test to
        // decide whether to add the all-categories warning.
        if (m_cbCategory.getSelectedItem() == null || m_cbCategory.getSelectedItem().equals(""))
            return false;
        return true;
    }
    /**
     * returns the current user profile
     * @return Profile
     */
    public Category3 getContext() {
        return m_profile;
    }
    /**
     * sets the current user profile
     */
    public void setContext(Category3 profile) {
        // The profile is stored and also passed to the cookbook. The view is then rebuilt: an
        // empty list selection resets it, otherwise the selected recipe is reloaded under the new
        // profile.
        m_profile = profile;
        /*
         * set new profile on cookbook
         */
        m_cookbook.setProfile(profile);
        /*
         * reset selection
         */
        if (m_recipeList.isSelectionEmpty()) {
            resetSelection();
        } else {
            /*
             * get the recipe selected
             */
            m_currentRecipe = m_recipeList.getSelectedItem();
            /*
             * show the recipe's information and ingredients
             */
            refreshRecipe();
        }
    }

    /**
     * update some fields when the back action is selected
     */
    public void back() {
        // An empty index array clears the selection before the view is reset, and the Show All
        // button is revealed so the user can return.
        m_recipeList.setSelectedIndices(new int[] {});
        resetSelection();
        m_bnShowAll.setVisible(true);
        //
        // refresh the tool bar
        //
        m_toolBar.revalidate();
        m_toolBar.repaint();
    }
    /**
     * update some fields when the forward action is selected
     */
    public void forward() {
        // Hides Show All again and refreshes the toolbar layout.
        m_bnShowAll.setVisible(false);
        //
        // refresh the tool bar
        //
        m_toolBar.revalidate();
        m_toolBar.repaint();
    }
    /**
     * load the current selected recipe
     */
    public void loadCurrentRecipe() throws IOException {
        //
        // Load current recipe
        //
        if (!m_currentRecipe.isReady()) {
            m_currentRecipe.load(true);
        }
        m_currentRecipe.refreshAll();
        //
        // display recipe information
        //
        m_recipePanel.setRecipe(m_currentRecipe);
        //
        // display the recipe's ingredients
        //
        m_ingredientsPanel.setRecipe(m_currentRecipe);
    }
    /**
     * returns the current selected recipe
     * @return the current recipe
     */
    public Recipe getCurrentRecipe() {
        return m_currentRecipe;
    }
    /**
     * returns the selected recipes
     * @return the array of selected recipes
     */
    public Recipe[] getSelectedRecipes() {
        // Returns every selected recipe, which can be more than the single m_currentRecipe shown
        // in the detail view.
        return m_recipeList.getSelectedItems();
    }
    /**
     * refreshes the collection component
     */
    public void refreshRecipeList() {
        //
        // filter out the recipes that don't belong to the current category
        //
        if (m_cookbook.isSingleChapterMode())
            m_cookbook.selectChapter(m_cbCategory.getSelectedIndex());
        else
            m_cookbook.setFilterCategories(new String[] {(String)m_cbCategory.getSelectedItem()});
        //
        // has a recipe been selected before?
        //
        if (m_currentRecipe != null) {
            //
            // make it the selected recipe again
            //
            m_recipeList.setSelectedItem(m_currentRecipe);
        } else {
            m_recipeList.clearSelection();
            //
            // refresh recipe view
            //
            resetSelection();
        }
        //
        // update menu items and tool buttons
        //
        updateActions(); 
    }
    /**
     * sets the category in the combo box
     * @param newCategory the name of the selected category
     */
    public void setCategory(String newCategory) {
        // The name is trimmed, so " Soups " selects "Soups". A null name throws a
        // NullPointerException.
        m_cbCategory.setSelectedItem(newCategory.trim());
    }
    /**
     * refreshes the recipe view
     */
    public void refreshDisplay() {
    	// Nothing is done when no recipe is shown. In the heading state only the info panel is
    	// reset. With a real recipe the info panel is reset and the ingredients tab is refreshed
    	// too.
    	if (!m_noRecipeSelected) {
    		if (m_recipeSelected)
    			m_recipePanel.reset();
    		else {
                m_recipePanel.reset();
    			m_ingredientsPanel.refresh();
    		}
    	}
    }
    /**
     * copy the selected recipes to the clipboard
     */
    public void copyRecipesToClipboard() {
        // The list's handler is cast to ListTransferHandler; if the list has none, nothing is
        // copied.
        ListTransferHandler transferHandler = ((ListTransferHandler)m_recipeList.getTransferHandler());
        if (transferHandler != null) {
            // The transferable is created for this panel and handed to the application's clipboard
            // through the main frame.
            m_scrollPane.getMainFrame().getApplication().copyToClipboard(transferHandler.createTransferable(this));
        }
    }
    /**
     * adds the checked ingredients in the viewed recipe to the shopping list
     */
    public void addCheckedIngredients() {
        // Editing stops first so a checkbox still being edited counts when checked items are
        // tested.
        m_ingredientsPanel.stopEditing();
        if (!m_currentRecipe.hasCheckedItems())
            JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("recipeNoItemCheckedWarning"));
        else {
            // Committing the checked ingredients is followed by refreshFrame so the shopping list
            // shows them before the confirmation appears.
            m_ingredientsPanel.commitRecipe();
            //
            // synchronize the shopping list with the new modifications
            //
            m_scrollPane.refreshFrame();
            JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("ingredientsAddedWarning"));
        }
    }
    /**
     * print selected or current recipe by default
     */
    public void printRecipes() {
        // Zero or one selected recipe prints only m_currentRecipe. For example, 3 selected rows
        // print all 3, while 1 selected row prints the recipe in the detail view.
        Recipe[] recipes = getSelectedRecipes();
        if (recipes.length  <= 1)
            //
            // no recipe selected, use the current recipe
            //
            recipes = new Recipe[] {m_currentRecipe};
        // The second argument is false here, as in emailRecipes.
        RecipeExporter.printRecipes(recipes, false);
    }
    /**
     * shows the nutrition view of the current recipe
     */
    public void showNutritionFacts() {
        // Opens a separate nutrition window for the current recipe in the resource locale.
        new NutritionFrame(m_currentRecipe, ShoppingList.getResourceLocale());
    }
    /**
     * opens a print preview of the current recipe
     */
    public void showPrintPreview() {
        // Print preview of the current recipe only, whatever else is selected.
        RecipeExporter.openRecipePrintPreview(m_currentRecipe);
    }
    /**
     * shows the current recipe in a window
     */
    public void showRecipeDialog() {
        // The recipe window is given a new, unshown JFrame as its parent.
        RecipeExporter.openRecipeWindow(new JFrame(), m_currentRecipe);
    }
    /**
     * open a recipe in an editor
     */
    public void openRecipe() {
        // The editor opens on the tab that is currently showing. The last flag is false here,
        // while newRecipe passes true.
        m_scrollPane.openEditor(m_currentRecipe, m_cookbook.getCategories(),
                                isIngredientsTabSelected(), false);
    }
    /**
     * returns the reference to the main application frame
     */
    public MainTabbedPane getAppFrame() {
        return m_scrollPane.getMainFrame();
    }
    /**
     * open the recipe links web page
     */
    public void openRecipeLinks() {
        //
        // Launch browser and get the recipes from the web
        //
        StringWriter stdout = new StringWriter();
        StringWriter stderr = new StringWriter();
        //
        // open the server URL's specified in user preferences
        //
        if (! UiUtil.runBrowserCommand(ShoppingList.getPreference("recipeLinksURL"), stdout, stderr)) {
            if (!stderr.toString().equals("")) {
                System.err.println("Get recipes: error opening browser");
                System.err.println(stderr.toString());
                JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("errorOpeningBrowserMss"));
            }
        }
    }
    /**
     * creates a new recipe
     */
    public void newRecipe() {
        try {
            // The recipe returned by the list's advanceSelection becomes current at once, before
            // the wizard or the editor runs. A ListException from this path is treated below as
            // the recipe limit of the unregistered version.
            m_currentRecipe = m_recipeList.advanceSelection();
            //
            // check if recipe wizard is enabled
            //
            if (ShoppingList.getPreference("useRecipeEditorWizard").equals("true")) {
                try {
                    RecipeWizard wizard = new RecipeWizard(m_currentRecipe, ShoppingList.getDefaultLocale());
                    wizard.show();
                    wizard.dispose();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The recipe is loaded and shown before the editor opens; the editor's last flag true
            // marks it as new.
            loadCurrentRecipe();
            /*
             * open editor for the recipe
             */
            m_scrollPane.openEditor(m_currentRecipe, m_cookbook.getCategories(),
            						false, true);
            // The info tab is shown for the new recipe, and actions are refreshed since a recipe
            // is now current.
            m_jtbDetail.setSelectedIndex(0);
            //
            // update menu items and tool buttons
            //
            updateActions();
        } catch (IOException ex) {
        	ex.printStackTrace();
        	JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("newRecipeFailedWarning"));
        } catch (ListException ex) {
            /*
             * max number of recipes reached for unregistered version
             */
            PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));
        }
    }
    /**
     * add a copy of the current recipe
     */
    public void saveScaledRecipe() {
        // A null result means no scaled copy was made and nothing changes.
        Recipe newRecipe = RecipeExporter.scaleRecipe(this, m_currentRecipe);
        if (newRecipe == null) return;
        try {
            //
            // create the recipe
            //
            Vector v = new Vector();
            v.add(newRecipe);
            m_cookbook.updateRecipes(v);
            /*
             * reset new recipe as current recipe
             */
            selectRecipe(newRecipe, false);
        } catch (IOException ex) {
        	ex.printStackTrace();
        	JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("newRecipeFailedWarning"));
        } catch (ListException ex) {
            /*
             * max number of recipes reached for unregistered version
             */
            PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));
        }
    }
    /**
     * remove current recipe
     */
    public void deleteRecipes() {
        // More than one selected recipe asks one bulk confirmation. Otherwise the prompt names
        // m_currentRecipe, which a single selection normally matches.
        Recipe[] selectedRecipes = m_recipeList.getSelectedItems();
        if (selectedRecipes.length > 1) {
            String suffix = "";
            // While a category is active, the prompt warns that deletion removes the recipes from
            // all categories, not only the filtered one.
            if (m_cbCategory.getSelectedItem() != null &&
                !m_cbCategory.getSelectedItem().equals(""))
                suffix = ShoppingList.getLocalizedString("deleteRecipesFromAllCategoriesWarning");
            int response = JOptionPane.showConfirmDialog(this,
                    ShoppingList.getLocalizedString("confirmDeleteSelectedRecipesMss1") + suffix +
                    ShoppingList.getLocalizedString("confirmDeleteSelectedRecipesMss2"),
                    "", JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                if (! getCookbook().removeRecipes(selectedRecipes)) {
                    JOptionPane.showMessageDialog(this,
                                                  ShoppingList.getLocalizedString("deleteSelectedRecipesFailedWarning"));
                } else {
                    /*
                     * select new recipe
                     */
                    resetSelection();
                    refreshRecipeList();
                }
            }
        } else {
            String suffix = "";
            if (m_cbCategory.getSelectedItem() != null &&
                !m_cbCategory.getSelectedItem().equals(""))
                suffix = ShoppingList.getLocalizedString("deleteRecipeFromAllCategoriesWarning");
            int response = JOptionPane.showConfirmDialog(this,
                    ShoppingList.getLocalizedString("confirmDeleteRecipeMss1") +
                    m_currentRecipe.getName() +
                    ShoppingList.getLocalizedString("confirmDeleteRecipeMss2") +
                    suffix +
                    ShoppingList.getLocalizedString("confirmDeleteRecipeMss3"),
                    "", JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                // A false result leaves the list untouched and shows a failure message.
                if (getCookbook().removeRecipe(m_currentRecipe)) {
                    /*
                     * reselect new recipe
                     */
                    resetSelection();
                    refreshRecipeList();
                } else
                    JOptionPane.showMessageDialog(this,
                                                  ShoppingList.getLocalizedString("deleteRecipeFailedWarning"));
            }
        }
    }
    /**
     * resets the current cookbook's index
     */
    public void resetCookbookIndex() {
    	if (JOptionPane.showConfirmDialog(null,
                              ShoppingList.getLocalizedString("confirmResetCurrentCookbookIndexMss"),
                              null,
                              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // After the index is rebuilt, mode 1 (single chapter mode, as toggleChapterMode shows)
            // is chosen only when chapters exist and containsAllItems is true; otherwise mode 0.
            // For example, 3 chapters covering every recipe give mode 1, while 0 chapters give
            // mode 0. openCookbook uses the same rule.
            getCookbook().resetCookbook();
            if (m_cookbook.getChapterCount() > 0 && m_cookbook.containsAllItems())
                m_cookbook.selectMode(1);
            else
                m_cookbook.selectMode(0);
            resetSelection();
            refreshRecipeList();
    	}
    }
	/**
     * Search recipes based on a search key
     */
    public void searchRecipes() {
    	// The raw field text is passed to the cookbook. Only a false result produces feedback
    	// here.
    	if (!m_cookbook.search(m_tfSearch.getText())) {
    		JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("searchRecipeNoResultWarning"));
    	}
    }
	/**
     * Restores the recipe selection in the list
     */
    public void reselectRecipes() {
        //
        // restore selected recipes
        //
        Recipe[] selectedRecipes = getSelectedRecipes();
        m_recipeList.clearSelection();
        int[] selectedIndices = new int[selectedRecipes.length];
        for (int i = 0; i < selectedIndices.length; i++) {
            selectedIndices[i] = m_cookbook.indexOfRecipe(selectedRecipes[i]);
        }
        m_recipeList.setSelectedIndices(selectedIndices);
        //
        // scroll to the current recipe
        //
        m_recipeList.ensureIndexIsVisible(m_cookbook.indexOfRecipe(m_currentRecipe));
    }

    /**
     * Uploads the recipe to a server
     */
    public void uploadRecipeToServer() {
        try {
            // Without a "DBemail" preference the account setup dialog runs first. The preference
            // is read again afterwards, so cancelling setup skips the upload.
            if (ShoppingList.getPreference("DBemail") == null) {
                //
                // a DB account must be set first
                //
                new AccountSetupDialog(true);
            }
            if (ShoppingList.getPreference("DBemail") != null) { 
                String email = ShoppingList.getPreference("DBemail");
                String pwd = ShoppingList.getPreference("DBpasswordHash");
                // Credentials are form-encoded with URLEncoder as UTF-8, so a value "a b" is sent
                // as "a+b". This prefix is reused by all three posts.
                StringBuffer request = new StringBuffer();
                request.append("email=");
                request.append(URLEncoder.encode(email, "UTF-8"));
                request.append("&pss=");
                request.append(URLEncoder.encode(pwd, "UTF-8"));
                ServerConnection connection = new ServerConnection();
                String serverData;
                //
                // first check if terms and agreements from server have been accepted
                //
                StringBuffer checkRequest = new StringBuffer();
                checkRequest.append("action=");
                checkRequest.append(URLEncoder.encode("isTermsAccepted", "UTF-8"));
                checkRequest.append("&");
                checkRequest.append(request.toString());
                // Upload is a three-step exchange with the server: "isTermsAccepted", optionally
                // "acceptTerms", then "uploadRecipe". Each reply is compared with fixed strings.
                // Any check reply other than FAILED, INCORRECT, SQL_ERROR or NO goes straight on
                // to the upload.
                serverData = connection.post(DirectAccessUrl.getUrl(), checkRequest.toString());
                if ("FAILED".equals(serverData)) {
                    //
                    // an error occurred
                    //
                    connection.showResponse();
                    return;
                } else if ("INCORRECT".equals(serverData)) {
                    //
                    // incorrect email and password pair
                    //
                    JOptionPane.showMessageDialog(this,
                            ShoppingList.getLocalizedString("incorrectLoginInfoWarning") + "\n" +
                            ShoppingList.getLocalizedString("changeLoginInfoWarning"));
                    return;
                } else if ("SQL_ERROR".equals(serverData)) {
                    //
                    // SQL error on server
                    //
                    JOptionPane.showMessageDialog(this,
                              ShoppingList.getLocalizedString("SQLErrorWarning"));
                    return;
                } else if ("NO".equals(serverData)) {
                    //
                    // display accept terms query
                    //
                    JLabel termsLabel = new JLabel("<HTML><DIV style=\"width:400px\">" +
                            connection.download("http://www.recipe-terms.example/DBTerms.txt"));
                    JScrollPane panel = new JScrollPane(termsLabel);
                    panel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    panel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                    String[] choices = {ShoppingList.getLocalizedString("IAgreeOption"),
                                        ShoppingList.getLocalizedString("IDisagreeOption"),
                                        ShoppingList.getLocalizedString("cancelOption")};
                    int choice = JOptionPane.showOptionDialog(this, 
                                    panel, 
                                    ShoppingList.getLocalizedString("messageFromServerTitle"), 
                                    JOptionPane.YES_NO_CANCEL_OPTION, 
                                    JOptionPane.PLAIN_MESSAGE, 
                                    null, 
                                    choices, 
                                    ShoppingList.getLocalizedString("IAgreeOption"));
                    // Option 0 agrees, 1 disagrees, and anything else, including closing the
                    // dialog (-1), cancels.
                    if (choice == 0) {
                        //
                        // accept terms
                        //
                        StringBuffer acceptRequest = new StringBuffer();
                        acceptRequest.append("action=");
                        acceptRequest.append(URLEncoder.encode("acceptTerms", "UTF-8"));
                        acceptRequest.append("&");
                        acceptRequest.append(request.toString());
                        // The acceptance is posted with the same credentials and checked against
                        // the same reply strings.
                        serverData = connection.post(DirectAccessUrl.getUrl(), acceptRequest.toString());
                        if ("FAILED".equals(serverData)) {
                            //
                            // an error occurred
                            //
                            connection.showResponse();
                            return;
                        } else if ("INCORRECT".equals(serverData)) {
                            //
                            // incorrect email and password pair
                            //
                            JOptionPane.showMessageDialog(this,
                                    ShoppingList.getLocalizedString("incorrectLoginInfoWarning") + "\n" +
                                    ShoppingList.getLocalizedString("changeLoginInfoWarning"));
                        }
                        if ("SQL_ERROR".equals(serverData)) {
                            //
                            // SQL error on server
                            //
                            JOptionPane.showMessageDialog(this,
                                      ShoppingList.getLocalizedString("SQLErrorWarning"));
                            return;
                        }
                    } else if (choice == 1) {
                        //
                        // don't accept
                        //
                        JOptionPane.showMessageDialog(this,
                                ShoppingList.getLocalizedString("mustAcceptDBTermsMss"));
                        return;
                    } else {
                        //
                        // Canceled by user
                        //
                        return;
                    }
                }
                //
                // load the recipe if needed
                //
                if (!m_currentRecipe.isReady()) {
                    m_currentRecipe.load(true);
                }
                //
                // let user choose categories, an update or not
                //
                CategoryChooserPanel chooser = new CategoryChooserPanel(m_currentRecipe, m_cookbook.isOpenCookbook());
                int answer = JOptionPane.showConfirmDialog(this, chooser, m_currentRecipe.getName(), 
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (answer == JOptionPane.OK_OPTION) {
                    //
                    // upload the recipe to the server
                    // replace current recipe description with one from chooser
                    //
                    Recipe[] sharedRecipes = {m_currentRecipe};
                    // The chooser's description is swapped into the recipe only while the text is
                    // formatted and then put back, so the local recipe keeps its own description.
                    String description = m_currentRecipe.getDescription();
                    m_currentRecipe.setDescription(chooser.getDescription());
                    String textRecipe = new RecipeFormatter(sharedRecipes,
                                m_cookbook.getNotes(), false, RecipeFormatter.FORMAT_TEXT).format();
                    m_currentRecipe.setDescription(description);
                    //
                    // update?
                    //
                    StringBuffer updateBuffer = new StringBuffer();
                    // Defaults to a new upload; the chooser's update checkbox turns it into an
                    // update.
                    String isUpdate = "&isUpdate=false";
                    if (chooser.isUpdateSelected()) {
                        isUpdate = "&isUpdate=true";
                    }

                    updateBuffer.append(request.toString());
                    updateBuffer.append("&recipe=");
                    updateBuffer.append(URLEncoder.encode(textRecipe, "UTF-8"));
                    updateBuffer.append("&");
                    // The chooser's category ids are appended as returned, after an "&".
                    updateBuffer.append(chooser.getSelectedCatIds());
                    updateBuffer.append(isUpdate);
                    // The registration number is sent only by a registered copy.
                    if (ShoppingList.isRegistered()) {
                        updateBuffer.append("&regNum=");
                        updateBuffer.append(URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8"));
                    }

                    StringBuffer uploadRequest = new StringBuffer();
                    uploadRequest.append("action=");
                    uploadRequest.append(URLEncoder.encode("uploadRecipe", "UTF-8"));
                    uploadRequest.append("&");
                    uploadRequest.append(updateBuffer.toString());
                    // The last post carries credentials, recipe text, categories, the update flag
                    // and, if present, the registration number.
                    serverData = connection.post(DirectAccessUrl.getUrl(), uploadRequest.toString());
                    if ("FAILED".equals(serverData)) {
                        //
                        // an error occurred
                        //
                        connection.showResponse();
                        return;
                    } else if ("INCORRECT".equals(serverData)) {
                        //
                        // incorrect email and password pair
                        //
                        JOptionPane.showMessageDialog(this,
                                ShoppingList.getLocalizedString("incorrectLoginInfoWarning") + "\n" +
                                ShoppingList.getLocalizedString("changeLoginInfoWarning"));
                    } else if ("SQL_ERROR".equals(serverData)) {
                        //
                        // SQL error on server
                        //
                        JOptionPane.showMessageDialog(this,
                                  ShoppingList.getLocalizedString("SQLErrorWarning"));
                        return;
                    } else if ("ERROR".equals(serverData)) {
                        //
                        // the server reported an error
                        //
                        JOptionPane.showMessageDialog(this,
                                ShoppingList.getLocalizedString("uploadRecipeErrorWarning") +
                                connection.getResponse());
                        return;
                    } else if (serverData.equals("SUCCESSFUL")) {
                        //
                        // success: store the first response line in the recipe and save it
                        //
                        String response = connection.getResponse();
                        BufferedReader pageReader = new BufferedReader(new StringReader(response));
                        String newName = pageReader.readLine();
                        String recipeRid = pageReader.readLine();
                        pageReader.close();
                        m_currentRecipe.setName(newName);
                        m_currentRecipe.save();
                        JOptionPane.showMessageDialog(this,
                                ShoppingList.getLocalizedString("recipeUploadSuccessfulMss1") +
                                recipeRid + ShoppingList.getLocalizedString("recipeUploadSuccessfulMss2"));
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during the exchange, including a missing preference or a network
            // failure, ends with the connection-failure message.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("internetConnectionFailedMss"));
        }
        /*
         * refresh buttons if recipe has just been uploaded
         */
        m_scrollPane.refreshTools();
    }

    /**
     * Sends the recipes by email
     */
    public void emailRecipes() {
        /*
         * get selected recipes
         */
        Recipe[] exportedRecipes = getSelectedRecipes();
        if (exportedRecipes.length  <= 1)
            //
            // no recipe selected, use the current recipe
            //
            exportedRecipes = new Recipe[] {m_currentRecipe};
        RecipeExporter.emailRecipes(exportedRecipes, m_cookbook.getNotes(), false);
    }
    /**
     * modifies or removes the current category
     */
    public void renameCategory() {
        // Nothing happens while the empty category is selected. Cancelling the prompt (null) also
        // does nothing.
        String oldCategory = (String)m_cbCategory.getSelectedItem();
        if (!(oldCategory.equals(""))) {
            String newCategory = JOptionPane.showInputDialog(this,
              ShoppingList.getLocalizedString("renameCategoryPrompt1") +
              oldCategory + ShoppingList.getLocalizedString("renameCategoryPrompt2"));
            if (newCategory != null) {
                try {
                    // A blank answer means removal: after a confirmation the category is dropped
                    // from every recipe and the empty category is selected.
                    if (newCategory.trim().equals("")) {
                        //
                        // ask confirmation before removing this category from all recipes
                        //
                        if (JOptionPane.showConfirmDialog(this,
                                                          ShoppingList.getLocalizedString("removeCategoryConfirmMss1") +
                                                          oldCategory + ShoppingList.getLocalizedString("removeCategoryConfirmMss2")) == JOptionPane.YES_OPTION) {
                            //
                            // remove category from all recipes
                            //
                            getCookbook().removeCategory(oldCategory);
                            //
                            // select the empty category
                            //
                            setCategory("");
                        }
                    } else {
                        //
                        // rename category from cookbook if new category is not empty
                        //
                        getCookbook().renameCategory(oldCategory, newCategory);
                        // After a rename the combo box is pointed at the new name so the list
                        // stays on the same recipes.
                        setCategory(newCategory);
                    }
                } catch (IOException e) {
                    // On an I/O failure the index is deleted and the cookbook reset, which
                    // rebuilds the list, and the selection is cleared.
                    getCookbook().deleteIndex();
                    JOptionPane.showMessageDialog(this,
                                                  ShoppingList.getLocalizedString("renameCategoryFailedWarning"));
                    //
                    // restore original cookbook
                    //
                    getCookbook().resetCookbook();
                    m_recipeList.clearSelection();
                }
            }
        }
    }
    /**
     * adds a new category to the current recipe
     */
    public void addCategory() {
        // A single selection is replaced by m_currentRecipe. Several selected recipes all get the
        // category, and with none selected the empty array is passed on.
        Recipe[] selectedRecipes = getSelectedRecipes();
        if (selectedRecipes.length == 1)
            //
            // a single selection is replaced by the current recipe
            //
            selectedRecipes = new Recipe[] {m_currentRecipe};
        
        String newCategory = JOptionPane.showInputDialog(this,
          ShoppingList.getLocalizedString("addCategoryPrompt"));
        if (newCategory != null) {
            try {
                // A blank name is rejected with a message before any confirmation.
                if (newCategory.trim().equals("")) {
                    UiUtil.showMessage(ShoppingList.getLocalizedString("addEmptyCategoryNameErrorMss"));
                } else {
                    //
                    // ask confirmation before adding this category
                    //
                    if (JOptionPane.showConfirmDialog(this,
                            ShoppingList.getLocalizedString("addCategoryConfirmMss1") +
                            newCategory +
                            ShoppingList.getLocalizedString("addCategoryConfirmMss2")) == JOptionPane.YES_OPTION) {
                        //
                        // add category to the recipes
                        //
                        getCookbook().addCategoryToRecipes(selectedRecipes, newCategory);
                    }
                }
            } catch (IOException e) {
                // On an I/O failure the index is deleted, the cookbook reset and the list
                // selection cleared.
                getCookbook().deleteIndex();
                JOptionPane.showMessageDialog(this,
                                              ShoppingList.getLocalizedString("addCategoryFailedWarning"));
                //
                // refresh list after recreating index
                //
                getCookbook().resetCookbook();
                m_recipeList.clearSelection();
            }
        }
    }
    /**
     * Closes the application through the main frame
     */
    public void quit() {
        // Exits through the main frame, the same call as the Mac quit button.
        m_scrollPane.getMainFrame().exitApplication();
    }
    /**
     * Returns the current cookbook name
     */
    public String getCookbookName() {
        // Delegates to the cookbook; copy and move compare this name to choose their target.
        return m_cookbook.getCookbookName();
    }

    /**
     * The dialog repeats while the answer is OK (0) and the panel reports an invalid password,
     * showing an error each time. The valid panel is returned; cancel or close returns null.
     */
    private PasswordOptionsPanel promptPassword(String title) {
        PasswordOptionsPanel paswordPanel = new PasswordOptionsPanel();
        int response = 0;
        while (response == 0) {
            response = JOptionPane.showConfirmDialog(null,
                            paswordPanel,
                            title,
                            JOptionPane.OK_CANCEL_OPTION);
            if (response == JOptionPane.OK_OPTION) {
                if (paswordPanel.isPasswordValid()) {
                    return paswordPanel;
                }
                JOptionPane.showMessageDialog(null,
                                    ShoppingList.getLocalizedString("cookbookPasswordInputIncorrectMss"));
            } else {
                return null;
            }
        }
        return null;
    }
    /**
     * locks the current cookbook
     */
    public void lockCookbook() {
        StringBuffer message = new StringBuffer();
        // The confirmation is HTML in a 400-pixel div so the text wraps in the dialog.
        message.append("<HTML><DIV style=\"width:400px\">");
        message.append(ShoppingList.getLocalizedString("lockCookbookConfirmMss"));
        if (JOptionPane.showConfirmDialog(null,
                              new JLabel(message.toString()), "",
                              JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            StringBuilder title = new StringBuilder();
            title.append(ShoppingList.getLocalizedString("lockCookbookTitle1"));
            title.append(m_cookbook.getDefaultItemName());
            title.append(ShoppingList.getLocalizedString("lockCookbookTitle2"));
            // The title embeds the cookbook's default item name; null from promptPassword means
            // the user cancelled and nothing is locked.
            PasswordOptionsPanel choice = promptPassword(title.toString());
            if (choice != null) {
                try {
                    //
                    // lock the cookbook
                    //
                    m_cookbook.lockCookbook(choice.getExportLimit(), choice.getPasswordHash());
                    m_scrollPane.refreshCookbooks();
                    updateActions();
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null,
                                                  ShoppingList.getLocalizedString("errorLockingCookbookMss"));
                }
            }
        }
    }

    /**
     * unlocks the current cookbook
     */
    public void unlockCookbook() {
        /*
         * ask for password if cookbook is locked
         */
        int password = -1;
        if (m_cookbook.isLocked()) {
            String pwdString = JOptionPane.showInputDialog(null,
                                    ShoppingList.getLocalizedString("cookbookPasswordPrompt"));
            if (pwdString == null)
                return;
            else {
                password = pwdString.hashCode();
            }
        }
        try {
            if (!m_cookbook.unlockCookbook(password))
                JOptionPane.showMessageDialog(null,
                                           ShoppingList.getLocalizedString("wrongPasswordCookbookMss"));
            // Refresh and updateActions run whether or not unlocking succeeded, after any
            // wrong-password message.
            m_scrollPane.refreshCookbooks();
            updateActions();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                                          ShoppingList.getLocalizedString("errorUnlockingCookbookMss"));
        }
    }
    /**
     * exports the current cookbook
     */
    public void exportCookbook() {
        // The save dialog starts in the last used directory and suggests the cookbook name plus
        // ".scb"; the chosen directory is remembered.
        FileChooser fileDlg = new FileChooser(new Frame(),
                                              "",
                                              m_lastDirectory,
                                              m_cookbook.getCookbookName() +
                                              ".scb",
                                              ".scb");
        if (fileDlg.saveDialog()) {
            m_lastDirectory = fileDlg.getDirectory();
            try {
                if (!m_cookbook.isArchived()) {
                    // A cookbook that is not archived gets new password options, written with -1
                    // as the current password. Cancelling the password panel skips writing without
                    // a message.
                    PasswordOptionsPanel choice = promptPassword(ShoppingList.getLocalizedString("exportCookbookTitle1")
                                                        + m_cookbook.getDefaultItemName() +
                                                        ShoppingList.getLocalizedString("exportCookbookTitle2"));
                    if (choice != null && !m_cookbook.writeLockedArchive(-1, fileDlg.getFile(), choice.getExportLimit(),
                                                        choice.getPasswordHash())) {
                        JOptionPane.showMessageDialog(null,
                                                      ShoppingList.getLocalizedString("wrongPasswordCookbookMss"));
                    }
                } else {
                    //
                    // archived cookbook: write it with its existing password
                    //
                    int password = -1;
                    if (m_cookbook.isLocked()) {
                        String pwdString = JOptionPane.showInputDialog(null,
                                                ShoppingList.getLocalizedString("cookbookPasswordPrompt"));
                        if (pwdString == null)
                            return;
                        else {
                            password = pwdString.hashCode();
                        }
                    }
                    if (!m_cookbook.writeArchive(password, fileDlg.getFile())) {
                        JOptionPane.showMessageDialog(null,
                                                      ShoppingList.getLocalizedString("wrongPasswordCookbookMss"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                                              ShoppingList.getLocalizedString("errorSavingCookbookMss"));
            } 
        }
    }
    /**
     * Displays the contents of the cookbook
     */
    public void showCookbookInfo() {
        //
        // show contents of cookbook in text area
        //
        GridBagPanel optionPane = new GridBagPanel();
        // The author text is shown read-only in a 10-row, 50-column area with word wrapping.
        JTextArea informationArea = new JTextArea(m_cookbook.getAuthor(), 10, 50);
        informationArea.setEditable(false);
        informationArea.setLineWrap(true);
        informationArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(informationArea);
        optionPane.addComponent(scrollPane, 0, 0, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);
        JOptionPane.showMessageDialog(null, 
                                      optionPane, 
                                      ShoppingList.getLocalizedString("cookbookInformationTitle"),
                                      JOptionPane.PLAIN_MESSAGE,
                                      null);
    }
    /**
     * Allows the user to edit default information of cookbook
     */
    public void editCookbookInfo() {
        GridBagPanel optionPane = new GridBagPanel();
        // The author area is editable and the notes field is prefilled. Both values are saved
        // together only when OK is chosen.
        JTextArea informationArea = new JTextArea(m_cookbook.getAuthor(), 10, 50);
        informationArea.setEditable(true);
        informationArea.setLineWrap(true);
        informationArea.setWrapStyleWord(true);
        JTextField commentField = new JTextField(m_cookbook.getNotes(), 50);
        JScrollPane scrollPane = new JScrollPane(informationArea);
        optionPane.addComponent(new JLabel(ShoppingList.getLocalizedString("inputCookbookAuthorPrompt")), 0, 0, 1, 1,
                                 5, 5, 0.0, 0.0, 1);       
        optionPane.addComponent(scrollPane, 0, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);
        optionPane.addComponent(new JLabel(ShoppingList.getLocalizedString("inputCookbookCommentPrompt")), 0, 2, 1, 1,
                5, 5, 0.0, 0.0, 1); 
        optionPane.addComponent(commentField, 0, 3, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);
        if (JOptionPane.showConfirmDialog(null, 
                                          optionPane, 
                                          null,
                                          JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        	try {
        		m_cookbook.setAuthorAndNotes(informationArea.getText(), commentField.getText());
        	} catch (IOException ex) {
        		UiUtil.showMessage(ShoppingList.getLocalizedString("errorSavingCookbookInfoMss"));
        	}
        }
        //
        // restore selection
        //
        if (m_noRecipeSelected || m_recipeSelected)
            resetSelection();
    }
    /**
     * Creates a new empty cookbook
     */
    public void createCookbook() {
        // A null answer means cancel. The created cookbook's return value is opened at once, so
        // failures in either step show the same error.
        String cookbookName = JOptionPane.showInputDialog(null,
                                                          ShoppingList.getLocalizedString("inputCookbookNamePrompt"));
        if (cookbookName != null) {
            try {
                openCookbook(m_cookbook.createCookbook(cookbookName));
            } catch (Exception e ) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                                              ShoppingList.getLocalizedString("errorCreatingCookbookMss"));
            }
        }
    }
	/**
     * Deletes the current cookbook
     */
    public void deleteCookbook() {
        StringBuffer confirmationMss = new StringBuffer();
        // An alias gets its own confirmation text, and deleting it goes through the same
        // deleteCookbook call.
        if (m_cookbook.isAlias()) {
            confirmationMss.append(ShoppingList.getLocalizedString("confirmationDeleteAliasMss1"));
            confirmationMss.append(m_cookbook.getDefaultItemName());
            confirmationMss.append(ShoppingList.getLocalizedString("confirmationDeleteAliasMss2"));
        } else {
            confirmationMss.append(ShoppingList.getLocalizedString("confirmationDeleteCookbookMss1"));
            confirmationMss.append(m_cookbook.getDefaultItemName());
            confirmationMss.append(ShoppingList.getLocalizedString("confirmationDeleteCookbookMss2"));
        }
        if (UiUtil.confirmHtmlMessage(null, confirmationMss.toString())) {
            // The path is captured before deletion so the manual-deletion message can still show
            // it if deleteCookbook fails.
            String cookbookPath = m_cookbook.getCookbookPath();
            if (!m_cookbook.deleteCookbook()) {
                StringBuilder deleteByHandMss = new StringBuilder();
                deleteByHandMss.append(ShoppingList.getLocalizedString("deleteByHandCookbookMss1"));
                deleteByHandMss.append(cookbookPath);
                deleteByHandMss.append(ShoppingList.getLocalizedString("deleteByHandCookbookMss2"));
                UiUtil.showMessage(deleteByHandMss.toString());
            }
            // The view, list and cookbook list are refreshed after either outcome.
            resetSelection();
            refreshRecipeList();
            m_scrollPane.refreshCookbooks();
        }
    }
	/**
     * Rename the current cookbook
     */
    public void renameCookbook() {
    	// The prompt is prefilled with the current default item name; cancel returns null and
    	// changes nothing.
    	String newCookbookName = JOptionPane.showInputDialog(null,
                                                            ShoppingList.getLocalizedString("inputCookbookNamePrompt"),
                                                            m_cookbook.getDefaultItemName());
        if (newCookbookName != null) {
            try {
                m_cookbook.renameCookbook(newCookbookName);
                m_scrollPane.refreshCookbooks();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                                              ShoppingList.getLocalizedString("errorRenamingCookbookMss"));
            }
        }
    }
    /**
     * Set the current cookbook to the default one
     */
    public void clearCookbook() {
        // Closes the current cookbook and returns to mode 0 before the tab pane's cookbook list
        // and the actions are refreshed.
        m_cookbook.closeCookbook();
        m_cookbook.selectMode(0);
        m_scrollPane.refreshCookbooks();
        updateActions();
    }
    /**
     * Set the specified cookbook as the one being displayed
     */
    public void openCookbook(String cookbookPath) {
        try {
            // After opening, the mode rule of resetCookbookIndex applies: chapters covering every
            // recipe select mode 1. The view is reset before the list is rebuilt. Every path,
            // including both error paths, refreshes the tab pane's cookbook list.
            m_cookbook.openCookbook(cookbookPath);
            if (m_cookbook.getChapterCount() > 0 && m_cookbook.containsAllItems())
                m_cookbook.selectMode(1);
            else
                m_cookbook.selectMode(0);
            resetSelection();
            refreshRecipeList();
            m_scrollPane.refreshCookbooks();
        } catch (AliasException ex) {
        	JOptionPane.showMessageDialog(null,
                                          ShoppingList.getLocalizedString("cannotResolveAliasCookbookMss"));
        	m_scrollPane.refreshCookbooks();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                                          ShoppingList.getLocalizedString("errorOpeningCookbookMss"));
            m_scrollPane.refreshCookbooks();
        }
    }

    /**
     * Choose a specific cookbook file to be opened
     */
	public void chooseCookbookFile() {
        FileChooser fileDlg = new FileChooser(new Frame(),
                                              "",
                                              m_lastDirectory,
                                              null,
                                              ".scb");
        if (fileDlg.openDialog()) {
        	m_lastDirectory = fileDlg.getDirectory();
        	// The name is the file name minus the last four characters of ".scb", so
        	// "Desserts.scb" gives "Desserts".
        	String cookbookName = fileDlg.getFileName().substring(0, fileDlg.getFileName().length() - ".scb".length());
        	File cookbookFile = new File(fileDlg.getDirectory(), fileDlg.getFileName());
        	//
        	// check if cookbook is already in cookbook directory as a normal 
        	//
        	if (cookbookFile.getParentFile().equals(new File(System.getProperty("user.dir"), Cookbook.folderName2))) {
        		openCookbook(cookbookName);
	        } else {
	        	loadCookbookFile(cookbookFile);
	        }
        }
	}

	protected void loadCookbookFile(File cookbookFile) {
		try {
			// aliasFor returns the name that openCookbook opens; any failure here reports that the
			// alias could not be created.
			openCookbook(m_cookbook.aliasFor(cookbookFile));
        } catch (Exception ex) {
        	ex.printStackTrace();
        	JOptionPane.showMessageDialog(null, 
			                                ShoppingList.getLocalizedString("errorCreatingCookbookAlias"));
        	m_scrollPane.refreshCookbooks();
        }
	}
	/**
     * Copy the selected recipes to another cookbook
     */
	public void copyRecipesToCookbook(String cookbookName) {
        Cookbook newCookbook = null;
		try {
    		Recipe[] selectedRecipes = getSelectedRecipes();
			// A single selection is replaced by m_currentRecipe, and several selected recipes are
			// copied as they are.
			if (selectedRecipes.length == 1)
				//
				// a single selection is replaced by the current recipe
				//
    			selectedRecipes = new Recipe[] {m_currentRecipe};

			final Recipe[] copiedRecipes = selectedRecipes;
    		/*
             * open selected cookbook
             */
    		if (cookbookName != null) {
    			if (cookbookName.equals(m_cookbook.getCookbookName())) {
                    newCookbook = m_cookbook;
                } else {
                    newCookbook = Cookbook.loadCookbook(m_profile, cookbookName);
                }
    		} else if (m_cookbook.getCookbookName() == null) {
                newCookbook = m_cookbook;
            } else {
                newCookbook = Cookbook.newCookbook(m_profile);
    		}
            final Cookbook targetCookbook = newCookbook;
            //
            // use progress monitor
            //
            ProgressIndexedTask task = new ProgressIndexedTask(copiedRecipes.length) {
    			// Runs once per copied recipe index. Each recipe is loaded, copied for its own
    			// category and added to the target through a one-element Vector.
    			public boolean doWork(int index) throws Exception {
    				Recipe copiedRecipe = copiedRecipes[index]; 
    				copiedRecipe.load(false);
    				/*
                     * save a copy of the recipe in the new cookbook
                     */
                    Vector newRecipes = new Vector();
                    newRecipes.add(copiedRecipe.copyForCategory(copiedRecipe.getCategory()));
                    targetCookbook.updateRecipes(newRecipes);
    				return true;
    			}
            };
            // A cancelled task rethrows its stored error, so the handlers below treat it like any
            // other failure.
            new ProgressRunner(task, "").start2();
            if (task.isCancelled())
                throw task.getError();

            // The target's index is saved only after all copies were added.
            newCookbook.saveAndRefresh();
		} catch (ListException ex) {
			// When the recipe limit stops the copy part-way, the recipes already copied are saved;
			// if that save fails, the target's index is deleted.
			if (newCookbook != null) {
                try {
                    newCookbook.saveAndRefresh();
                } catch (IOException ex1) {
                    newCookbook.deleteIndex();
                    ex.printStackTrace();
                }
            }
			/*
             * max number of recipes reached for unregistered version
             */
			PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));
		} catch (AliasException ex) {
			/*
			 * new cookbook could not be opened
			 */
			JOptionPane.showMessageDialog(null,
                                          ShoppingList.getLocalizedString("cannotResolveAliasCookbookMss"));
        	m_scrollPane.refreshCookbooks();
		} catch (Exception e) {
			// Other failures also try to save what was copied before reporting the error, deleting
			// the index if that save fails.
			if (newCookbook != null) {
        		try {
                    newCookbook.saveAndRefresh();
                } catch (IOException ex) {
                    newCookbook.deleteIndex();
                    e.printStackTrace();
                } 
            }
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
            							  ShoppingList.getLocalizedString("errorCopyingRecipesCookbookMss"));
		}
	}

	public void copyRecipesToDefaultCookbook() {
		// A null name makes copyRecipesToCookbook pick the default cookbook.
		copyRecipesToCookbook(null);
	}
	/**
     * Move the selected recipes to another cookbook
     */
	public void moveRecipesToCookbook(String cookbookName) {
        Cookbook newCookbook = null;
		try {
    		Recipe[] selectedRecipes = getSelectedRecipes();
			// A single selection is replaced by m_currentRecipe, as in copyRecipesToCookbook.
			if (selectedRecipes.length == 1)
				//
				// a single selection is replaced by the current recipe
				//
    			selectedRecipes = new Recipe[] {m_currentRecipe};

			final Recipe[] copiedRecipes = selectedRecipes;
    		/*
             * open selected cookbook
             */
    		if (cookbookName == null) {
    			if (m_cookbook.getCookbookName() == null)
                    return;
                else {
                    newCookbook = Cookbook.newCookbook(m_profile);
                }
    		} else {
    			if (cookbookName.equals(m_cookbook.getCookbookName())) {
                    return;
                } else {
                    newCookbook = Cookbook.loadCookbook(m_profile, cookbookName);
                }
    		}
            final Cookbook targetCookbook = newCookbook;
            //
            // use progress monitor
            //
            ProgressIndexedTask task = new ProgressIndexedTask(copiedRecipes.length) {
    			// Each recipe is copied into the target before it is removed from the current
    			// cookbook, so a failure between the two steps leaves it in both rather than in
    			// neither.
    			public boolean doWork(int index) throws Exception {
    				Recipe copiedRecipe = copiedRecipes[index]; 
    				copiedRecipe.load(false);
    				/*
                     * save a copy of the recipe in the new cookbook
                     */
                    Vector newRecipes = new Vector();
                    newRecipes.add(copiedRecipe.copyForCategory(copiedRecipe.getCategory()));
                    targetCookbook.updateRecipes(newRecipes);
                    /*
                     * remove the recipe from the current cookbook
                     */
                    m_cookbook.removeRecipe(copiedRecipe);
                    return true;
    			}
            };
            new ProgressRunner(task, "").start2();
            if (task.isCancelled())
                throw task.getError();

            // The target is saved first. If that fails, its index is deleted and a warning shown,
            // but the source is still saved.
            try {
                newCookbook.saveAndRefresh();
            } catch (IOException ex1) {
                newCookbook.deleteIndex();
                ex1.printStackTrace();
                JOptionPane.showMessageDialog(null,
                                              ShoppingList.getLocalizedString("recipeIndexSaveFailedWarning"));
            }
            // The source is saved only when it differs from the target.
            if (newCookbook != m_cookbook) {
                try {
                    //
                    // Save source index
                    //
                    m_cookbook.saveAndRefresh();
                } catch (IOException ex1) {
                    m_cookbook.deleteIndex();
                    ex1.printStackTrace();
                    JOptionPane.showMessageDialog(null,
                                                  ShoppingList.getLocalizedString("recipeIndexSaveFailedWarning"));
                }
            }
		} catch (ListException ex) {
			// When the recipe limit stops the move, both cookbooks are saved; if either save
			// fails, both indexes are deleted.
			if (newCookbook != null) {
        		try {
                    newCookbook.saveAndRefresh();
        			if (newCookbook != m_cookbook)
        			    m_cookbook.saveAndRefresh();
                } catch (IOException ex1) {
                    newCookbook.deleteIndex();
        			m_cookbook.deleteIndex();
                    ex.printStackTrace();
                }
            }
			/*
             * max number of recipes reached for unregistered version
             */
			PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));
		} catch (AliasException ex) {
			/*
			 * new cookbook could not be opened
			 */
			JOptionPane.showMessageDialog(null,
                                          ShoppingList.getLocalizedString("cannotResolveAliasCookbookMss"));
        	m_scrollPane.refreshCookbooks();
		} catch (Exception e) {
			// Other failures get the same save-or-delete-index treatment before the error message.
			if (newCookbook != null) {
        		try {
                    newCookbook.saveAndRefresh();
        			if (newCookbook != m_cookbook)
        			    m_cookbook.saveAndRefresh();
                } catch (IOException ex1) {
                    newCookbook.deleteIndex();
        			m_cookbook.deleteIndex();
                    e.printStackTrace();
                } 
            }
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
            							  ShoppingList.getLocalizedString("errorMovingRecipesCookbookMss"));
		}
        //
        // reset the main list
        //
        resetSelection();
        refreshRecipeList();
	}

	public void moveRecipesToDefaultCookbook() {
		// A null name makes moveRecipesToCookbook pick the default cookbook.
		moveRecipesToCookbook(null);
	}
	/**
     * Display names of all recipes of all chapters
     */
	public void editChapters() {
      // The dialog gets every recipe and the chapters. After it returns, the cookbook data is
      // saved; a save failure is only printed, and the chapter view is refreshed either way.
      new ChapterRecipeDialog(null,
              m_cookbook.getAllRecipes(), m_cookbook.getChapters());
      //
      // save modifications
      //
      try {
        m_cookbook.saveCookbookData();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      //
      // update category view
      //
      m_cookbook.refreshChapterView();
    }
	/**
	 * Toggle between single and multiple chapter mode of display
	 */
	public void toggleChapterMode() {
	    // Mode 1 is single chapter mode, so the toggle flips between 1 and 0.
	    if (m_cookbook.isSingleChapterMode())
	        m_cookbook.selectMode(0);
	    else
	        m_cookbook.selectMode(1);
	}

	protected Cookbook getCookbook() {
        return m_cookbook;
    }

    /**
     * Static accessors that take the panel as an argument give listener classes such as
     * CategoryComboListener access to its private components.
     */
    static JComboBox getCategoryComboBox(CookbookPanel panel) {
        return panel.m_cbCategory;
    }

    static JLabel getCategoryPromptLabel(CookbookPanel panel) {
        return panel.m_lbCategoryPrompt;
    }

    static ItemList getRecipeList(CookbookPanel panel) {
        return panel.m_recipeList;
    }

    static RecipeTabPane getScrollPane(CookbookPanel panel) {
        return panel.m_scrollPane;
    }

    static JButton getSearchButton(CookbookPanel panel) {
        return panel.m_bnSearch;
    }
    /*
     * make sure no recipe is selected
     */
    protected void resetSelection() {
    	/*
    	 * verify if there is recipes left
    	 */
    	Recipe nextRecipe = m_cookbook.newHeadingItem();
    	// newHeadingItem decides what an unselected view shows. Null clears both tabs and sets the
    	// empty state. Otherwise the heading item is shown on the info tab, the ingredients view
    	// is cleared and the heading state is set.
    	if (nextRecipe == null) {
	    	/*
	    	 * clear recipe info panel
	    	 */
	    	m_recipePanel.clear();
	    	/*
	    	 * clear ingredient view
	    	 */
	    	m_ingredientsPanel.clearView();
	    	/*
	    	 * update state
	    	 */
	    	m_recipeSelected = false;
	    	m_noRecipeSelected = true;
    	} else {
    		/*
	    	 * show the heading item in the recipe panel
	    	 */
    		m_recipePanel.setRecipe(nextRecipe);
        	/*
    		 * clear ingredient view
    		 */
    		m_ingredientsPanel.clearView();
    		/*
    		 * show recipe detail tab
    		 */
    		m_jtbDetail.setSelectedIndex(0);
    		/*
    		 * show recipe detail view
    		 */
    		m_recipeSelected = true;
    		m_noRecipeSelected = false;
    	}
    	/*
        * update current selection
        */
        m_currentRecipe = null;
    	/*
    	 * refresh display
    	 */
    	refreshDisplay();
    	//
        // update menu items and tool buttons
        //
        updateActions();
    }
    /**
     * Chooses the tab, selects the recipe's cookbook index in the list, makes it current and
     * refreshes. If the panel was in the heading or empty state, refreshRecipe switches back to
     * the info tab.
     */
    public void selectRecipe(Recipe selectedRecipe, boolean ingredientsTab) {
    	//
        // display the recipe's information in the selected tab
        //
        if (ingredientsTab)
            m_jtbDetail.setSelectedIndex(1);
        else
            m_jtbDetail.setSelectedIndex(0);
        m_recipeList.setSelectedIndex(m_cookbook.indexOfRecipe(selectedRecipe));
        /*
         * remember the selected recipe
        */
        m_currentRecipe = selectedRecipe;
        refreshRecipe();
    }

    /**
     * Moving from the heading or empty state to a real recipe shows the info tab and clears both
     * state flags. Then the visible tab is repainted, refreshDisplay resets the info panel and
     * refreshes ingredients, and the action states follow the new recipe. A load failure shows a
     * message and leaves the flags as they were.
     */
    public void refreshRecipe() {
        try {
            //
            // displays recipe description
            //
            loadCurrentRecipe();
            //
            // show recipe detail tab page if it hasn't been done yet
            //
            if (m_noRecipeSelected || m_recipeSelected) {
            	m_jtbDetail.setSelectedIndex(0);
            	m_noRecipeSelected = false;
            	m_recipeSelected = false;
            }
            if (m_jtbDetail.getSelectedIndex() == 0)
            	m_recipePanel.repaint();
            else
            	m_ingredientsPanel.repaint();
            refreshDisplay();
            updateActions();
            m_recipePanel.refresh();
        } catch (IOException ex) {
        	JOptionPane.showMessageDialog(this,
                                          ShoppingList.getLocalizedString("readRecipeFailedWarning"));
        }
    }
    
	/**
	 * Index 1 is the ingredients tab created in buildLayout.
	 */
	public boolean isIngredientsTabSelected() {
		return (m_jtbDetail.getSelectedIndex() == 1 ? true : false);
	}
    /**
     * Sets the label of the mode toggling action
     */
    public void updateModeLabel(int displayMode) {
        if (displayMode == 1) {
            m_toggleChapterModeAction.setName(ShoppingList.getLocalizedString("categoryModeItem"));
        } else {
            m_toggleChapterModeAction.setName(ShoppingList.getLocalizedString("chapterModeItem"));
        }
    }

	/**
	 * Updates the window title. A lock value other than -1 restricts the list to single selection,
	 * and an archived cookbook makes the list non-editable; otherwise multiple selection and
	 * editing are restored.
	 */
	public void refresh() {
		m_scrollPane.getMainFrame().updateWindowTitle();
        if (m_cookbook.getLockValue() != -1)
            m_recipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        else
            m_recipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (m_cookbook.isArchived())
            m_recipeList.setEditable(false);
        else
            m_recipeList.setEditable(true);
	}
}
