/*
 * Shows one recipe as a scrollable form: title, categories, a persons field and a portion-yield
 * field that rescale the recipe, and an editable tree of its ingredients. The form is built lazily
 * by initComponents when refresh finds the viewport empty, and clearView empties it so that a
 * resize rebuilds everything at the new width. setRecipe only stores the recipe. refresh copies
 * its values into the widgets, and recalculate reads the two fields back into the recipe before
 * refreshing. Row-to-row moves reported by the editor's row and text area arrive through
 * onIndexSelected and onIndexDeselected, which close the current edit and reopen the editor one
 * row up or down.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RecipeDetailPane extends JScrollPane implements IndexListener
{
	/**
	 * portionSize is what recalculate writes back into the persons field, so when parsing fails
	 * the field shows the last good number again.
	 */
	private double portionSize, portionYield;
	private Recipe recipe;

	private JLabel titleLabel, nbPersonsLabel, categoryLabel;
	private JLabel portionSizeLabel, totalLabel;
	private JTextField nbPersonsField, portionYieldField;
	private JButton calculateButton, resetButton;
	private JTree ingredientTree;
   private ScrollableWrapper gridPanel;

	public RecipeDetailPane()
	{
		super();
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		addComponentListener(
			new ComponentAdapter()
			{
				// The renderer and editor get a fixed width from viewWidth when they are built, so
				// a resize must rebuild them; clearView empties the viewport, which makes refresh
				// call initComponents again.
				public void componentResized(ComponentEvent evt)
				{
					if (recipe != null)
					{
						clearView();
						refresh();
					}
				}
			});
	}


	/**
	 * Viewport width taken at build time; ingredient rows and text areas are sized from it minus
	 * twice the tree indent.
	 */
	private int viewWidth = 0;

	/**
	 * Kept across rebuilds so that the old renderer can be disposed and the old editor's text
	 * cleared before new ones replace them.
	 */
	private	TreeNodeRenderer ingredientRenderer = null;
	private	RecipeTreeCellEditor ingredientEditor = null;

	/**
	 * Builds every widget and places them in a seven-column grid; widths come from the current
	 * viewport, so it should run once the pane has its real size.
	 */
	private void initComponents()
	{
		viewWidth = (int)(getViewport().getExtentSize().getWidth());

		titleLabel = new JLabel("<HTML><H2> </H2><HTML>", JLabel.CENTER);
		categoryLabel = new JLabel("");

		nbPersonsLabel = new JLabel(	ShoppingList.getString("nbPersonsPrompt"), JLabel.RIGHT);
		nbPersonsField = new LimitedTextField2(ShoppingList.getProperty("defaultNbPersons"), 60);
      nbPersonsField.setInputVerifier(new NumberVerifier(true));
		portionSizeLabel = new JLabel(ShoppingList.getString("portionSizePrompt"), JLabel.RIGHT);
		portionYieldField = new LimitedTextField2("0", 60);
		portionYieldField.setToolTipText(ShoppingList.getString("portionYieldRecipeEditorTip"));
      portionYieldField.setInputVerifier(new NumberVerifier(true));
		totalLabel = new FixedWidthLabel("", 70);
		calculateButton = new JButton(ShoppingList.getString("calculateButton"));
		calculateButton.addActionListener
		(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) { recalculate(); }
			}
		);
		resetButton = new JButton(ShoppingList.getString("resetButton"));
		resetButton.addActionListener
		(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Reset restores the recipe's own servings and base amount, then clicks
					// Calculate so the recipe is rescaled and the view refreshed by the same path
					// as a manual calculation.
					nbPersonsField.setText(String.valueOf(recipe.getServings()));
					portionYieldField.setText(String.valueOf(recipe.getBaseAmount()));
					calculateButton.doClick();
				}
			}
		);

      // Enter in either field clicks Calculate, so typing a number and pressing Enter goes through
      // recalculate exactly like the button.
      KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      nbPersonsField.getInputMap().put(enterKey, "calculate");
      nbPersonsField.getActionMap().put("calculate",
			new AbstractAction() {
				public void actionPerformed(ActionEvent evt) { calculateButton.doClick(); }
			}
		);
      portionYieldField.getInputMap().put(enterKey, "calculate");
      portionYieldField.getActionMap().put("calculate",
			new AbstractAction() {
				public void actionPerformed(ActionEvent evt) { calculateButton.doClick(); }
			}
		);

		ingredientTree = new JTree();
		// une feuille = un clic gauche
		ingredientTree.setToggleClickCount(0);
		// Disable any indentation.
		((BasicTreeUI)ingredientTree.getUI()).setLeftChildIndent(0);
		// Disable toggle icons.
		((BasicTreeUI)ingredientTree.getUI()).setCollapsedIcon(null);
		((BasicTreeUI)ingredientTree.getUI()).setExpandedIcon(null);
		// Do not use fixed rowHeight.
		ingredientTree.setRowHeight(0);
		// Editable so that a row opens the RecipeTreeCellEditor below rather than only being
		// selected.
		ingredientTree.setEditable(true);
		// No background.
		ingredientTree.setOpaque(false);
		// Hide the root.
		ingredientTree.setRootVisible(false);
		ingredientTree.setShowsRootHandles(false);


		// With the left indent set to zero above, this is just the right indent; for example a
		// viewport 500 wide and a right indent of 10 give rows 480 wide.
		int indent = ((BasicTreeUI)ingredientTree.getUI()).getRightChildIndent()
			+ ((BasicTreeUI)ingredientTree.getUI()).getLeftChildIndent();


		// Release the renderer from a previous build before replacing it.
		if (ingredientRenderer != null) ingredientRenderer.dispose();
		ingredientRenderer = new TreeNodeRenderer(
			new IngredientRow3("", 0.0, "", "", true, viewWidth - 2*indent),
			new AutoSizeTextArea("", viewWidth - 2*indent, false));

		// A separate row instance serves as the editor component, so edits do not disturb the one
		// the renderer paints with.
		IngredientRow3 ingredientRow = new IngredientRow3("", 0.0, "", "", true, viewWidth - 2*indent);
		ingredientRow.addListener(
			new EditListener() {
				// Row index of the node holding the given item, or -1.
				private int rowIndexOf(ShoppingListItem item) {
					// Linear scan of the visible rows, matching the user object by identity;
					// returns -1 if the item's row is not currently visible.
					for (int j = 0; j < ingredientTree.getRowCount(); j++) {
						TreePath aPath = ingredientTree.getPathForRow(j);
						if (((DefaultMutableTreeNode)	aPath.getLastPathComponent()).getUserObject() == item) {
							return j;
						}
					}
					return -1;
				}

				public void onCheckChanged(ShoppingListItem item, boolean checked) {
					// Only items with a custom match have child rows, so the others are ignored.
					if (item.hasCustomMatch()) {
						int i = rowIndexOf(item);
						if (i != -1) {
							if (checked) {
								// After expanding, each match item is passed back through this
								// method with its own shown-in-plan flag, so nested matches open
								// or close according to their own state; their rows are now
								// visible, so rowIndexOf can find them.
								ingredientTree.expandRow(i);
								Enumeration e = ((IngredientItem)item.getIngredient()).getMatch().getItems().elements();
								while (e.hasMoreElements()) {
									Object obj = e.nextElement();
									if (obj instanceof ShoppingListItem) {
										onCheckChanged(
											(ShoppingListItem)obj,
											((ShoppingListItem)obj).isShowInPlan());
									}
								}
							} else {
								ingredientTree.collapseRow(i);
							}
						}
					}
				}
				// A new amount can change which match fits, so the match is recomputed for the new
				// value and the item's unit, and the tree repainted to show it.
				public void onValueChanged(ShoppingListItem item, double newValue) {
					if (item.hasCustomMatch()) {
						((IngredientItem)item.getIngredient()).findMatch(newValue, item.getUnit());
						ingredientTree.repaint();
					}
				}
			});

		// This pane is the IndexListener for both the row's tab order and the text area's binder,
		// which is how the onIndex callbacks get called.
		ingredientRow.getTabOrder().addListener(this);

		AutoSizeTextArea ingredientText = new AutoSizeTextArea("", viewWidth - 2*indent, false);
		ingredientText.getBinder().addListener(this);

		// Clear the previous editor's text before it is replaced.
		if (ingredientEditor != null) ingredientEditor.clearText();
		ingredientEditor = new RecipeTreeCellEditor(ingredientRow, ingredientText);

		ingredientTree.setCellRenderer(ingredientRenderer);
		ingredientTree.setCellEditor(ingredientEditor);

		gridPanel = new ScrollableWrapper(this, ingredientTree, true);
	
		// The pane's transfer handler is shared with these children so that a transfer started or
		// dropped on any of them goes to the same handler.
		TransferHandler h = getTransferHandler();
		if (h != null)
		{
			gridPanel.setTransferHandler(h);
			titleLabel.setTransferHandler(h);
			categoryLabel.setTransferHandler(h);
			nbPersonsLabel.setTransferHandler(h);
			portionSizeLabel.setTransferHandler(h);
			totalLabel.setTransferHandler(h);
			ingredientTree.setTransferHandler(h);
		}

		// Grid rows: title across all seven columns, then category label and value, then persons,
		// yield, total and the two buttons, then the tree, which alone takes the extra space and
		// sits at the top.
		int row = 0;
		gridPanel.addComponent(titleLabel, 0, row++, 7, 1, 4, 4, 0.0, 0.0, GridBagConstraints.BOTH);
		gridPanel.addComponent(new JLabel(ShoppingList.getString("recipeCategoryPrompt"), JLabel.RIGHT), 0, row, 1, 1, 4, 4, 1.0, 0.0, GridBagConstraints.BOTH);
		gridPanel.addComponent(categoryLabel, 1, row++, 6, 1, 4, 4, 0.0, 0.0, GridBagConstraints.BOTH);
		gridPanel.addComponent(nbPersonsLabel, 0, row, 1, 1, 4, 4, 1.0, 0.0, GridBagConstraints.BOTH);
		gridPanel.addComponent(nbPersonsField, 1, row, 1, 1, 4, 4, 0.0, 0.0, GridBagConstraints.NONE);
		gridPanel.addComponent(portionSizeLabel, 2, row, 1, 1, 4, 4, 1.0, 0.0, GridBagConstraints.BOTH);
		gridPanel.addComponent(portionYieldField, 3, row, 1, 1, 4, 4, 0.0, 0.0, GridBagConstraints.NONE);
		gridPanel.addComponent(totalLabel, 4, row, 1, 1, 4, 4, 0.0, 0.0, GridBagConstraints.NONE);
		gridPanel.addComponent(calculateButton, 5, row, 1, 1, 4, 4, 0.0, 0.0, GridBagConstraints.NONE);
		gridPanel.addComponent(resetButton, 6, row++, 1, 1, 4, 4, 0.0, 0.0, GridBagConstraints.NONE);
		gridPanel.addComponentAnchored(ingredientTree, 0, row++, 7, 1, 4, 4, 1.0, 1.0, GridBagConstraints.NONE, GridBagConstraints.NORTH);

		setViewportView(gridPanel);
	}
	//------------------------------------------------------------------------
	public void onIndexSelected(int c)
	{
		// Called when editing should leave the current row upward. Nothing happens if no row is
		// being edited or it is row 0. Otherwise the edit is closed and the row above is selected,
		// scrolled into view and edited, and c is passed on so the caret keeps its column.
		TreePath current = ingredientTree.getEditingPath();
		if (current != null) {
			int i = ingredientTree.getRowForPath(current);
			if (i > 0) {
				// Stop the editing session.
				stopEditing();

				// Switch to the upper node.
				ingredientTree.setSelectionRow(i - 1);
				ingredientTree.scrollRowToVisible(i - 1);
				ingredientTree.startEditingAtPath(ingredientTree.getPathForRow(i - 1));
				
				// Force the correct cursor position.
				ingredientEditor.setIndent(c);
			}
		}
	}
	//------------------------------------------------------------------------
	public void onIndexDeselected(int c)
	{
		TreePath current = ingredientTree.getEditingPath();
		// Same as onIndexSelected but moving down; the bound check skips the last row, which has
		// nothing below it.
		if (
			current	!= null
			&& ingredientTree.getRowForPath(current) < (ingredientTree.getRowCount() - 1))
		{
	
			// Find the row.
			int i = ingredientTree.getRowForPath(current);
			// Stop the editing session.
			stopEditing();

			// Switch to the lower node.
			ingredientTree.setSelectionRow(i + 1);
			ingredientTree.scrollRowToVisible(i + 1);
			ingredientTree.startEditingAtPath(ingredientTree.getPathForRow(i + 1));
			
			// Force the correct cursor position.
			ingredientEditor.setIndent(c);
		}
	}
	//------------------------------------------------------------------------
	public void setRecipe(Recipe recipe)
	{
		// Only stores the recipe; nothing is shown until refresh runs.
		this.recipe = recipe;
	}
	//------------------------------------------------------------------------
	protected void stopEditing(){
		// No-op before the tree exists or while nothing is edited. Otherwise focus is moved out of
		// the tree before the edit is cancelled.
		if ((ingredientTree != null)
			&& ingredientTree.isEditing()) {
			// Move the focus off the editor; Java 1.3 needs a different call.
			if (System.getProperty("java.specification.version").equals("1.3")) {
				ingredientTree.getParent().requestFocus();
			} else {
				ingredientTree.transferFocusUpCycle();
			}
			ingredientTree.cancelEditing();
		}
	}
	//------------------------------------------------------------------------
	protected void refresh()
	{
		// Builds the form on first use or after clearView, ends any edit, then copies the recipe
		// into it; with no recipe the widgets keep their contents.
		if (getViewport().getView() == null) initComponents();
		stopEditing();
		if (recipe != null) {
			titleLabel.setText(
				"<HTML><H2>" + recipe.getName() + "</H2></HTML>");
			categoryLabel.setText(recipe.getCategories());
	
			// Zero servings marks a recipe measured by yield only: the persons field is fixed at 0
			// and disabled, and the label switches to the yield prompt.
			if (recipe.getServings() == 0) {
				nbPersonsField.setText("0");
				nbPersonsField.setEnabled(false);
				portionSize = 0;
				portionSizeLabel.setText(ShoppingList.getString("yieldPrompt"));
			} else {
				portionSize = recipe.getPortions();
				nbPersonsField.setText(portionFormat.format(portionSize));
				nbPersonsField.setEnabled(true);
				portionSizeLabel.setText(ShoppingList.getString("portionSizePrompt"));		
			}
	
			portionYield = recipe.getScaleFactor();
			portionYieldField.setText(yieldFormat.format(portionYield));
			totalLabel.setText(recipe.getServingsLabel());
	
			// Set up the ingredients.
			ingredientTree.setModel(
				new DefaultTreeModel(new NestedTreeNode(recipe.getItems())));
			// Expand the nodes whose item is marked as shown in the plan.
			for (int i = 0; i < ingredientTree.getRowCount(); i++) {
				// The ingredient rows are created from the recipe's items, and each item's
				// shown-in-plan flag decides whether its row starts open.
				TreePath aNode = ingredientTree.getPathForRow(i);
				Object obj = ((DefaultMutableTreeNode)aNode.getLastPathComponent()).getUserObject();
				if (obj instanceof ShoppingListItem) {
					if (((ShoppingListItem)obj).isShowInPlan()) {
						// Expand the row.
						ingredientTree.expandRow(i);
					} else {
						// Collapse the row.
						ingredientTree.collapseRow(i);
					}
					// Expanding or collapsing shifts the rows that follow, so the index is re-read
					// from the path to stay on the same node; children revealed by an expansion
					// are then visited by later iterations.
					i = ingredientTree.getRowForPath(aNode);
				}
			}
		}
	}
	//------------------------------------------------------------------------
	protected void clearView()
	{
		setViewportView(null);
	}

	/**
	 * English locale with grouping off, so 1500.5 is shown as "1500.5" rather than "1,500.5" and a
	 * dot is always read as the decimal point.
	 */
	protected static NumberFormat portionFormat = NumberFormat.getInstance(Locale.ENGLISH);
	static { portionFormat.setGroupingUsed(false); }
	protected static NumberFormat yieldFormat = NumberFormat.getInstance(Locale.ENGLISH);
	static { yieldFormat.setGroupingUsed(false); }

	//------------------------------------------------------------------------
	public void recalculate()
	{
		// Reads both fields, lets the recipe scale itself and return the new portion size, writes
		// that size back and refreshes. If either field fails to parse, portionSize keeps its old
		// value (portionYield may already be updated) and the persons field is reset to it.
		stopEditing();

		// Recompute the portion size from the entered persons and yield.
		try 
		{
			portionYield = yieldFormat.parse(portionYieldField.getText()).doubleValue();
			portionSize = recipe.setPortionsAndScale(portionFormat.parse(nbPersonsField.getText()).doubleValue(),
            yieldFormat.parse(portionYieldField.getText()).doubleValue());
		} catch (ParseException e) {}

		// make sure the portion size field displays a well formatted number
		nbPersonsField.setText(portionFormat.format(portionSize));

		// refresh reloads the yield from the recipe's scale factor, so the yield field is
		// rewritten in the standard format as well.
		refresh();
	}
	//------------------------------------------------------------------------
	public void commitRecipe()
	{
		// Any open cell edit is ended before the recipe is appended to its category.
		stopEditing();
		recipe.appendToCategory();
	}
	//------------------------------------------------------------------------
}
