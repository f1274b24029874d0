/*
 * Builds a two-table editor where the upper table lists the chapters of a shared Vector and the
 * lower table lists the entries of whichever chapter is selected. Buttons, double clicks and drag
 * and drop add, rename, remove and reorder items, and each change edits the shared Vectors
 * directly before firing the matching table model event. Selecting a chapter reloads the lower
 * table with notification suppressed, so loading alone raises no recipe-change event. Registered
 * MenuActionHandler objects learn of content changes, selection changes and renames through the
 * fire methods. Every fire method stays silent while notifying is false.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;

/**
 * Display a table with a list of editable chapters and a list of recipes for
 * the selected chapter. Using the buttons the sections can be reordered,
 * added to and
 * removed.
 */
public class ChapterEditorPanel extends norrirex.shoppinglist.GridBagPanel implements TransferSupport {

    /**
     * The edited list, shared with the caller and never copied; each element is read back as a
     * Category whose elements are the chapter's recipes.
     */
    protected java.util.Vector chapters;

    /**
     * Transfer sources accepted for drops from outside this panel. A null value would accept any
     * source, but the field starts as an empty Vector, so only handlers passed to addFilter are
     * accepted.
     */
    protected java.util.Vector dropFilters = new Vector();
    protected java.util.Vector recipes = new Vector();
    /**
     * Registered MenuActionHandler objects, called in insertion order by every fire method.
     */
    protected java.util.Vector listeners = new Vector();

    protected norrirex.shoppinglist.RecipeTable recipeTable;
    protected norrirex.shoppinglist.RecipeTable chapterTable;
    /**
     * Stays null until initComponents builds it, which lets setBackground tell whether the child
     * components exist yet.
     */
    protected javax.swing.JScrollPane recipeScroll = null; // set as transfer listener
    protected javax.swing.JScrollPane chapterScroll = null; // set as transfer listener
    protected javax.swing.JButton addChapterButton;
    protected javax.swing.JButton removeChapterButton;
    protected javax.swing.JButton editChapterButton;
    protected javax.swing.JButton addRecipeButton;
    protected javax.swing.JButton removeRecipeButton;
    protected javax.swing.JButton editRecipeButton;
    protected javax.swing.JButton viewRecipeButton;
    protected javax.swing.JButton printRecipeButton;

    /**
     * One handler is shared by both tables and both scroll panes, so the TransferSupport methods
     * work out which list is meant by comparing the component argument against these four fields.
     */
    protected norrirex.shoppinglist.CalendarTransferHandler transferHandler = new CalendarTransferHandler(this, 0);
    /**
     * The Vector the current drag was taken from: either chapters or the recipe Category of the
     * selected chapter. It is null when no drag is pending.
     */
    protected Vector dragSource = null;
    /**
     * Sorted row indices of the dragged items in dragSource. cleanupDrag removes them from the
     * highest index down.
     */
    protected int[] dragIndices = null;

    protected String defaultChapterTitle = norrirex.shoppinglist.ShoppingList.getLocalizedString("chapterTitle");
    protected String defaultSectionTitle = norrirex.shoppinglist.ShoppingList.getLocalizedString("cookbookSectionTitle");
    protected boolean recipeEditable;
    /**
     * When false, every fire method returns without calling any listener. loadRecipes turns it off
     * for a moment.
     */
    protected boolean notifying = true;
    protected boolean readOnly;
    protected boolean viewPrintEnabled;
    /**
     * The next free column in the chapter button row. The three chapter buttons take columns 0 to
     * 2, so createButton starts placing extra buttons at column 3.
     */
    protected int gridColumn = 0;

    /**
     * Cached String class. It is loaded on first use through loadClass and then reused by the
     * recipe renderer and by RecipeTableModel.getColumnClass.
     */
    static Class class$java$lang$String;

    /** Creates a new instance of ChapterEditorPanel.
     *
     * @param chapters The chapter list to edit
     * @param recipeEditable True if the recipe list is editable as well
     * @param readOnly True to enable the edit button for any selected recipe
     * @param viewPrintEnabled True to enable view and printing functions
     * for recipes.
     */
    public ChapterEditorPanel(Vector chapters, boolean recipeEditable,
            boolean readOnly, boolean viewPrintEnabled) {
        this.chapters = chapters;
        this.recipeEditable = recipeEditable;
        this.readOnly = readOnly;
        this.viewPrintEnabled = viewPrintEnabled;

        // Runs last because it reads the chapters, recipeEditable and viewPrintEnabled values set
        // just above.
        initComponents();
    }

    /** Set the background color of this panel and its components but only after
     * they have been initialized.
     */
    public void setBackground(java.awt.Color c) {
        super.setBackground(c);
        // The null check skips the children when setBackground is called before initComponents has
        // created the scroll panes.
        if (chapterScroll != null && recipeScroll != null) {
            chapterScroll.setBackground(c);
            chapterScroll.getViewport().setBackground(c);
            chapterTable.setBackground(c);
            recipeScroll.setBackground(c);
            recipeScroll.getViewport().setBackground(c);
            recipeTable.setBackground(c);
        }
    }

    /** Initialize the components of this panel.
     */
    public void initComponents() {
        // The panel is not opaque, while each table, scroll pane and viewport is made opaque white
        // below.
        setOpaque(false);

        // The chapter table shows the shared chapters Vector itself, so edits made in the table
        // and edits made through this panel affect the same list.
        chapterTable = new norrirex.shoppinglist.RecipeTable(chapters, ShoppingList.getLocalizedString("chaptersTitle"), false, null, true);
        chapterTable.setOpaque(true);
        chapterTable.setBackground(java.awt.Color.WHITE);
        // Any model event on the chapter table reaches listeners as onShowInfo through
        // fireChaptersChanged, including the events this class fires itself after adding or
        // removing chapters.
        chapterTable.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {

            public void tableChanged(javax.swing.event.TableModelEvent evt) {
                fireChaptersChanged();
            }
        });

