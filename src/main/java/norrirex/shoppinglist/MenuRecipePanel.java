/*
 * A Swing panel for editing the menus planned for one date picked in a calendar table, along with
 * the recipes and grocery items in each menu. It extends a chapter/recipe editor: the upper table
 * lists the date's menus (chapters), and the lower table shows the recipes of the selected menu.
 * When the calendar selection changes, execute calls loadMenuFromSource, which first saves the
 * current menu file and then opens or creates Menus/<year>/<date key>.scb through the MenuManager.
 * The chapters vector is shared with the manager, so table edits set the modified flag and later
 * saves write them. Drag and drop, including drags that move to another date partway through, is
 * tracked through dragSource and the previous* fields.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Registered with the calendar table as a CommandTask, so execute and executeWithArgs run when the
 * date selection changes or when objects are dropped onto a date.
 */
public class MenuRecipePanel extends ChapterEditorPanel implements CommandTask
{
    /**
     * Owns the loaded menu data and the recipe book; menu files are created, loaded and saved
     * through it.
     */
    MenuManager menuManager;

    /**
     * Root folder for menu files: each year gets a subfolder, and each date key gets one .scb file
     * in it, resolved against the working directory.
     */
    public static final File MENU_DIRECTORY
        = new File(System.getProperty("user.dir"), "Menus");

    /**
     * The calendar that supplies the selected date key and year; may be null, in which case no
     * menu is ever loaded from it.
     */
    protected CalendarTable menuSource;

    /**
     * Date key of the loaded menu; null means no date is selected, and saveMenus then does
     * nothing.
     */
    protected String menuName;
    /**
     * Year of the loaded menu, used as the subfolder under MENU_DIRECTORY.
     */
    protected String menuFolder;

    /**
     * The menu a drag started from, recorded by execute when the calendar switches dates during a
     * drag, so importData can tell whether the drop lands back on the same date.
     */
    protected String previousFolder;
    protected String previousName;
    /**
     * Index in chapters of the dragged recipes' menu before the date switch; -1 means whole menus
     * were dragged, or that nothing is recorded.
     */
    protected int previousIndex;

    /**
     * True once either table's model changes or a listener is fired; saveMenus writes only while
     * it is set.
     */
    protected boolean modified;

