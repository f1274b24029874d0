/*
 * Shows a modal dialog listing imported recipes as a tree of selectable rows, with a toolbar to
 * deselect everything, save or cancel, and a combo box holding one category for all rows. The
 * constructor builds the tree and toolbar, sizes and centres the window, then shows it; because
 * the dialog is modal, the constructor returns only after save or cancel has disposed it. After
 * that the caller can read isSaved and call applyCategory. applyCategory removes unselected
 * recipes from the shared items vector and prepends the chosen category to the selected ones.
 * Every action first calls stopEditing so no tree cell editor stays open.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog used to select imported recipes.
 * The category of all selected recipes in the
 * list can be set simultaneously.
 *
 */
public class ImportManagerDialog extends JDialog
{
    /**
     * Supplies the cookbook whose category list fills both the tree's cell renderer and editor and
     * the toolbar combo box.
     */
    CookbookPanel listManager;

    /**
     * Vector passed in by the caller and kept by reference, so the removals in applyCategory
     * change the caller's vector.
     */
    Vector items;
    JToolBar toolBar;
    /**
     * Set only by save (true) or cancel (false); it stays false if the window is closed another
     * way.
     */
    boolean saved = false;
    JComboBox categoryBox;
    JButton clearButton;
    JButton saveButton;
    JButton cancelButton;
    /**
     * One wrapper per recipe, in the order of items at build time; it is never rebuilt after
     * applyCategory removes recipes.
     */
    ItemWrapper[] nodes;
    String defaultCategory;
    JTree tree;

    /**
     * Creates a new ImportManagerDialog with default Category item
     * @param parent owner frame
     * @param listManager panel providing the available categories
     * @param items recipes to manage
     * @param category default Category item to set on all items
     */
    public ImportManagerDialog(JFrame parent, CookbookPanel listManager, Vector items, String category) 
    {
        // The final argument makes the dialog modal, so the show call below blocks until the
        // dialog is disposed.
        super(parent, ShoppingList.getLocalizedString("importManagerTitle"), true);

        //intercept keypresses on the main window pane

        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "cancelImport");

        ((JComponent)getContentPane()).getActionMap().put("cancelImport", new AbstractAction()
            {
                // Bound in WHEN_IN_FOCUSED_WINDOW, so Escape cancels from whichever component has
                // focus, including an open cell editor.
                public void actionPerformed(ActionEvent event)
                {
                    cancel();
                }
            });


        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        this.listManager = listManager;
        this.items = items;
        defaultCategory = category;

        // Must run before the row height is set below, because it creates both the tree and the
        // category box.
        buildTree();

        //use the category box's height as the tree's row height
        addNotify();
        // Overrides the row height of 0 set in buildTree, so every row is as tall as the combo box
        // and in-cell editors fit. The addNotify call above makes the dialog displayable before
        // this size is read.
        tree.setRowHeight(categoryBox.getMinimumSize().height);

        pack();