        // The same handler is also set on the scroll pane below, so a drop below the last row is
        // still accepted.
        chapterTable.setTransferHandler(transferHandler);
        chapterTable.setTableHeader(null);
        // Single selection keeps getSelectedRow the one chapter shown in the lower table.
        chapterTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        chapterScroll = new javax.swing.JScrollPane(chapterTable);
        chapterScroll.setOpaque(true);
        chapterScroll.setBackground(java.awt.Color.WHITE);
        chapterScroll.getViewport().setBackground(java.awt.Color.WHITE);

        chapterScroll.setTransferHandler(transferHandler);
        chapterScroll.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("chaptersTitle")));

        addComponent(chapterScroll, 0, 0, 5, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);

        addChapterButton = new IconButton("+", true);
        addChapterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addChapter();
            }
        });

        removeChapterButton = new IconButton("-", true);
        // Starts disabled because no chapter is selected yet. The listener below keeps it in step
        // with the selection.
        removeChapterButton.setEnabled(false);
        chapterTable.getSelectionModel().addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {

                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        removeChapterButton.setEnabled(hasChapterSelection());
                    }
                });
        removeChapterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeChapters();
            }
        });

        editChapterButton = new IconButton(ShoppingList.getLocalizedString("editSmallButton"), false);
        editChapterButton.setToolTipText(ShoppingList.getLocalizedString("editMenuSmallButtonTip"));
        editChapterButton.setEnabled(false);
        chapterTable.getSelectionModel().addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {

                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        editChapterButton.setEnabled(hasChapterSelection());
                    }
                });
        editChapterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editChapter();
            }
        });

        // A double click on an existing row renames it. rowAtPoint returns -1 for empty space
        // below the rows, and that case is ignored.
        chapterTable.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                if (evt.getClickCount() >= 2) {
                    if (chapterTable.rowAtPoint(evt.getPoint()) != -1) {
                        editChapter();
                    }
                }
            }
        });

        // Chapter buttons sit side by side in row 1 under the chapter table, each taking the next
        // value of gridColumn.
        gridColumn = 0;
        addComponentWithInsetsAnchored(addChapterButton,
                gridColumn++, 1, 1, 1, 5, 5, 5, 10, 0, 0,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponentWithInsetsAnchored(removeChapterButton,
                gridColumn++, 1, 1, 1, 5, 5, 5, 10, 0, 0,
                GridBagConstraints.NONE, GridBagConstraints.WEST);
        addComponentWithInsetsAnchored(editChapterButton,
                gridColumn++, 1, 1, 1, 5, 5, 5, 10, 0, 0,
                GridBagConstraints.NONE, GridBagConstraints.WEST);

        new RecipeTableModel();
        // Starts on the panel's own empty recipes Vector. loadRecipes later swaps in the selected
        // chapter's Category through setItems.
        recipeTable = new norrirex.shoppinglist.RecipeTable(recipes, ShoppingList.getLocalizedString("recipesTitle"),
                false, null, true);
        recipeTable.setOpaque(true);
        recipeTable.setBackground(java.awt.Color.WHITE);
        recipeTable.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {

            public void tableChanged(javax.swing.event.TableModelEvent evt) {
                fireRecipesChanged();
            }
        });

        // Renders String cells through a tooltip renderer that also makes rows holding a
        // ReadOnlyRecipe bold.
        recipeTable.setDefaultRenderer((class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))), new norrirex.shoppinglist.TooltipCellRenderer() {

            public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                // Reads the row object from the model rather than the rendered value, because only
                // the object shows whether the row is a ReadOnlyRecipe. The label text is then
                // wrapped in HTML bold tags.
                if ((Recipe) ((ListTableModel) recipeTable.getModel()).getCell(row, col) instanceof ReadOnlyRecipe) {
                    label.setText("<HTML><B>" + label.getText() + "</B>"); // bold
                }
                return label;
            }
        });

        recipeTable.setTransferHandler(transferHandler);
        // Recipe selection changes reach listeners as onRename.
        recipeTable.getSelectionModel().addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {

                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        fireRecipeSelectionChanged();
                    }
                });
        recipeTable.setTableHeader(null);

        // Add a binding to select all
        KeyStroke selectAllKey =
                KeyStroke.getKeyStroke(KeyEvent.VK_A,
                java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        // Binds Ctrl+A, or Cmd+A on platforms whose menu shortcut key is Command, to a custom
        // selectAll action on this table.
        recipeTable.getInputMap().put(selectAllKey, "selectAll");
        recipeTable.getActionMap().put("selectAll",
                new javax.swing.AbstractAction() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // An empty table is skipped because setRowSelectionInterval(0, -1) has no
                        // row 0 to select.
                        if (recipeTable.getModel().getRowCount() > 0) {
                            recipeTable.setRowSelectionInterval(0,
                                    recipeTable.getModel().getRowCount() - 1);
                        }
                    }
                });

        recipeScroll = new javax.swing.JScrollPane(recipeTable);
        recipeScroll.setOpaque(true);
        recipeScroll.setBackground(java.awt.Color.WHITE);
        recipeScroll.getViewport().setBackground(java.awt.Color.WHITE);

        recipeScroll.setTransferHandler(transferHandler);
        recipeScroll.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("recipesTitle")));

        addComponent(recipeScroll, 0, 2, 5, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);

        // Registered after the button listeners. It reloads the lower table for the new chapter,
        // then tells listeners of the chapter change (onCreate) and of the recipe selection change
        // (onRename).
        chapterTable.getSelectionModel().addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {

                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        loadRecipes();
                        fireListenersAfterChange();
                        fireRecipeSelectionChanged();
                    }
                });

        // Row 3 under the recipe table holds the add, remove and edit buttons in columns 0 to 2
        // and, when enabled, view and print in columns 3 and 4.
        if (recipeEditable) {
            addRecipeButton = new IconButton("+", true);
            chapterTable.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {

                        public void valueChanged(
                                javax.swing.event.ListSelectionEvent evt) {
                            // A recipe can only be added while a chapter is selected, because
                            // insertRecipe needs a current Category.
                            addRecipeButton.setEnabled(hasChapterSelection());
                        }
                    });
            addRecipeButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    addRecipe();
                }
            });

            removeRecipeButton = new IconButton("-", true);
            removeRecipeButton.setEnabled(false);
            recipeTable.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {

                        public void valueChanged(
                                javax.swing.event.ListSelectionEvent evt) {
                            removeRecipeButton.setEnabled(hasRecipeSelection());
                        }
                    });
            removeRecipeButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    removeRecipes();
                }
            });

            editRecipeButton = new IconButton(ShoppingList.getLocalizedString("editSmallButton"), false);
            editRecipeButton.setToolTipText(ShoppingList.getLocalizedString("editRecipeSmallButtonTip"));
            editRecipeButton.setEnabled(false);
            recipeTable.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {

                        public void valueChanged(
                                javax.swing.event.ListSelectionEvent evt) {
                            // With readOnly set, any selection enables the edit button. Otherwise
                            // the button is enabled only when the first selected row holds a
                            // ReadOnlyRecipe.
                            if (hasRecipeSelection()) {
                                if (readOnly) {
                                    editRecipeButton.setEnabled(true);
                                } else {
                                    // getRows returns the Category currently shown. getSelectedRow
                                    // is the lowest selected index.
                                    Category recipes = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
                                    Recipe r = (Recipe) recipes.get(recipeTable.getSelectedRow());
                                    editRecipeButton.setEnabled(
                                            r instanceof ReadOnlyRecipe);
                                }
                            } else {
                                editRecipeButton.setEnabled(false);
                            }
                        }
                    });
            editRecipeButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    editRecipe();
                }
            });

            addComponentWithInsetsAnchored(addRecipeButton, 0, 3, 1, 1, 5,
                    5, 5, 10, 0, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST);
            addComponentWithInsetsAnchored(removeRecipeButton, 1, 3, 1, 1, 5,
                    5, 5, 10, 0, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST);
            addComponentWithInsetsAnchored(editRecipeButton, 2, 3, 1, 1, 5,
                    5, 5, 10, 0, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST);
        }

        // View and print work only on entries that are not ReadOnlyRecipe, both on double click
        // and through the buttons.
        if (viewPrintEnabled) {
            viewRecipeButton = new IconButton(ShoppingList.getLocalizedString("viewSmallButton"), false);
            viewRecipeButton.setToolTipText(ShoppingList.getLocalizedString("viewSmallButtonTip"));
            viewRecipeButton.setEnabled(false);
            viewRecipeButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    viewRecipes();
                }
            });

            recipeTable.addMouseListener(new java.awt.event.MouseAdapter() {

                public void mouseClicked(java.awt.event.MouseEvent evt) {
                    if (evt.getClickCount() >= 2) {
                        int row = recipeTable.rowAtPoint(evt.getPoint());
                        if (row != -1) {
                            Recipe recipe = (Recipe)
                            ((ListTableModel) recipeTable.getModel()).getCell(
                                    row, 0);
                            // Double-clicking a ReadOnlyRecipe row opens nothing.
                            if (!(recipe instanceof ReadOnlyRecipe)) {
                                RecipeExporter.openRecipePrintPreview(recipe);
                            }
                        }
                    }
                }
            });

            printRecipeButton = new IconButton(ShoppingList.getLocalizedString("printSmallButton"), false);
            printRecipeButton.setToolTipText(ShoppingList.getLocalizedString("printSmallButtonTip"));
            printRecipeButton.setEnabled(false);
            printRecipeButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    printRecipes();
                }
            });

            recipeTable.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {

                        public void valueChanged(
                                javax.swing.event.ListSelectionEvent evt) {
                            // Both buttons are enabled as soon as one selected row is not a
                            // ReadOnlyRecipe. For a selection of a section row and a recipe row,
                            // the loop stops at the recipe with allReadOnly false, so both buttons
                            // are enabled.
                            if (hasRecipeSelection()) {
                                Category recipes = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
                                int[] indices = recipeTable.getSelectedRows();
                                boolean allReadOnly = true;
                                // The loop ends at the first row that is not read-only, because
                                // the result cannot change after that.
                                for (int i = 0; i < indices.length && allReadOnly; ++i) {
                                    allReadOnly = (recipes.get(indices[i]) instanceof ReadOnlyRecipe);
                                }
                                viewRecipeButton.setEnabled(!allReadOnly);
                                printRecipeButton.setEnabled(!allReadOnly);
                            } else {
                                viewRecipeButton.setEnabled(false);
                                printRecipeButton.setEnabled(false);
                            }
                        }
                    });

            addComponentWithInsetsAnchored(viewRecipeButton, 3, 3, 1, 1, 5,
                    5, 5, 10, 0, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST);
            addComponentWithInsetsAnchored(printRecipeButton, 4, 3, 1, 1, 5,
                    5, 5, 10, 1, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST);
        }
    }

    /**
     * Adds an extra button to the chapter button row at the next free column and advances
     * gridColumn. Buttons appear in the order this method is called, starting at column 3.
     */
    public JButton createButton(String str, String tip, ActionListener l) {
        JButton button = new IconButton(str, false);
        button.setToolTipText(tip);
        button.addActionListener(l);
        addComponentWithInsetsAnchored(button,
                gridColumn++, 1, 1, 1, 5, 5, 5, 10, 0, 0,
                GridBagConstraints.NONE, GridBagConstraints.WEST);

        return button;
    }

    /**
     * Load the recipe information based on the chapter selection.
     */
    public void loadRecipes() {

        // With single selection this is the one selected chapter, or -1 when none is selected.
        int selection = chapterTable.getSelectedRow();
        boolean notifyingState = this.isNotifying();
        // Turned off so the model events raised by setItems do not reach listeners as recipe
        // changes. The earlier state is restored afterwards rather than forced to true, so calls
        // can nest.
        this.setNotifying(false);
        if (selection != -1) {
            // The Category object itself is shown, so later edits to the recipe table change the
            // chapter stored in chapters.
            Category recipes = (Category) chapters.elementAt(selection);
            recipeTable.setItems(recipes);
        } else {
            // With no chapter selected the recipe table is emptied and later getRows calls see
            // null, which the recipe methods check before acting.
            recipeTable.setItems((Vector) null);
        }
        this.setNotifying(notifyingState);
    }

    protected boolean isNotifying() {
        return notifying;
    }

    protected void setNotifying(boolean value) {
        notifying = value;
    }

    
    /**
     * @return True if there is an item selected in the recipe list.
     */
    public boolean hasRecipeSelection() {
        return !recipeTable.getSelectionModel().isSelectionEmpty();
    }

    /**
     * @return True if there is an item selected in the chapter list.
     */
    public boolean hasChapterSelection() {
        return !chapterTable.getSelectionModel().isSelectionEmpty();
    }

    /**
     * @return The table of chapters.
     */
    public JTable getChapterTable() {
        return chapterTable;
    }

    /**
     * @return The currently selected chapter, or null if none was selected.
     */
    public Category getSelectedChapter() {
        // Compares by identity. A mismatch only prints a message to standard output, and the
        // selected element is still read from the model's rows.
        if (((ListTableModel) chapterTable.getModel()).getRows() != chapters) {
            System.out.println("ChapterEditorJPanel: chapters is different from the chapter table model");
        }
        int index = chapterTable.getSelectedRow();
        return (index != -1 ?
                (Category) ((ListTableModel) chapterTable.getModel()).getRows().elementAt(
                index) :
                    null);
    }

    /**
     * Return the selected recipes.
     */
    public norrirex.shoppinglist.Recipe[] getSelectedRecipes() {
        // Returns null when no chapter is loaded, and an empty array when a chapter is loaded but
        // nothing is selected.
        Category recipes = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (recipes != null) {
            int[] indices = recipeTable.getSelectedRows();
            norrirex.shoppinglist.Recipe[] selected =
                    new norrirex.shoppinglist.Recipe[indices.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] =
                        (norrirex.shoppinglist.Recipe) recipes.elementAt(
                        indices[i]);
            }

            return selected;
        } else {
            return null;
        }
    }

    /**
     * Add a change listener.
     */
    public void addListener(MenuActionHandler l) {
        listeners.add(l);
    }

    /**
     * Alert listeners after the lists were changed.
     */
    public void fireListenersBeforeChange() {
        // Despite the method name, this calls onDelete. It runs after every content change:
        // insert, delete, move, import and the cleanup after a drag.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onDelete();
            }
        }
    }

    /**
     * Alert listeners after the chapter selection has changed.
     */
    public void fireListenersAfterChange() {
        // Called from the chapter selection listener after loadRecipes. Each handler receives
        // onCreate.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onCreate();
            }
        }
    }

    /**
     * Alert listeners after the recipe selection has changed.
     */
    public void fireRecipeSelectionChanged() {
        // Each handler receives onRename, on recipe selection changes and after each chapter
        // selection change.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onRename();
            }
        }
    }

    /**
     * Alert listeners after a recipe edit.
     */
    public void fireListenersAfterEdit() {
        // Reached through fireRecipeEdited after a recipe is renamed. Each handler receives
        // onExport.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onExport();
            }
        }
    }

    /**
     * Alert listeners after a chapter edit.
     */
    public void fireListenersAfterRemove() {
        // Reached through fireChapterSelectionChanged after a chapter is renamed. Each handler
        // receives onLock.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onLock();
            }
        }
    }

    /**
     * Notify listeners that chapters have changed.
     */
    public void fireChaptersChanged() {
        // Triggered by any chapter table model event. Each handler receives onShowInfo.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onShowInfo();
            }
        }
    }

    /**
     * Notify listeners that recipes have changed.
     */
    public void fireRecipesChanged() {
        // Triggered by any recipe table model event while notifying is true. Each handler receives
        // onEditInfo.
        if (notifying) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                ((MenuActionHandler) e.nextElement()).onEditInfo();
            }
        }
    }

    /**
     * Append new recipes to the current chapter.
     */
    public void insertRecipes(Object[] recipes) {
        stopEditing();
        // When no chapter is loaded, nothing is inserted, but listeners are still told of a change
        // below.
        Category rv = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (rv != null) {
            // Appends to the end of the chapter regardless of the selection, keeping the order of
            // the given array.
            rv.addAll(Arrays.asList(recipes));
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
        }
        // Runs even when rv is null and nothing was added.
        this.fireListenersBeforeChange();
    }

    /**
     * Delete the selected recipes in the recipe list.
     */
    public void deleteRecipes() {
        stopEditing();
        Category rv = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (rv != null) {
            // Collects the selected objects first, so removal does not depend on indices that
            // shift as elements go.
            int[] indices = recipeTable.getSelectedRows();
            Vector deleted = new Vector();
            for (int i = 0; i < indices.length; i++) {
                deleted.add(rv.elementAt(indices[i]));
            }
            // removeAll matches by equals, so any element of the chapter equal to a selected one
            // is removed too, not only the selected rows.
            rv.removeAll(deleted);
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
        }
        this.fireListenersBeforeChange();
    }

    /**
     * Add a new chapter in the list after the current selection.
     */
    public void addChapter() {
        stopEditing();
        int index = chapterTable.getSelectedRow();
        // Inserts the new chapter directly after the selected one. With no selection it is
        // appended at the end.
        if (index != -1) {
            chapters.add(index + 1, new Category(
                    defaultChapterTitle, "", 0));
            ((AbstractTableModel) chapterTable.getModel()).fireTableRowsInserted(
                    index + 1, index + 1);
            // Selecting the new row triggers the chapter selection listeners, so its empty recipe
            // list is loaded and the buttons are updated.
            chapterTable.setRowSelectionInterval(index + 1, index + 1);
            chapterTable.setEditingRow(index + 1);
            chapterTable.scrollRectToVisible(chapterTable.getCellRect(
                    index + 1, 0, true));
        } else {
            // The append case uses chapters.size() - 1 after the add, which is the index of the
            // new last row.
            chapters.add(new Category(defaultChapterTitle,
                    "", 0));
            ((AbstractTableModel) chapterTable.getModel()).fireTableRowsInserted(
                    chapters.size() - 1, chapters.size() - 1);
            chapterTable.setRowSelectionInterval(chapters.size() - 1,
                    chapters.size() - 1);
            chapterTable.setEditingRow(chapters.size() - 1);
            chapterTable.scrollRectToVisible(chapterTable.getCellRect(
                    chapters.size() - 1, 0, true));
        }
    }

    /**
     * Delete the selected chapters. Prompt for confirmation.
     */
    public void removeChapters() {
        stopEditing();
        // Sorting puts the indices in ascending order, which removeIndices needs because it
        // deletes from the end backwards.
        int[] rows = chapterTable.getSelectedRows();
        Arrays.sort(rows);
        // Confirm deletion
        int reply = JOptionPane.CANCEL_OPTION;
        // reply starts as CANCEL_OPTION, so with no selected rows no dialog appears and nothing is
        // removed.
        if (rows.length > 1) {
            JLabel message = new JLabel("<HTML><DIV style=\"width:400px\">"
                    + ShoppingList.getLocalizedString("deleteChaptersConfirmationMss"));
            reply = JOptionPane.showConfirmDialog(this,
                    message, null,
                    JOptionPane.OK_CANCEL_OPTION);
        } else if (rows.length == 1) {
            // The single-row message puts the chapter's displayed title between two localized
            // fragments.
            JLabel message = new JLabel("<HTML><DIV style=\"width:400px\">"
                    + ShoppingList.getLocalizedString("deleteChapterConfirmationMss1")
                    + ((String) chapterTable.getModel().getValueAt(rows[0], 0))
                    + ShoppingList.getLocalizedString("deleteChapterConfirmationMss2"));
            reply = JOptionPane.showConfirmDialog(this,
                    message, null,
                    JOptionPane.OK_CANCEL_OPTION);
        }
        // OK_OPTION shares its value with YES_OPTION, so pressing OK in the OK/Cancel dialog
        // passes this test. Closing the dialog does not.
        if (reply == JOptionPane.YES_OPTION) {
            removeIndices(rows, chapters);
            chapterTable.clearSelection();
            ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        }
    }

    /**
     * Edit the selected chapter. This will not delete any recipes from the
     * chapter.
     */
    public void editChapter() {
        stopEditing();
        int chapterNumber = chapterTable.getSelectedRow();
        if (chapterNumber != -1) {
            // The chapter object is renamed in place, so the same Category in chapters changes.
            Category chapter = (Category) ((ListTableModel) chapterTable.getModel()).getRows().elementAt(
                    chapterNumber);
            // promptTitle returns null on cancel, and that case leaves the name unchanged.
            String name = promptTitle(chapter.getName());
            if (name != null) {
                chapter.setName(name);
                this.fireChapterSelectionChanged();
                repaint();
            }
        }
    }

    /**
     * Add a new section entry in the list after the current selection.
     */
    public void addRecipe() {
        // New entries are created as ReadOnlyRecipe with the localized section title. The renderer
        // shows them in bold.
        insertRecipe(defaultSectionTitle);

    }

    /**
     * Insert a new section entry in the list after the current selection.
     */
    public void insertRecipe(String title) {
        stopEditing();
        // Does nothing when no chapter is loaded into the recipe table.
        Category rv = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (rv != null) {
            int index = recipeTable.getSelectedRow();
            if (index != -1) {
                // Inserts after the selected row. For example, with rows [a, b, c] and b selected
                // at index 1, the new entry goes to index 2, giving [a, b, new, c].
                rv.add(index + 1, new ReadOnlyRecipe(title));
                ((AbstractTableModel) recipeTable.getModel()).fireTableRowsInserted(
                        index + 1, index + 1);
                // The new row is selected, marked for editing and scrolled into view so it can be
                // renamed right away.
                recipeTable.setRowSelectionInterval(index + 1, index + 1);
                recipeTable.setEditingRow(index + 1);
                recipeTable.scrollRectToVisible(recipeTable.getCellRect(
                        index + 1, 0, true));
            } else {
                // With no selection the entry is appended, and rv.size() - 1 is its index after
                // the add.
                rv.add(new ReadOnlyRecipe(title));
                ((AbstractTableModel) recipeTable.getModel()).fireTableRowsInserted(
                        rv.size() - 1, rv.size() - 1);
                recipeTable.setRowSelectionInterval(rv.size() - 1,
                        rv.size() - 1);
                recipeTable.setEditingRow(rv.size() - 1);
                recipeTable.scrollRectToVisible(recipeTable.getCellRect(
                        rv.size() - 1, 0, true));
            }
        }
    }

    /**
     * Delete the selected recipes in the current chapter.
     */
    public void removeRecipes() {
        stopEditing();
        Category rv = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (rv != null) {
            // Sorted ascending for removeIndices, which removes from the highest index down.
            int[] rows = recipeTable.getSelectedRows();
            Arrays.sort(rows);
            // Unlike removeChapters, no confirmation is asked before removing recipes.
            removeIndices(rows, rv);
            recipeTable.clearSelection();
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        }
    }

    /**
     * Edit the title of the selected recipe.
     */
    public void editRecipe() {
        stopEditing();
        Category rv = (Category) ((ListTableModel) recipeTable.getModel()).getRows();
        if (rv != null) {
            int recipeNumber = recipeTable.getSelectedRow();
            if (recipeNumber != -1) {
                // Like chapter renaming, this changes the Recipe object in place and notifies
                // through fireRecipeEdited (onExport).
                Recipe r = (Recipe) rv.elementAt(recipeNumber);
                String name = promptTitle(r.getName());
                if (name != null) {
                    r.setName(name);
                    this.fireRecipeEdited();
                    repaint();
                }
            }
        }
    }

    /** Bring up the selected recipes print preview window.
     */
    public void viewRecipes() {
        stopEditing();
        int[] rows = recipeTable.getSelectedRows();
        // Opens one preview per selected row that is not a ReadOnlyRecipe. Section rows are
        // skipped.
        for (int i = 0; i < rows.length; ++i) {
            Recipe recipe = (Recipe)
            ((ListTableModel) recipeTable.getModel()).getCell(rows[i], 0);
            if (!(recipe instanceof ReadOnlyRecipe)) {
                RecipeExporter.openRecipePrintPreview(recipe);
            }
        }
    }

    /** Bring up a print dialog for the selected recipes.
     */
    public void printRecipes() {
        stopEditing();
        int[] rows = recipeTable.getSelectedRows();
        // Only rows that are not ReadOnlyRecipe are collected. The print call below still runs
        // when the collection is empty.
        Vector recipes = new Vector();
        for (int i = 0; i < rows.length; ++i) {
            Recipe recipe = (Recipe)
            ((ListTableModel) recipeTable.getModel()).getCell(rows[i], 0);
            if (!(recipe instanceof ReadOnlyRecipe)) {
                recipes.add(recipe);
            }
        }
        // toArray with a zero-length Recipe array produces a Recipe[] of the right size.
        RecipeExporter.printRecipes((Recipe[])
        recipes.toArray(new Recipe[0]), false);
    }

    /**
     * Prompt user for a new title.
     */
    public String promptTitle(String oldTitle) {
        GridBagPanel contentPane = new GridBagPanel();
        contentPane.addComponent(
                new JLabel(ShoppingList.getLocalizedString("recipeTitlePrompt")),
                0, 0, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
        // The field starts with the old title, and selectAll below selects it so typing replaces
        // it entirely.
        JTextField titleField = new LimitedTextField2(oldTitle, 200);
        contentPane.addComponent(titleField, 1, 0, 1, 1, 5, 0, 1, 1,
                GridBagConstraints.NONE);
        titleField.selectAll();
        int rv = JOptionPane.showConfirmDialog(this, contentPane, null,
                JOptionPane.OK_CANCEL_OPTION);
        // Returns the field text only for OK. Cancel or closing the dialog returns null, and
        // callers treat null as no change. An empty string is returned as is.
        return rv == JOptionPane.OK_OPTION ? titleField.getText() : null;
    }

    /**
     * Remove the specified indices from the current vector.
     */
    public void removeIndices(int[] indices, Vector list) {
        // Indices must be sorted ascending. Removing from the end first keeps the lower indices
        // valid: for [A, B, C, D] with indices [1, 3], D is removed first, then B, leaving [A, C].
        for (int i = indices.length - 1; i >= 0; i--) {
            list.remove(indices[i]);
        }
    }

    /**
     * Stop any editing in the tables.
     */
    public void stopEditing() {
        // Each table's stopEditing runs before any list is changed. The panel then moves focus up
        // to its focus cycle root.
        chapterTable.stopEditing();
        recipeTable.stopEditing();
        this.transferFocusUpCycle();
    }

    /**
     * Return the transfer handler for the tables.
     */
    public TransferHandler getListTransferHandler() {
        return transferHandler;
    }

    /**
     * Reorder the items in the specified list.
     *
     * @param list The list containing the items to move.
     * @param src The original location of the items.
     * @param dest The destination after the move.
     * @param items The items to move.
     * @return True if the move was successful.
     */
    public boolean moveItems(Vector list, int[] src, int dest,
            Object[] items) {
        // src must be sorted ascending and match items one for one. The three steps keep every
        // index valid: items after dest are removed first, so dest still points at the same
        // element; the insertion at dest + 1 leaves items before dest where they were. For [A, B,
        // C, D, E] with src [1], dest 3 and item B, nothing is removed first, the insert gives [A,
        // B, C, D, B, E], and removing index 1 gives [A, C, D, B, E].
        if (src.length != items.length) {
            return false;
        }
        // First remove the src items if they appear after the destination
        for (int i = src.length - 1; i >= 0; i--) {
            // With src [3] and dest 0 in [A, B, C, D, E], D is removed here, giving [A, B, C, E],
            // and the insert at index 1 then gives [A, D, B, C, E].
            if (src[i] > dest) {
                list.remove(src[i]);
            }
        }

        // Add the items at the destination location
        list.addAll(dest + 1, Arrays.asList(items));

        // Now remove the source items appearing before the destination
        for (int i = src.length - 1; i >= 0; i--) {
            if (src[i] <= dest) {
                list.remove(src[i]);
            }
        }
        // Uses element equality (Vector.equals) to decide which table to refresh. Either way
        // listeners receive onDelete.
        if (list.equals(chapters)) {
            ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        } else {
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        }

        return true;
    }

    /** Add a drop filter for this target so that data must come from one of
     * filters' sources.
     */
    public void addFilter(norrirex.shoppinglist.DragTransferHandler filter) {
        // The null check only matters if dropFilters has been set to null, which would mean any
        // source is accepted.
        if (dropFilters != null) {
            dropFilters.add(filter);
        }
    }

    /**
     * Add an array of objects to either the recipe list or chapter list
     * depending on which component it is dropped onto.
     *
     * @param c The component that accepted the transfer.
     * @param obj The array to import could be either recipes or chapters.
     * @return True if the section list was changed.
     */
    public boolean importData(JComponent c, Object[] obj) {
        stopEditing();
        // The recipe table and its scroll pane take Recipe[] drops. The chapter table and its pane
        // take Category[] drops, or Recipe[] drops that are appended to the selected chapter.
        if ((c == recipeTable) || (c == recipeScroll)) {
            // Import recipe data
            if (obj instanceof norrirex.shoppinglist.Recipe[]) {
                Category rv =
                        (Category) ((ListTableModel) recipeTable.getModel()).getRows();
                if (rv != null) {
                    // Items go after the selected row. With no selection index becomes size - 1,
                    // so index + 1 appends at the end.
                    int index = recipeTable.getSelectedRow();
                    if (index == -1) {
                        index = rv.size() - 1;
                    }
                    // A drag from this panel's own handler, taken from the same Category, is a
                    // reorder. moveItems both removes the originals and inserts the copies, so the
                    // drag state is cleared and cleanup has nothing left to delete.
                    if ((transferHandler == TransferManager.getSource()) &&
                            (rv == dragSource)) {
                        // Moving items in the recipe list
                        if (!moveItems(rv, dragIndices, index, obj)) {
                            clearDragState();
                            return false;
                        }
                        clearDragState();
                        recipeTable.clearSelection();
                        return true;
                    } else if (dropFilters == null ||
                            dropFilters.contains(TransferManager.getSource())) {
                        // Add the items from the source list
                        rv.addAll(index + 1, Arrays.asList(obj));
                        // Items from another accepted source are inserted as given. The drag state
                        // is cleared because nothing in this panel needs deleting afterwards.
                        clearDragState();
                        recipeTable.clearSelection();
                        ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
                        this.fireListenersBeforeChange();
                        return true;
                    }
                }
            }
        } else if ((c == chapterTable) || (c == chapterScroll)) {
            // Import a chapter
            if (obj instanceof norrirex.shoppinglist.Category[]) {
                int index = chapterTable.getSelectedRow();
                if (index == -1) {
                    index = chapters.size() - 1;
                }
                // A chapter reorder is detected with equals rather than identity, and is handled
                // like the recipe reorder above.
                if ((transferHandler == TransferManager.getSource()) &&
                        (chapters.equals(dragSource))) {
                    // Moving items in the chapter list
                    if (!moveItems(chapters, dragIndices, index, obj)) {
                        clearDragState();
                        return false;
                    }
                    clearDragState();
                    chapterTable.clearSelection();
                    return true;
                } else if (dropFilters == null ||
                        dropFilters.contains(TransferManager.getSource())) {
                    // Add the items from the source list
                    chapters.addAll(index + 1, Arrays.asList(obj));
                    chapterTable.clearSelection();
                    clearDragState();
                    ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
                    this.fireListenersBeforeChange();
                    return true;
                }
            } else if (obj instanceof norrirex.shoppinglist.Recipe[]) {
                // Recipes dropped on the chapter table need a selected chapter as their target.
                // Otherwise the drop is refused.
                int index = chapterTable.getSelectedRow();
                if (index == -1) {
                    clearDragState();
                    return false;
                }
                Category rv = (Category) chapters.elementAt(index);
                // Dropping a chapter's own recipes back onto it is refused.
                if ((transferHandler == TransferManager.getSource()) &&
                        (rv == dragSource)) {
                    // Dropping recipes on the same chapter not supported
                    clearDragState();
                    return false;
                } else if (transferHandler == TransferManager.getSource() ||
                        dropFilters == null ||
                        dropFilters.contains(TransferManager.getSource())) {
                    // Append the items to the end of the chapter
                    rv.addAll(Arrays.asList(obj));
                    ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
                    this.fireListenersBeforeChange();
                    // When the recipes came from this panel (another chapter), dragSource and
                    // dragIndices are kept so that cleanup can delete the originals from their old
                    // chapter, which makes the drop a move.
                    if (transferHandler != TransferManager.getSource()) {
                        clearDragState();
                    }
                    return true;
                }
            }
        }
        // Reached when the component or data type does not match, or when the source is not
        // accepted. The drop is refused and any pending drag is forgotten.
        clearDragState();
        return false;
    }

    /**
     * Return the transferable objects.
     */
    public Object[] createTransferable(JComponent c) {
        stopEditing();
        if ((c == recipeTable) || (c == recipeScroll)) {
            // Get recipe data
            Category rv =
                    (Category) ((ListTableModel) recipeTable.getModel()).getRows();
            if (rv != null) {
                // Rows recorded by the table during the drag are preferred. If there are none, the
                // current selection is used.
                int[] indices = recipeTable.getDraggedRows();
                if (indices == null) {
                    indices = recipeTable.getSelectedRows();
                }
                // Sorted ascending because moveItems and cleanupDrag both remove from the highest
                // index down.
                Arrays.sort(indices);
                Recipe[] obj =
                        new Recipe[indices.length];
                for (int i = 0; i < indices.length; i++) {
                    obj[i] = (Recipe) rv.elementAt(
                            indices[i]);
                }
                // Remembered so that importData can spot a reorder within the same list, and
                // cleanupDrag can delete the originals after a move.
                dragSource = rv;
                dragIndices = indices;
                // The typed array is wrapped as the single element of the returned Object array.
                return new Object[]{obj};
            }
        } else if ((c == chapterTable) || (c == chapterScroll)) {
            // Get chapter data
            int[] indices = chapterTable.getDraggedRows();
            if (indices == null) {
                indices = chapterTable.getSelectedRows();
            }
            Arrays.sort(indices);
            Category[] obj = new Category[indices.length];
            for (int i = 0; i < indices.length; i++) {
                obj[i] = (Category) chapters.elementAt(
                        indices[i]);
            }
            dragSource = chapters;
            dragIndices = indices;
            return new Object[]{obj};
        } else {
            return null;
        }
        // Reached only when the recipe table has no chapter loaded. An empty Recipe array is
        // offered and no drag state is kept.
        clearDragState();
        return new Object[]{new norrirex.shoppinglist.Recipe[0]};
    }

    /**
     * Cleanup after a drag and drop move. This method deletes the items that
     * were dragged.
     */
    protected void cleanupDrag() {
        // Removes from the highest index down, relying on the ascending sort done in
        // createTransferable.
        if (dragSource != null) {
            // Delete the source items after a move
            for (int i = dragIndices.length - 1; i >= 0; i--) {
                dragSource.remove(dragIndices[i]);
            }
        }
        clearDragState();
    }

    /**
     * Clear the data for the dragged items since the drag was aborted 
     * without actually changing the list.
     */
    public void clearDragState() {
        dragSource = null;
        dragIndices = null;
    }

    /** Cleanup after exporting data.
     */
    public void cleanup() {
        stopEditing();
        // Decides which table to refresh before cleanupDrag clears dragSource. dragSource must be
        // non-null here.
        boolean isChapter = dragSource.equals(chapters);
        cleanupDrag();
        if (isChapter) {
            chapterTable.clearSelection();
            ((AbstractTableModel) chapterTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        } else {
            recipeTable.clearSelection();
            ((AbstractTableModel) recipeTable.getModel()).fireTableDataChanged();
            this.fireListenersBeforeChange();
        }
    }

    /**
     * Return the data flavors offered by the component.
     */
    public DataFlavor[] getImportFlavors(JComponent c) {
        if ((c == recipeTable) || (c == recipeScroll)) {
            return new DataFlavor[]{norrirex.shoppinglist.ShoppingList.recipeFlavor};
        } else if ((c == chapterTable) || (c == chapterScroll)) {
            return new DataFlavor[]{norrirex.shoppinglist.ShoppingList.menuListFlavor};
        }
        return new DataFlavor[0];
    }

    /**
     * Return the data flavors accepted by the component from the current
     * transfer source.
     */
    public DataFlavor[] getExportFlavors(JComponent c) {
        // Export flavors are offered only when the current transfer source is this panel's
        // handler, the filter list is null, or the filter list contains the source.
        boolean flag = (TransferManager.getSource() == transferHandler ||
                dropFilters == null ||
                dropFilters.contains(TransferManager.getSource()));
        if (flag) {
            if ((c == recipeTable) || (c == recipeScroll)) {
                return new DataFlavor[]{
                            norrirex.shoppinglist.ShoppingList.recipeFlavor};
            } else if ((c == chapterTable) || (c == chapterScroll)) {
                // The chapter side also lists recipeFlavor, which matches importData's branch that
                // appends dropped recipes to the selected chapter.
                return new DataFlavor[]{norrirex.shoppinglist.ShoppingList.menuListFlavor,
                            norrirex.shoppinglist.ShoppingList.recipeFlavor};
            }
        }
        return new DataFlavor[0];
    }

    /**
     * No flavors are offered per index.
     */
    public DataFlavor[] getFlavorsAt(JComponent c, int index) {
        return new DataFlavor[0];
    }

    /**
     * No data is offered per index.
     */
    public Object[] getDataAt(JComponent c, int index) {
        return new Object[0];
    }

    /**
     * Notify listeners that a chapter was edited.
     */
    protected void fireChapterSelectionChanged() {
        this.fireListenersAfterRemove();
    }

    /**
     * Fire a recipe edited event.
     */
    protected void fireRecipeEdited() {
        this.fireListenersAfterEdit();
    }

    public class RecipeTableModel extends AbstractTableModel implements javax.swing.event.ListSelectionListener {

        /**
         * Cached result of getChapter. It is cleared on each selection event so the next read
         * picks up the newly selected chapter.
         */
        Category cachedChapter = null;

        public void valueChanged(javax.swing.event.ListSelectionEvent e) {
            // The model only registers here as a listener; it must be added to the chapter
            // selection model to receive these events.
            cachedChapter = null;
            this.fireTableDataChanged();
        }

        public Category getChapter() {
            // Stays null and is looked up again on the next call while no chapter is selected.
            if (cachedChapter == null) {
                int index = chapterTable.getSelectedRow();
                if (index != -1) {
                    Category recipes =
                            (Category) chapters.elementAt(index);
                    cachedChapter = recipes;
                }
            }
            return cachedChapter;
        }

        public String getColumnName(int col) {
            return norrirex.shoppinglist.ShoppingList.getLocalizedString("recipesTitle");
        }

        public int getRowCount() {
            Category recipes = getChapter();
            if (recipes != null) {
                return recipes.size();
            } else {
                return 0;
            }
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int col) {
            if (col == 0) {
                // getChapter must not be null here. That holds whenever rows are requested,
                // because getRowCount returns 0 without a chapter.
                return getChapter().elementAt(row).toString();
            } else {
                return null;
            }
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public Class getColumnClass(int columnIndex) {
            // Reports String for the single column so that a renderer registered for String
            // handles it.
            return (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")));
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, which callers need not declare or catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