    /**
     * Formats whole numbers without grouping, so 1200 servings becomes "1200", not "1,200", and
     * the servings field parses back cleanly.
     */
    private static NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.ENGLISH);

    /**
     * Cached String class, filled in lazily by classForName the first time the renderer is
     * registered.
     */
    static Class stringClass;

    static {
      // remove the grouping separators
      integerFormat.setGroupingUsed(false);
    }

    public MenuRecipePanel(MenuManager menuManager, CalendarTable menuSource)
    {
        super(new Vector(), true, true, true);

        // Fields are reset before the renderer and listeners are set up; menuManager and
        // menuSource are only assigned further down, just before the first load needs them.
        this.menuManager = null;
        this.menuSource = null;
        menuName = null;
        menuFolder = null;
        previousFolder = null;
        previousName = null;
        previousIndex = -1;
        modified = false;

        recipeScroll.setToolTipText(ShoppingList.getLocalizedString("recipeTableTip"));
        chapterScroll.setToolTipText(ShoppingList.getLocalizedString("menuTableTip"));
        recipeTable.setToolTipText(ShoppingList.getLocalizedString("recipeTableTip"));
        chapterTable.setToolTipText(ShoppingList.getLocalizedString("menuTableTip"));

        addChapterButton.setToolTipText(ShoppingList.getLocalizedString("menuPlusTip"));
        removeChapterButton.setToolTipText(ShoppingList.getLocalizedString("menuMinusTip"));
        addRecipeButton.setToolTipText(ShoppingList.getLocalizedString("recipePlusTip"));
        removeRecipeButton.setToolTipText(ShoppingList.getLocalizedString("recipeMinusTip"));

        // Installs the recipe table's renderer for String cells; each cell is looked up again in
        // the model as a Recipe, so the drawn text comes from the recipe object rather than from
        // the cell value alone.
        recipeTable.setDefaultRenderer((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), new TooltipCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ListTableModel model = (ListTableModel) recipeTable.getModel();
                Recipe recipe = (Recipe) model.getCell(row, column);

                // Read-only recipes keep their rendered text, wrapped in bold HTML, and get no
                // width-based tooltip.
                if (recipe instanceof ReadOnlyRecipe)
                {
                    label.setText("<HTML><B>" + label.getText() + "</B>");
                }
                else
                {
                    // Recipes with a nonzero servings count show it after the name, e.g. a Soup
                    // for 4 renders as "Soup (4)"; a count of 0 leaves the text the superclass
                    // renderer set.
                    if (recipe.getServings() != 0)
                    {
                        if (recipe.getServings() == 1)
                        {
                            label.setText(recipe.getName()
                                + " (" + String.valueOf(recipe.getServings()) + ")");
                        }
                        else
                        {
                            label.setText(recipe.getName()
                                + " (" + String.valueOf(recipe.getServings()) + ")");
                        }
                    }

                    // The full text goes into a tooltip only when it is wider than the visible
                    // table area, so short names get no tooltip at all.
                    if (metrics.stringWidth(label.getText()) > table.getVisibleRect().getWidth())
                    {
                        label.setToolTipText(label.getText());
                    }
                    else
                    {
                        label.setToolTipText(null);
                    }
                }

                return label;
            }
        });

        setOpaque(true);
        setBackground(Color.WHITE);
        defaultChapterTitle = ShoppingList.getLocalizedString("menuTitle");
        defaultSectionTitle = ShoppingList.getLocalizedString("courseTitle");
        dropFilters = null;
        // These assignments must come before loadMenuFromSource below, which reads both fields.
        this.menuManager = menuManager;
        this.menuSource = menuSource;

        if (this.menuSource != null)
        {
            // From here on, calendar selection changes reach execute.
            this.menuSource.addListener(this);

            if (this.menuSource.hasSelection())
            {
                // Passing false lets the first load add a blank menu when the date has none.
                loadMenuFromSource(false);
            }
        }

        chapterScroll.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("menusTitle")));

        // Added after the initial load, so loading does not mark the panel modified; any later row
        // or cell change in either table does.
        chapterTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                modified = true;
            }
        });

        recipeTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                modified = true;
            }
        });

        // disable the delete keystroke and remap it to an action of our own
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);

        // for menu (chapter) table
        chapterTable.getInputMap().put(stroke, "delete");
        // Backspace in the menus table asks for confirmation and deletes the selected menus,
        // instead of the table's own key handling.
        chapterTable.getActionMap().put("delete", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteMenus();
            }
        });

        // for menu (recipe) table
        recipeTable.getInputMap().put(stroke, "delete");
        // Backspace in the recipe table removes the selected recipes at once, without
        // confirmation.
        recipeTable.getActionMap().put("delete", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeSelectedRecipes();
            }
        });

        transferHandler.setSourceActions(3);

        // re-associate actions with accelerator keys
        KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        // Binds the platform's cut, copy and paste shortcuts to the standard TransferHandler
        // actions, which route through the tables' transfer handler and so into createTransferable
        // and importData.
        recipeTable.getInputMap().put(keystroke, TransferHandler.getCutAction().getValue(Action.NAME));
        recipeTable.getActionMap().put(TransferHandler.getCutAction().getValue(Action.NAME),
            TransferHandler.getCutAction());

        keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        recipeTable.getInputMap().put(keystroke, TransferHandler.getCopyAction().getValue(Action.NAME));
        recipeTable.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME),
            TransferHandler.getCopyAction());

        keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        recipeTable.getInputMap().put(keystroke, TransferHandler.getPasteAction().getValue(Action.NAME));
        recipeTable.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME),
            TransferHandler.getPasteAction());

        // re-associate actions with accelerator keys
        keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        // The same shortcut bindings for the menus table, where the transfer carries whole menus.
        chapterTable.getInputMap().put(keystroke, TransferHandler.getCutAction().getValue(Action.NAME));
        chapterTable.getActionMap().put(TransferHandler.getCutAction().getValue(Action.NAME),
            TransferHandler.getCutAction());

        keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        chapterTable.getInputMap().put(keystroke, TransferHandler.getCopyAction().getValue(Action.NAME));
        chapterTable.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME),
            TransferHandler.getCopyAction());

        keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        chapterTable.getInputMap().put(keystroke, TransferHandler.getPasteAction().getValue(Action.NAME));
        chapterTable.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME),
            TransferHandler.getPasteAction());
    }

    /**
     * Called first by most actions below, so that no cell editor is left open while rows are
     * inserted, removed, saved or dragged.
     */
    public void stopEditing()
    {
        // stop the editing sessions
        chapterTable.stopEditing();
        recipeTable.stopEditing();
    }

    public MenuManager getMenuManager()
    {
        return menuManager;
    }

    // the "Menu plus" and "Menu minus" buttons
    public void addChapter()
    {
        addMenu();
    }

    public void removeChapters()
    {
        deleteMenus();
    }

    // add a menu; if a menu has been selected then insert after that menu
    public void addMenu()
    {
        // stop editing
        stopEditing();

        // -1 when no menu is selected; in that case the new menu is appended.
        int index = chapterTable.getSelectedRow();

        // add the chapter to end or after currently selected row
        if (index != -1)
        {
            // The new menu takes the default title, an empty second field, and the servings count
            // from the defaultNbPersonsMenu preference; a non-integer preference throws
            // NumberFormatException here.
            chapters.add(index + 1, new Category(defaultChapterTitle, "",
                Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu"))));
            ((AbstractTableModel) chapterTable.getModel()).fireTableRowsInserted(index + 1, index + 1);
            chapterTable.setRowSelectionInterval(index + 1, index + 1);
            // After the insert event, the new row is selected, set as the editing row and scrolled
            // into view, so the user can rename it at once.
            chapterTable.setEditingRow(index + 1);
            chapterTable.scrollRectToVisible(chapterTable.getCellRect(index + 1, 0, true));
        }
        else // select last row
        {
            // With nothing selected, the menu goes at the end, and every index below is size() - 1
            // after the add.
            chapters.add(new Category(defaultChapterTitle, "",
                Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu"))));
            ((AbstractTableModel) chapterTable.getModel()).fireTableRowsInserted(chapters.size() - 1, chapters.size() - 1);
            chapterTable.setRowSelectionInterval(chapters.size() - 1, chapters.size() - 1);
            chapterTable.setEditingRow(chapters.size() - 1);
            chapterTable.scrollRectToVisible(chapterTable.getCellRect(chapters.size() - 1, 0, true));
        }
    }

    public void deleteMenus()
    {
        stopEditing();
        // Sorted ascending before being handed to removeIndices, whatever order the table returned
        // them in.
        int indices[] = chapterTable.getSelectedRows();
        java.util.Arrays.sort(indices);
        // Starting from CANCEL means an empty selection shows no dialog and deletes nothing.
        int selectedValue = JOptionPane.CANCEL_OPTION;

        if (indices.length > 1)
        {
            selectedValue =
            JOptionPane.showConfirmDialog(this,
            new JLabel("<HTML><DIV style=\"width:400px\">"
            + ShoppingList.getLocalizedString(
            "deleteMenusConfirmationMss")),
            null, JOptionPane.OK_CANCEL_OPTION);
        }
        else if (indices.length == 1)
        {
            // A single menu gets a message built around its name, taken from column 0 of the
            // model; several menus get one generic message.
            selectedValue =
            JOptionPane.showConfirmDialog(this,
            new JLabel("<HTML><DIV style=\"width:400px\">"
            + ShoppingList.getLocalizedString(
            "deleteMenuConfirmationMss1")
            + (String) chapterTable.getModel().getValueAt(indices[0], 0)
            + ShoppingList.getLocalizedString(
            "deleteMenuConfirmationMss2")),
            null, JOptionPane.OK_CANCEL_OPTION);
        }

        // Only an explicit OK removes rows; closing the dialog returns another value, and nothing
        // changes.
        if (selectedValue == JOptionPane.OK_OPTION)
        {
            removeIndices(indices, chapters);
            chapterTable.clearSelection();
            ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
        }
    }

    public void addRecipe()
    {
        // stop editing
        stopEditing();

        // A two-item popup: a heading row named by prompt, or a grocery item picked in a dialog.
        final JPopupMenu dropdownMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(ShoppingList.getLocalizedString("headingMenuItem"));

        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null result means the prompt was cancelled, and no heading is inserted.
                String value = promptTitle(defaultSectionTitle);

                if (value != null)
                {
                    insertRecipe(value);
                }
            }
        });

        dropdownMenu.add(item);
        item = new JMenuItem(ShoppingList.getLocalizedString("groceryItemMenuItem"));

        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addGroceryItem();
            }
        });

        dropdownMenu.add(item);
        // Shown just to the right of the add-recipe button, level with its top edge.
        dropdownMenu.show(this, addRecipeButton.getLocation().x
            + addRecipeButton.getWidth(), addRecipeButton.getLocation().y);
    }

    /**
     * Builds a modal dialog in which the user picks an ingredient, a quantity and a servings
     * count, then adds the result as a grocery-item recipe to the menu shown in the recipe table.
     */
    public void addGroceryItem()
    {
        GridBagPanel groceryItemPanel = new GridBagPanel();
        final GridBagPanel ingredientPanel = new GridBagPanel();
        final IngredientChoiceBox ingredientField = new IngredientChoiceBox(menuManager.getRecipeBook(), "", 200, true);

        ingredientField.setIngredientText("");

        ingredientPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("groceryItemPrompt")),
            0, 0, 1, 1, 5, 0, 0.0, 0.0, 2);
        ingredientPanel.addComponent(ingredientField,
            1, 0, 1, 1, 5, 0, 1.0, 0.0, 2);

        groceryItemPanel.addComponent(ingredientPanel,
            0, 0, 1, 1, 0, 5, 1.0, 0.0, 2);

        GridBagPanel quantityPanel = new GridBagPanel();
        final LimitedTextField2 quantityField = new LimitedTextField2("", 130);
        int servings = 0;

        chapterTable.getSelectedRow();
        // The recipe table's rows vector is the selected menu's Category; it is null when no menu
        // is shown, and servings then stays 0.
        final Category category = (Category) ((ListTableModel) recipeTable.getModel()).getRows();

        if (category != null)
        {
            servings = category.getCount();
        }

        // Starts with the menu's servings, e.g. "4" for a menu of 4, and only accepts numbers
        // through NumberVerifier.
        final JTextField servingsField = new LimitedTextField2(integerFormat.format(servings), 60);

        servingsField.setInputVerifier(new NumberVerifier(true));

        quantityPanel.addComponent(new JLabel(ShoppingList.getLocalizedString(
            "quantityPrompt")), 0, 0, 1, 1, 5, 0, 0.0, 0.0, 2);
        quantityPanel.addComponent(quantityField, 1, 0, 1, 1,
            5, 0, 0.0, 0.0, 0);
        quantityPanel.addComponentWithInsets(new JLabel(ShoppingList.
            getLocalizedString("nbPersonsPrompt")), 2, 0, 1, 1,
            10, 0, 0, 0,
            0.0, 0.0, 2);
        quantityPanel.addComponent(servingsField, 3, 0, 1, 1,
            0, 0, 0.0, 0.0, 0);

        groceryItemPanel.addComponent(quantityPanel,
            0, 1, 1, 1, 0, 5, 1.0, 0.0, 2);

        GridBagPanel buttonPanel = new GridBagPanel();

        final JButton okButton = new JButton(ShoppingList.getLocalizedString("OKButton"));
        // OK stays disabled until an ingredient is chosen, so the selected item read in the OK
        // handler is always set by then.
        okButton.setEnabled(false);

        JButton cancelButton = new JButton(ShoppingList.getLocalizedString("cancelButton"));
        // Modal with no owner frame; show() below blocks until one of the buttons disposes it.
        final JDialog dialog = new JDialog((Frame)null, true);
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog is closed before the row is added, so the recipe table updates with
                // no modal window over it.
                dialog.dispose();
                int servings = 0;

                if (category != null)
                {
                    servings = category.getCount();
                }

                try
                {
                    // An unparsable entry keeps the menu's count: for "abc" in a menu of 4,
                    // servings stays 4; an empty field with no menu gives 0.
                    servings = Integer.parseInt(servingsField.getText());
                }
                catch (NumberFormatException exception)
                {
                }

                addIngredientRow((ListItem) ingredientField.getSelectedItem(), quantityField.getText(), servings);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        });

        ingredientField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Once an ingredient is chosen, the choice box is replaced by a plain label with
                // its name, so the choice can no longer change, and OK is enabled.
                ingredientPanel.remove(ingredientField);
                ingredientPanel.addComponent(new JLabel(((ListItem) ingredientField.getSelectedItem()).getName()),
                    1, 0, 1, 1, 5, 0, 1.0, 0.0, 2);
                ingredientPanel.revalidate();
                okButton.setEnabled(true);
            }
        });

        buttonPanel.addComponent(cancelButton, 0, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE);
        buttonPanel.addComponent(okButton, 1, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE);
        groceryItemPanel.addComponent(buttonPanel, 0, 2, 1, 1, 0, 5, 1.0, 0.0, GridBagConstraints.BOTH);

        // set padding around the dialog content
        groceryItemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(groceryItemPanel);
        // Enter triggers OK, once it has been enabled.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        ShoppingList.getScreenCenter();
        // Places the dialog's corner on the recipe table's top-left corner on screen.
        dialog.setLocation(recipeTable.getLocationOnScreen().x, recipeTable.getLocationOnScreen().y);
        dialog.show();
    }

    /**
     * Builds a grocery-item recipe from the ingredient and inserts it into the displayed menu,
     * right after the selected recipe row or at the end; with no menu shown, it does nothing.
     */
    public void addIngredientRow(ListItem ingredient, String quantity, int servings)
    {
        ListTableModel model = (ListTableModel) recipeTable.getModel();
        Category category = (Category) model.getRows();

        if (category != null)
        {
            int index = recipeTable.getSelectedRow();

            // add the recipe to end or after currently selected row
            if (index != -1)
            {
                // Insertion, event, selection, editing row and scroll all use the same index + 1,
                // so the new row becomes the selected and visible row.
                category.add(index + 1, createRecipeFromIngredient(menuManager.getRecipeBook(), ingredient, quantity, servings));
                ((AbstractTableModel) recipeTable.getModel()).fireTableRowsInserted(index + 1,
                    index + 1);
                recipeTable.setRowSelectionInterval(index + 1, index + 1);
                recipeTable.setEditingRow(index + 1);
                recipeTable.scrollRectToVisible(recipeTable.getCellRect(index + 1, 0, true));
            }
            else // select last row
            {
                category.add(createRecipeFromIngredient(menuManager.getRecipeBook(), ingredient, quantity, servings));
                ((AbstractTableModel) recipeTable.getModel()).fireTableRowsInserted(category.size()
                    - 1, category.size() - 1);
                recipeTable.setRowSelectionInterval(category.size() - 1, category.size() - 1);
                recipeTable.setEditingRow(category.size() - 1);
                recipeTable.scrollRectToVisible(recipeTable.getCellRect(category.size() - 1, 0, true));
            }
        }
    }

    /**
     * Wraps a single ingredient in an otherwise empty Recipe, so grocery items can sit in a menu
     * beside real recipes.
     */
    private Recipe createRecipeFromIngredient(Category3 book, ListItem ingredient, String quantity, int servings)
    {
        String name = ingredient.getName().trim();

        if (name.length() > 0)
        {
            // Only the first character is upper-cased after trimming, so " milk powder" becomes
            // "Milk powder"; an empty name is left empty.
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }

        // The recipe uses the book and the book's locale, the given servings, empty text fields,
        // empty arrays and 0.0 for the rest.
        Recipe recipe = new Recipe(book, book.getLocale(), name, null, "", servings, "", new int[]{}, new double[]{},
            new short[]{}, "", "", 0.0);

        // Flagged as a grocery item, with the one ingredient line keeping the typed quantity both
        // as raw text and as its quantity.
        recipe.setGroceryItem(true);
        ShoppingListItem item = recipe.addItem(ingredient);

        item.setRawText(quantity);
        item.setQuantity(quantity);

        return recipe;
    }

    /**
     * Entry point for adding whole stored menus; insertStoredRecipes appends them and saves.
     */
    public void addStoredRecipes(StoredRecipe[] tags)
    {
        // stop editing
        stopEditing();

        insertStoredRecipes(tags);
    }

    /**
     * Opens an OK/Cancel dialog for the selected menu's title and servings count, then offers to
     * rescale its recipes when the count changes.
     */
    public void editChapter()
    {
        // stop editing
        stopEditing();
        int index = chapterTable.getSelectedRow();

        if (index != -1)
        {
            Category category = (Category) ((ListTableModel) chapterTable.getModel()).getRows()
                .elementAt(index);

            GridBagPanel panel = new GridBagPanel();

            panel.addComponent(new JLabel(ShoppingList.getLocalizedString("recipeTitlePrompt")),
                0, 0, 1, 1, 5, 0, 0.0, 0.0, 2);

            JTextField textField = new LimitedTextField2(category.getName(), 200);

            // The current title is pre-selected, so typing replaces it.
            textField.selectAll();
            panel.addComponentAnchored(textField, 1, 0, 1, 1,
                5, 0, 1.0, 1.0, 0, 17);

            panel.addComponent(new JLabel(ShoppingList.getLocalizedString("nbPersonsPrompt")),
                0, 1, 1, 1, 5, 0, 0.0, 0.0, 2);

            JTextField servingsField = new LimitedTextField2(String.valueOf(category.getCount()), 60);

            servingsField.setInputVerifier(new NumberVerifier(true));
            panel.addComponentAnchored(servingsField, 1, 1, 1, 1,
                5, 0, 1.0, 1.0, 0, 17);

            // The dialog uses this panel as its parent; any answer other than OK leaves the menu
            // unchanged.
            if (JOptionPane.showConfirmDialog(this, panel, null,
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
            {
                // Captured before the update, so the later check can tell whether the servings
                // count actually changed.
                int oldServings = category.getCount();

                category.setName(textField.getText());

                try
                {
                    // Decimal input is rounded down, e.g. "3.9" becomes 3; text that is not a
                    // number leaves the old count in place.
                    int servings = (int) Math.floor(Double.parseDouble(servingsField.getText()));

                    category.setCount(servings);
                }
                catch (NumberFormatException exception)
                {
                }

                // notify the listeners since the servings may have changed
                fireChapterSelectionChanged();
                repaint();

                // scale the recipes to match the new menu serving size
                if (category.getCount() != 0 && category.getCount() != oldServings)
                {
                    // Scans until it finds a recipe with nonzero servings that differ from the
                    // menu's new count; recipes with 0 servings are ignored.
                    boolean different = false;

                    for (int i = 0; i < category.size() && !different; i++)
                    {
                        Recipe recipe = (Recipe) category.get(i);

                        if (recipe.getServings() != 0 && recipe.getServings() != category.getCount())
                        {
                            different = true;
                        }
                    }

                    // The yes/no prompt appears only when at least one recipe would change. For
                    // example, after changing a menu from 4 to 6, a recipe for 4 triggers it.
                    if (different &&
                        JOptionPane.showConfirmDialog(this,
                        ShoppingList.getLocalizedString("scaleRecipeToMatchMenuPrompt"), null,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        scaleRecipesToMenu();
                    }
                }
            }
        }
    }

    // sets the servings of each recipe in the selected menu to the count of
    // the menu
    protected void scaleRecipesToMenu()
    {
        // Works on the menu selected in the menus table; with no selection, nothing happens.
        int index = chapterTable.getSelectedRow();

        // nothing selected so return
        if (index != -1)
        {
            Category category = (Category) ((ListTableModel) chapterTable.getModel()).getRows()
                .elementAt(index);

            // check if there are no people to serve
            if (category.getCount() != 0)
            {
                // Each recipe whose nonzero servings differ from the menu's count is replaced in
                // place by a scaled copy.
                for (int i = 0; i < category.size(); i++)
                {
                    Recipe recipe = ((Recipe) category.get(i));

                    if (recipe.getServings() != 0 &&
                        recipe.getServings() != category.getCount())
                    {
                        try
                        {
                            // The copy is added at i + 1 and then the original at i is removed, so
                            // the copy takes the original's index and the loop continues with the
                            // next recipe.
                            category.add(i + 1, recipe.scaledCopy(recipe.getCategory(),
                                false, 0, ShoppingList.getPreference("scaleRecipeText").equals("true"),
                                category.getCount(), recipe.getScaleFactor(), false));
                            category.remove(i);
                        }
                        catch (IOException exception)
                        {
                            // When scaling fails, the error is printed and the original recipe
                            // stays.
                            exception.printStackTrace();
                        }
                    }
                }

                ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
                // Saves right away; this writes only if something set modified and a date is
                // loaded.
                saveMenus();
            }
        }
    }

    /**
     * For the selected recipe, read-only recipes go to the superclass editor, and other recipes
     * get a scaling dialog whose result replaces them in place.
     */
    public void editRecipe()
    {
        // stop editing
        stopEditing();
        int index = chapterTable.getSelectedRow();
        ListTableModel model = (ListTableModel) recipeTable.getModel();
        Category category = (Category) model.getRows();

        if (category != null)
        {
            index = recipeTable.getSelectedRow();

            if (index != -1)
            {
                Recipe recipe = (Recipe) category.elementAt(index);

                if (recipe instanceof ReadOnlyRecipe)
                {
                    super.editRecipe();
                }
                else
                {
                    // A null result leaves the menu untouched.
                    Recipe duplicate = RecipeExporter.scaleRecipe(this, recipe);

                    if (duplicate != null)
                    {
                        // Same add-then-remove swap as scaleRecipesToMenu, so the replacement
                        // keeps the original's position.
                        category.add(index + 1, duplicate);
                        category.remove(index);
                        ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
                        saveMenus();
                    }
                }
            }
        }
    }

    /**
     * Removes the selected rows of the displayed menu with no confirmation; the indices are sorted
     * first, as in deleteMenus.
     */
    public void removeSelectedRecipes()
    {
        // stop editing
        stopEditing();
        int indices[] = recipeTable.getSelectedRows();
        java.util.Arrays.sort(indices);
        ListTableModel model = (ListTableModel) recipeTable.getModel();
        removeIndices(indices, (Category) model.getRows());
        recipeTable.clearSelection();
        ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
    }

    /**
     * Width is fixed at 200 pixels, so the panel never asks its container for more horizontal
     * space; the height follows the superclass.
     */
    public Dimension getPreferredSize()
    {
        // constrain the size along the horizontal axis
        return new Dimension(200, super.getPreferredSize().height);
    }

    public Dimension getMinimumSize()
    {
        // constrain the size along the horizontal axis
        return new Dimension(200, super.getMinimumSize().height);
    }

    // the recipes of the menu shown in the recipe table
    public Recipe[] getRecipes()
    {
        // The displayed menu's recipes, in table order; an empty array when no menu is shown.
        Vector rows = ((ListTableModel) recipeTable.getModel()).getRows();

        if (rows == null)
        {
            return new Recipe[0];
        }

        return (Recipe[]) rows.toArray(new Recipe[rows.size()]);
    }

    public Vector getMenus()
    {
        // The manager's own vector, not a copy made here.
        return menuManager.getMenus();
    }

    public void reloadMenus()
    {
        // After this, chapters and the menus table both refer to the manager's vector, so edits in
        // the table change the data that menuManager.save() writes.
        chapters = getMenus();
        chapterTable.setItems(chapters);
    }

    protected void fireChapterSelectionChanged()
    {
        // Any menu-selection notification counts as a change, so a servings edit from editChapter
        // is saved later.
        modified = true;
        super.fireChapterSelectionChanged();
    }

    protected void fireRecipeEdited()
    {
        // Marks the menu as changed before passing the notification on.
        modified = true;
        super.fireRecipeEdited();
    }

    /**
     * Writes the loaded menu file through the manager when there are unsaved changes; on failure,
     * it prints the error, warns the user and keeps modified set, so the next call tries again.
     */
    public void saveMenus()
    {
        // stop editing
        stopEditing();

        // With no date loaded, there is no file to write to, so changes are not saved.
        if (modified && menuName != null)
        {
            try
            {
                menuManager.save();
                ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
                // Cleared only after a successful save.
                modified = false;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString(
                    "errorSavingMenuWarning"));
            }
        }
    }

    /**
     * Switches the panel to the calendar's selected date: saves the old menu, then opens that
     * date's file or creates it. When preserveAddButton is false, it also adds a blank menu if the
     * date has none, or selects the first menu otherwise. Synchronized so two reloads cannot
     * interleave.
     */
    public synchronized void loadMenuFromSource(boolean preserveAddButton)
    {
        // save the changes to the old menu first
        saveMenus();

        // Reads the new date only after saving, so the save above writes the menu still loaded,
        // not the newly selected one.
        menuName = menuSource.getSelectedDateKey();
        menuFolder = menuSource.getYear();

        // check if we're going to create a new menu or open an existing one
        if (menuName != null)
        {
            // Notifications are switched off while the tables are reloaded, then listeners are
            // fired once at the end.
            setNotifying(false);

            // The file checked is MENU_DIRECTORY/<year>/<date key>.scb.
            File directory = new File(MENU_DIRECTORY, menuFolder);
            File file = new File(directory, menuName + ".scb");

            // if no file then create new menu
            if (!file.exists())
            {
                try
                {
                    // When creation fails, a warning is shown, but the tables are still reloaded
                    // from whatever the manager holds.
                    menuManager.createMenu(menuFolder, menuName);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString(
                        "errorCreatingMenuWarning"));
                }

                // make sure that the chapter and recipe tables show the new data
                reloadMenus();

                // A blank menu is added for a new date unless the caller asked not to, as execute
                // does partway through a drag.
                if (!preserveAddButton)
                {
                    addMenu();
                }

                // Reset after addMenu, so an automatically added blank menu does not count as an
                // unsaved change.
                modified = false;
            }
            else
            {
                try
                {
                    // When loading fails, a warning is shown, and the tables show whatever the
                    // manager holds afterwards.
                    menuManager.loadMenu(menuFolder, menuName);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString(
                        "errorReadingMenuWarning"));
                }

                reloadMenus();

                if (!preserveAddButton)
                {
                    // Prints a diagnostic when the manager's menu vector and the menus table's
                    // rows are different objects.
                    if (getMenus() != ((ListTableModel) chapterTable.getModel()).getRows())
                    {
                        System.out.println("manager data and model data are different!!!");
                    }

                    // add a menu the first time if none exist yet
                    if (menuManager.getMenuCount() == 0)
                    {
                        // A date whose file holds no menus gets one blank menu; otherwise the
                        // first menu is selected, which fills the recipe table.
                        addMenu();
                    }
                    else
                    {
                        chapterTable.setRowSelectionInterval(0, 0);
                    }
                }

                // Loading, selecting and the possible blank menu do not count as edits.
                modified = false;
            }

            setNotifying(true);

            // With notifications back on, listeners hear once about the whole reload.
            fireListenersAfterChange();
            fireRecipeSelectionChanged();
            // Adding menus is possible only while a date is loaded.
            addChapterButton.setEnabled(true);
        }
        else // no menu selected
        {
            // With no date selected, the tables get a fresh empty vector, and the add-menu button
            // is disabled.
            chapters = new Vector();
            chapterTable.setItems(chapters);
            modified = false;
            addChapterButton.setEnabled(false);
        }
    }

    /**
     * Called by the calendar when its selection changes. If the change happens during a drag that
     * started in this panel, it records which date and menu the drag came from before reloading,
     * and the reload does not add a blank menu.
     */
    public void execute()
    {
        if (TransferManager.getSource() == transferHandler)
        {
            if (dragSource != null)
            {
                // Dragging whole menus sets dragSource to chapters, recorded as -1; dragging
                // recipes records the index of their menu.
                if (dragSource.equals(chapters))
                {
                    previousIndex = -1;
                }
                else
                {
                    // dragSource is cleared here, which cleanup and importData later use to tell
                    // that the date switched during the drag.
                    previousIndex = chapters.indexOf(dragSource);
                }

                previousFolder = menuFolder;
                previousName = menuName;
                dragSource = null;
            }

            // true keeps the reload from adding a blank menu or changing the selection partway
            // through a drag.
            loadMenuFromSource(true);
        }
        else
        {
            loadMenuFromSource(false);
        }
    }