        Point topLevelCenter = ShoppingList.getScreenCenter();
        // Places the packed dialog's centre on the screen centre, e.g. a 400x300 dialog with the
        // centre at (640,400) goes to (440,250).
        setLocation(topLevelCenter.x-getSize().width/2, topLevelCenter.y-getSize().height/2);
        // Blocks here until save or cancel disposes the dialog.
        show();

        }//constructor


    /**Sets up manager button bar and list panel*/
    public void buildTree()
    {
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout());

        buildToolBar();
        getContentPane().add(toolBar, BorderLayout.NORTH);

        //available categories for the cell renderer and editor
        Vector leafNames = listManager.getCookbook().getCategories();

        nodes = new ItemWrapper[items.size()];
        
        for (int i=0; i<items.size(); i++)
        {
            nodes[i]
                = new ItemWrapper((Recipe) items.get(i), true);
        }

        // Given an array, JTree creates a hidden root whose children are the wrappers;
        // setRootVisible(false) below hides that root so only the recipes show.
        tree = new JTree(nodes);

        tree.setCellRenderer(new ItemTreeRenderer(leafNames));

        tree.setCellEditor(new TreeNodeEditor(leafNames));
        // A row height of 0 lets the renderer size each row; the constructor later replaces it
        // with a fixed height.
        tree.setRowHeight(0);
        tree.setEditable(true);        

        tree.setOpaque(true);
        tree.setBackground(Color.white);
        
        tree.setRootVisible(false);
        
        JScrollPane scrollPane = new JScrollPane(tree);
        // The scroll bar is always shown, so the dialog's packed width does not change when the
        // list grows past the visible area.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        getContentPane().add(scrollPane, BorderLayout.CENTER);

    }


    public void buildToolBar()
    {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);//cannot drag toolbar out of frame

        toolBar.setBackground(ShoppingList.getMenuBarColor());

        clearButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("clear.png"),
            ShoppingList.getLocalizedString("clearAllImportButtonText"), ShoppingList.getLocalizedString("clearAllImportTip"),
            KeyEvent.VK_A);

        //add action listener
        clearButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    clearAll();
                }
            });

        //add button to toolbar
        toolBar.add(clearButton);

        toolBar.addSeparator();

        saveButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quitSave.png"),
            ShoppingList.getLocalizedString("saveImportButtonText"), ShoppingList.getLocalizedString("saveImportTip"),
            KeyEvent.VK_S);

        //add action listener
        saveButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    save();
                }
            });

        //add button to toolbar
        toolBar.add(saveButton);

        cancelButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quitCancel.png"),
            ShoppingList.getLocalizedString("cancelImportButtonText"), ShoppingList.getLocalizedString("cancelImportTip"),
            KeyEvent.VK_ESCAPE);

        //add action listener
        cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    cancel();
                }
            });

        //add button to toolbar
        toolBar.add(cancelButton);

        toolBar.addSeparator();

        // Editable, so the user may type a category not yet in the cookbook; the typed text then
        // becomes the selected item that applyCategory and getSelectedCategory read.
        categoryBox = new FixedWidthComboBox(listManager.getCookbook().getCategories(), 110);
        categoryBox.setMaximumRowCount(20);
        categoryBox.setBackground(ShoppingList.getMenuBarColor());
        categoryBox.setEditable(true);

        // Starts on the category given to the constructor.
        categoryBox.setSelectedItem(defaultCategory);

        GridBagPanel panel = new GridBagPanel();
        panel.setOpaque(false);

        panel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("addCategoryToAllPrompt"),
            JLabel.RIGHT),
            0, 1, 1, 1, 5, 0, 0, 0, 0.0, 0.0, 2);

        JPanel filler = new JPanel();
        filler.setOpaque(false);
        // The filler panels have nonzero weights, so they take up spare toolbar space and the
        // label and combo box keep their preferred sizes.
        panel.addComponent(filler, 1, 0, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);

        panel.addComponent(categoryBox, 1, 1, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);

        filler = new JPanel();
        filler.setOpaque(false);
        panel.addComponent(filler, 1, 2, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);

        filler = new JPanel();
        filler.setOpaque(false);
        panel.addComponent(filler, 2, 0, 1, 3, 0, 0, 1.0, 0.0, GridBagConstraints.BOTH);
        
        toolBar.add(panel);
        
    }
    
    
    /**@return true if the dialog was closed with the save button*/
    public boolean isSaved()
    {
        return saved;
        }
            

        /**Cancels any edit in progress in the tree*/
        protected void stopEditing()
        {

            // Runs only while a cell editor is open; otherwise it does nothing.
            if (tree != null && tree.isEditing())
            {

                // Java 1.3 gets focus moved to the tree's parent, while later versions use
                // transferFocusUpCycle; either way focus leaves the editor before it is cancelled.
                if (System.getProperty("java.specification.version").equals("1.3"))
                {
                    tree.getParent().requestFocus();
                }
                else
                {
                    tree.transferFocusUpCycle();
                }
                
                // Cancelling discards the text in the open editor rather than committing it.
                tree.cancelEditing();
            }


        }

            
    /**Marks the import as saved and exits the dialog*/
    public void save()
    {

        stopEditing();

        saved = true;
        // Disposing ends the modal show call, so the constructor returns to its caller.
        dispose();
    }

    /**Exits the dialog without importing any items*/
    public void cancel()
    {

        stopEditing();

        saved = false;
        dispose();
    }

    /**Deselect all items*/
    public void clearAll()
    {
        stopEditing();

        for (int i=0; i<nodes.length; i++)
        {
            nodes[i].setSelected(false);
            // Repaints the tree so the cleared selections show.
            tree.treeDidChange();
        }            

        }


    /**Removes unselected items and prepends the selected category to all selected items*/
    public void applyCategory()
    {
        stopEditing();

        // Trimmed once here and compared with trimmed entries below, so surrounding spaces never
        // cause a mismatch.
        String category = ((String) categoryBox.getSelectedItem()).trim();

        for (int i=0; i<nodes.length; i++)
        {
            if (!nodes[i].isSelected())
            {
                // Removes the recipe from the caller's vector; the wrapper stays in nodes.
                items.remove(nodes[i].getItem());
            }
            else
            {
                // Uses the row's displayed text as the recipe's current categories.
                String newCategory = nodes[i].getDisplayText();

                // A blank category text is replaced outright, e.g. "" with category "Dessert"
                // becomes "Dessert".
                if (newCategory.trim().equals(""))
                {
                    newCategory = category;
                }
                else
                {
                    //don't insert category twice
                    String[] categories = UiUtil.splitOn(newCategory, '|');
                    boolean contains = false;
                    // The loop stops at the first '|'-separated entry equal to the category once
                    // trimmed, e.g. "Cake | Dessert" contains "Dessert" and is left unchanged.
                    for (int ndx=0; ndx<categories.length && !contains; ndx++)
                    {
                        if (categories[ndx].trim().equals(category))
                        {
                            contains = true;
                        }            
                    }

                    if (!contains)
                    {
                        // Otherwise the category is prepended with no spaces, e.g. "Cake" becomes
                        // "Dessert|Cake".
                        newCategory = category+'|'+newCategory;
                    }
                }

                //inform item of new category
                nodes[i].getItem().setCategories(newCategory);
                                    
            }

        }


    }
    
    /**@return new category*/
    public String getSelectedCategory()
    {
        // Same trimmed value that applyCategory applies.
        return ((String) categoryBox.getSelectedItem()).trim();
    }

}//ImportManagerDialog