/* The following methods are modifications of the superclass methods to make
   the current class suitable for dealing with menu items */

    protected void insertStoredRecipes(StoredRecipe[] tags)
    {
        // When the date holds only an untouched default menu (default title, no recipes), it is
        // dropped, so the incoming menus replace it instead of sitting after it.
        if (chapters.size() == 1)
        {
            Category category = (Category) chapters.elementAt(0);

            if (category.getName().equals(defaultChapterTitle) && category.size() == 0)
            {
                chapters.remove(0);
            }
        }

        // Each stored menu first adds its entries to the manager, then is appended as a menu; a
        // menu that fails to restore is printed and skipped.
        for (int i = 0; i < tags.length; i++)
        {
            StoredRecipe tag = tags[i];

            try
            {
                menuManager.addEntries(tag.restoreEntries(menuManager.getRecipeBook()));

                Category category = tag.restore(menuManager.getRecipeBook());
                chapters.add(category);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        // Clears the selection and refreshes the whole table before saving.
        chapterTable.clearSelection();
        ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
        saveMenus();
    }

    /**
     * Handles objects dropped onto a calendar date. Stored menus are appended to that date's
     * menus, recipe sources are added to its last menu, and false is returned only when the drop
     * is left to this panel's own drag handling.
     */
    public boolean executeWithArgs(Object[] value)
    {
        // a drop back onto the menu the objects came from is left to the
        // drag source
        if (TransferManager.getSource() == transferHandler &&
            (previousName == null || previousName.equals(menuName)))
        {
            clearDragState();

            return false;
        }

        if (value instanceof StoredRecipe[])
        {
            insertStoredRecipes((StoredRecipe[]) value);
        }
        else if (value instanceof RecipeSource[])
        {
            // With no menus on the date, one is created, so the recipes always have a menu to go
            // into.
            if (chapters.size() == 0)
            {
                addMenu();
            }

            // Recipes always go into the last menu and are scaled to that menu's servings count.
            Category category = (Category) chapters.elementAt(chapters.size() - 1);

            for (int i = 0; i < value.length; i++)
            {
                RecipeSource transfer = (RecipeSource) value[i];

                try
                {
                    menuManager.addEntries(transfer.parseAll(menuManager.getRecipeBook()));
                    // A recipe that fails to parse is printed and skipped; the rest are still
                    // added.
                    category.add(transfer.parseScaled(menuManager.getRecipeBook(), category.getCount()));
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            recipeTable.clearSelection();
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
            saveMenus();

            return true;
        }

        // Stored menus and any other payload also report true.
        return true;
    }

    /**
     * Runs when a drag ends: decides whether the superclass may apply its cleanup to the rows that
     * were dragged out of this panel.
     */
    public void cleanup()
    {
        stopEditing();

        // Covers drops on this panel or on no target; drops elsewhere only reset the drag state.
        if ((TransferManager.getTarget() == transferHandler)
            || (TransferManager.getTarget() == TransferManager.noTarget))
        {
            // for the case that we're moving a recipe to the menu it came from
            if ((TransferManager.getSource() == transferHandler)
                && (dragSource == null) && (dragIndices != null))
            {
                // dragSource is null here only after execute cleared it because the date switched
                // during the drag. The superclass cleanup is skipped, and the calendar is
                // repainted to show the change.
                clearDragState();

                if (menuSource != null)
                {
                    menuSource.repaint();
                }
            }
            else
            {
                // The superclass cleanup runs with the original dragSource, or with the one
                // importData restored after a drop back onto the starting date.
                super.cleanup();
                clearDragState();
            }
        }
        else
        {
            clearDragState();
        }
    }

    /**
     * Resets the date-switch drag record as well as the superclass drag fields.
     */
    public void clearDragState()
    {
        previousFolder = null;
        previousName = null;
        previousIndex = -1;

        super.clearDragState();
    }

// override upcasts the objects and calls superclass method when necessary
    public boolean importData(JComponent c, Object[] value)
    {
        // stop editing
        stopEditing();

        // remove the message if we are going to drop the recipes at the
        // same place where they came from
        if (previousName != null &&
            previousName.equals(menuName))
        {
            // Back on the date the drag started from: dragSource is rebuilt from the recorded
            // index, so the superclass treats the drop as a move within the same data.
            previousFolder = null;
            previousName = null;

            // -1 restores the whole menus list as the source, and any other index restores that
            // menu.
            if (previousIndex == -1)
            {
                dragSource = chapters;
            }
            else
            {
                dragSource = (Category) chapters.elementAt(previousIndex);
            }

            previousIndex = -1;
        }

        // Dragged recipes are parsed into Recipe objects scaled to the target menu's servings
        // before the superclass inserts them.
        if (value instanceof RecipeSource[])
        {
            Recipe[] recipes = new Recipe[value.length];

            for (int i = 0; i < value.length; i++)
            {
                RecipeSource transfer = (RecipeSource) value[i];
                int servings = 0;

                // Dropping on the recipe table uses the servings of the displayed menu; dropping
                // on the menus table uses the selected menu's servings, or 0 when none is
                // selected.
                if (c == recipeTable || c == recipeScroll)
                {
                    Category category = (Category) ((ListTableModel) recipeTable.getModel()).getRows();

                    servings = category.getCount();
                }
                else if (c == chapterTable || c == chapterScroll)
                {
                    int index = chapterTable.getSelectedRow();

                    if (index != -1)
                    {
                        Category category = (Category) chapters.elementAt(index);

                        servings = category.getCount();
                    }
                }

                try
                {
                    menuManager.addEntries(transfer.parseAll(menuManager.getRecipeBook()));
                    // When parsing fails, the error is printed, and that array slot stays null.
                    recipes[i] = transfer.parseScaled(menuManager.getRecipeBook(), servings);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            // The superclass places the recipes; the menu is then saved whether or not it reported
            // a change.
            boolean changed = super.importData(c, recipes);

            saveMenus();
            return changed;
        }
        else if (value instanceof StoredRecipe[])
        {
            // Stored menus are restored into Category objects, with their entries added to the
            // manager first; a failed restore leaves a null slot.
            Category[] categories = new Category[value.length];

            for (int i = 0; i < value.length; i++)
            {
                StoredRecipe transfer = ((StoredRecipe) value[i]);

                try
                {
                    menuManager.addEntries(transfer.restoreEntries(menuManager.getRecipeBook()));
                    categories[i] = transfer.restore(menuManager.getRecipeBook());
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            boolean changed = super.importData(c, categories);

            saveMenus();

            return changed;
        }

        // Any other payload is refused.
        return false;
    }

// override upcasts the objects and calls superclass method when necessary
    public Object[] createTransferable(JComponent c)
    {
        // stop editing
        stopEditing();

        // Recipe drags export the dragged rows, or the selected rows if none are being dragged, in
        // ascending order.
        if ((c == recipeTable) || (c == recipeScroll))
        {
            ListTableModel model = (ListTableModel) recipeTable.getModel();
            Category category = (Category) model.getRows();

            if (category != null)
            {
                int indices[] = recipeTable.getDraggedRows();

                if (indices == null)
                {
                    indices = recipeTable.getSelectedRows();
                }

                java.util.Arrays.sort(indices);

                RecipeSource[] tmpTags = new RecipeSource[indices.length];
                Recipe[] items = new Recipe[indices.length];

                for (int i = 0; i < indices.length; i++)
                {
                    items[i] = (Recipe) category.elementAt(indices[i]);
                    // Each recipe is wrapped as a RecipeSource for drops in this program, and all
                    // are also rendered as plain text 70 columns wide for other targets.
                    tmpTags[i] = RecipeSource.create(items[i], true);
                }

                RecipeTextExporter exporter = new RecipeTextExporter(items, null, 70, false,
                  ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));

                // Records the source menu and rows, so cleanup and importData can treat the drop
                // as a move.
                dragSource = category;
                dragIndices = indices;

                // Two payloads: the recipe sources and their plain-text form.
                return new Object[]{ tmpTags, exporter.getText()};
            }

            clearDragState();

            // With no menu shown, an empty transfer is returned, and the drag state is cleared.
            return new Object[]{ new RecipeSource[0], "" };
        }
        else if ((c == chapterTable) || (c == chapterScroll))
        {
            // Menu drags export whole menus as StoredRecipe objects, again in ascending row order.
            int indices[] = chapterTable.getDraggedRows();

            if (indices == null)
            {
                indices = chapterTable.getSelectedRows();
            }

            java.util.Arrays.sort(indices);

            StoredRecipe[] tmpTags = new StoredRecipe[indices.length];

            for (int i = 0; i < indices.length; i++)
            {
                Category menu = (Category) chapters.elementAt(indices[i]);

                tmpTags[i] = new StoredRecipe(menu, true);
            }

            // The whole menus list is the drag source, which execute records as index -1.
            dragSource = chapters;
            dragIndices = indices;

            return new Object[]{ tmpTags };
        }

        // Components other than the two tables and their scroll panes export nothing.
        return null;
    }

    /**
     * The recipe table accepts recipe items and plain strings; the menus table accepts only menu
     * entries.
     */
    public DataFlavor[] getImportFlavors(JComponent c)
    {
        if ((c == recipeTable) || (c == recipeScroll))
        {
            return new DataFlavor[]{ ShoppingList.itemFlavor,
                                     DataFlavor.stringFlavor };
        }
        else if ((c == chapterTable) || (c == chapterScroll))
        {
            return new DataFlavor[]{ ShoppingList.menuEntryFlavor };
        }

        return new DataFlavor[0];
    }

    /**
     * Recipes export only the item flavor; menus export both the menu-entry and item flavors,
     * whichever side the drag started from.
     */
    public DataFlavor[] getExportFlavors(JComponent c)
    {
        if (TransferManager.getSource() == transferHandler)
        {
            if ((c == recipeTable) || (c == recipeScroll))
            {
                return new DataFlavor[]{ ShoppingList.itemFlavor };
            }
            else if ((c == chapterTable) || (c == chapterScroll))
            {
                return new DataFlavor[]{ ShoppingList.menuEntryFlavor,
                     ShoppingList.itemFlavor };
            }
        }
        else
        {
            if ((c == recipeTable) || (c == recipeScroll))
            {
                return new DataFlavor[]{ ShoppingList.itemFlavor };
            }
            else if ((c == chapterTable) || (c == chapterScroll))
            {
                return new DataFlavor[]{ ShoppingList.menuEntryFlavor,
                     ShoppingList.itemFlavor };
            }
        }

        return new DataFlavor[0];
    }

    /**
     * The index is ignored; the payload always comes from the current drag or selection.
     */
    public Object[] getDataAt(JComponent c, int index)
    {
        stopEditing();

        return createTransferable(c);
    }

// override upcasts the objects and calls superclass method when necessary
    public DataFlavor[] getFlavorsAt(JComponent c, int index)
    {
        // Offers the same flavors this component accepts.
        return getImportFlavors(c);
    }

    /**
     * Loads a class by name, turning the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError, so it can be used inside an expression.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
