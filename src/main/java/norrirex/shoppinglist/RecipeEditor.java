/*
 * Shows one recipe as a scrollable form: text fields for title, categories, source, servings,
 * portion and times, an image button, an editable tree of the recipe's items and a wrapping
 * instructions area. setRecipe only records the recipe; refresh, which runs when the component is
 * shown, builds or reloads the form, and saveRecipe later copies the field values back into the
 * recipe. Item commands (add, insert, remove, move) change the recipe first and then rebuild the
 * tree from recipe.getItems(), treating tree row numbers as item positions. Registered Refreshable
 * listeners are called after refreshes, removals and every tree selection change, and
 * getSelectionPosition reports where the selection sits.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.DefaultCaret;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Listens to its own tree's selection and, as an IndexListener, to the binders of the cell
 * editor's components, which call onIndexSelected and onIndexDeselected.
 */
public class RecipeEditor extends JScrollPane implements TreeSelectionListener, IndexListener {
	/**
	 * Background of every item field built for the tree renderer and editor.
	 */
	public final static Color backgroundColor = ShoppingList.selectionColor;

	private Recipe recipe;
	/**
	 * Passed unchanged to the CategoryPicker opened by the categories button; set together with
	 * the recipe by setRecipe.
	 */
	private Vector items;
	private BufferedImage image = null;
	/**
	 * Viewport width in pixels, read when the form is built and on each resize; renderer and
	 * editor widths are derived from it.
	 */
	private int width;
	private JLabel titleLabel;
	private JLabel categoryLabel;
	private JLabel nbPersonsLabel;
	private JLabel portionLabel;
	private JLabel prepTimeLabel;
	private JLabel totalTimeLabel;
	private JLabel sourceLabel;
	/**
	 * False until the form shows the current recipe; saveRecipe writes nothing while it is false,
	 * so a recipe set by setRecipe but not yet refreshed is not overwritten with the previous
	 * recipe's field values.
	 */
	private boolean loaded = false;
	private JTextField titleField;
	private JTextField nbPersonsField;
	private JTextField categoryField;
	private JTextField portionField;
	private JTextField prepTimeField;
	private JTextField totalTimeField;
	private JTextField sourceField;
	private JButton editCategoriesButton;
	private JButton editImageButton;
	private WrappingTextArea instructionsArea = null;
	private JTree tree;
	private IngredientHeader ingredientsPanel;
	/**
	 * Refreshable objects called by notifyListeners in the order they were added; adding one twice
	 * makes it run twice.
	 */
	private Vector changeListeners = new Vector();
	private ScrollableWrapper layout;
	private JPopupMenu popupMenu = null;
	private TreeNodeRenderer cellRenderer = null;
	private RecipeTreeCellEditor cellEditor = null;
	/**
	 * Last servings value accepted by the servings field's verifier, written back into the field
	 * when its text fails to parse.
	 */
	private int persons;
	/**
	 * Grid row of the tree inside layout, recorded by buildForm so rebuildTree can put a new tree
	 * back in the same place.
	 */
	private int treeRowIndex;

	public RecipeEditor() {
		super();

		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);

		// Showing the component builds or reloads the form; resizing recreates the width-dependent
		// renderers.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				refresh();
			}

			public void componentResized(ComponentEvent e) {
				relayout();
			}
		});

	}

	/**
	 * Moves the open cell editor one row up, unless it is already on row 0, and hands index to the
	 * new editor through setIndent. Editing is stopped first so the old row's session ends before
	 * a new one starts on row - 1. Nothing happens when no cell is being edited.
	 */
	public void onIndexSelected(int index) {
		TreePath editingPath = tree.getEditingPath();
		if (editingPath != null) {
			int row = tree.getRowForPath(editingPath);
			if (row > 0) {
				stopEditing();
				tree.setSelectionRow(row - 1);
				tree.scrollRowToVisible(row - 1);
				tree.startEditingAtPath(tree.getPathForRow(row - 1));
				cellEditor.setIndent(index);
			}
		}
	}

	/**
	 * Mirror of onIndexSelected: moves editing to the next row, except when the edited row is the
	 * last one (row == getRowCount() - 1).
	 */
	public void onIndexDeselected(int index) {
		TreePath editingPath = tree.getEditingPath();
		if (editingPath != null) {
			int row = tree.getRowForPath(editingPath);
			if (row < tree.getRowCount() - 1) {
				stopEditing();
				tree.setSelectionRow(row + 1);
				tree.scrollRowToVisible(row + 1);
				tree.startEditingAtPath(tree.getPathForRow(row + 1));
				cellEditor.setIndent(index);
			}
		}
	}

	/**
	 * Creates a fresh renderer and editor sized to the current width, so it runs again on every
	 * resize. Components leave room for two indentation steps: with left and right child indents
	 * of 7 and 11, a 600-pixel viewport gives 600 - 2 * 18 = 564 pixels. Renderer and editor get
	 * separate component instances, and only the editor's components register this on their
	 * binders. The previous renderer is disposed and the previous editor's text cleared before
	 * they are replaced.
	 */
	private void initRenderers() {
		int indentation = ((BasicTreeUI) tree.getUI()).getRightChildIndent()
				+ ((BasicTreeUI) tree.getUI()).getLeftChildIndent();
		if (this.cellRenderer != null) {
			this.cellRenderer.dispose();
		}
		this.cellRenderer = new TreeNodeRenderer(new ItemField("", "", "", backgroundColor, width - 2 * indentation),
				new AutoSizeTextArea("", width - 2 * indentation, true));
		ItemField itemField = new ItemField("", "", "", backgroundColor, width - 2 * indentation);
		itemField.getBinder().addListener(this);
		AutoSizeTextArea textArea = new AutoSizeTextArea("", width - 2 * indentation, true);
		textArea.getBinder().addListener(this);
		if (this.cellEditor != null) {
			this.cellEditor.clearText();
		}
		this.cellEditor = new RecipeTreeCellEditor(itemField, textArea);

		this.tree.setCellRenderer(this.cellRenderer);
		this.tree.setCellEditor(this.cellEditor);
	}

	/**
	 * Creates the first tree from the recipe's items; a row height of 0 lets each row take its
	 * renderer's preferred height.
	 */
	private void initTree() {
		this.tree = new JTree(recipe.getItems());
		if (this.popupMenu != null) {
			// The popup may be set before or after the tree exists, so both setPopupMenu and tree
			// creation attach it.
			new ComponentBinder(this.popupMenu, this.tree);
		}
		this.tree.setRowHeight(0);
		this.tree.setOpaque(false);
		this.tree.setEditable(true);
		initRenderers();
		tree.addTreeSelectionListener(this);
	}

	/**
	 * Attaches the popup to this scroll pane and, when it already exists, to the tree; later trees
	 * get it in initTree and rebuildTree.
	 */
	public void setPopupMenu(JPopupMenu popup) {
		this.popupMenu = popup;
		new ComponentBinder(this.popupMenu, this);
		if (this.tree != null) {
			new ComponentBinder(this.popupMenu, this.tree);
		}
	}

	/**
	 * Swaps in a new JTree built from recipe.getItems() at treeRowIndex, since item commands
	 * change the recipe rather than the tree model. Unlike initTree it limits selection to one
	 * path, so the first selected row and the selection path always agree. The existing renderer
	 * and editor are reused unless none exists yet. Needs buildForm to have run, because it uses
	 * layout, treeRowIndex and instructionsArea.
	 */
	protected void rebuildTree() {
		this.invalidate();
		layout.remove(this.tree);
		tree = new JTree(recipe.getItems());
		if (this.popupMenu != null) {
			new ComponentBinder(this.popupMenu, this.tree);
		}
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRowHeight(0);
		tree.setEditable(true);
		tree.setOpaque(false);
		tree.addTreeSelectionListener(this);
		if (cellRenderer == null) {
			initRenderers();
		}
		tree.setCellRenderer(this.cellRenderer);
		tree.setCellEditor(this.cellEditor);
		// The new tree goes to setDelegate just as the first tree was passed to the constructor of
		// layout.
		layout.setDelegate(tree);
		layout.addComponentAnchored(tree, 0, treeRowIndex, 4, 1, 0, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		validate();
		instructionsArea.requestFocus();
	}

	/**
	 * Skipped until buildForm has created the tree, because the components it resizes do not exist
	 * before that.
	 */
	private void relayout() {
		if (tree != null) {
			this.width = getViewport().getExtentSize().width;
			initRenderers();
			tree.invalidate();
			this.instructionsArea.setWidth(this.width);
			ingredientsPanel.setWidth(this.width);
			ingredientsPanel.invalidate();
			layout.validate();
			this.tree.requestFocus();
			this.instructionsArea.requestFocus();
		}
	}

	/**
	 * Builds every field from the recipe and lays them out in a four-column grid. Starting from
	 * row 0: title 0, image 1, categories 2, source 3, servings and portion share 4, preparation
	 * and total time share 5, ingredient header 6, tree 7 (saved as treeRowIndex) and instructions
	 * 8. Only the instructions area has vertical weight 1.0, so it takes any extra height.
	 */
	private void buildForm() {

		this.width = getViewport().getExtentSize().width;

		this.titleLabel = new JLabel(ShoppingList.getLocalizedString("recipeTitlePrompt"), JLabel.RIGHT);
		this.titleField = new LimitedTextField2(recipe.getName(), 200);
		setImage(recipe.getImage());
		editImageButton = new JButton(ShoppingList.getLocalizedString("editImageButtonText"));
		editImageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImageEditorDialog dialog = new ImageEditorDialog(RecipeEditor.this.image);
				if (dialog.isConfirmed()) {
					setImage(dialog.getImage());
				}
			}
		});
		this.categoryLabel = new JLabel(ShoppingList.getLocalizedString("recipeCategoryPrompt"), JLabel.RIGHT);
		categoryField = new LimitedTextField2(recipe.getCategories(), 300);
		categoryField.setToolTipText(ShoppingList.getLocalizedString("inputCategoryNameTip"));
		editCategoriesButton = UiUtil.createIconTooltipButton(UiUtil.loadScaledIcon("edit.png", 20), null,
				ShoppingList.getLocalizedString("editListCategoriesButtonTip"));
		editCategoriesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CategoryPicker categoryPicker = new CategoryPicker(items, categoryField.getText());
				if (JOptionPane.showConfirmDialog(null, categoryPicker, null,
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					categoryField.setText(categoryPicker.getSelectedCategoriesString());
				}
			}
		});
		this.sourceLabel = new JLabel(ShoppingList.getLocalizedString("sourcePrompt"), JLabel.RIGHT);
		sourceField = new LimitedTextField2(recipe.getNotes(), 300);
		this.nbPersonsLabel = new JLabel(ShoppingList.getLocalizedString("nbPersonsPrompt"), JLabel.RIGHT);
		nbPersonsField = new LimitedTextField2(String.valueOf(recipe.getServings()), 60);
		persons = recipe.getServings();
		// Always returns true, so focus can always leave the field; the text is repaired instead.
		// Blank text becomes 0, and unparsable text such as "abc" is replaced by the last accepted
		// value, so after a valid 4 the field shows 4 again.
		nbPersonsField.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent comp) {
				JTextField tf = (JTextField) comp;
				if (tf.getText().trim().equals("")) {
					tf.setText("0");
					persons = 0;
				} else {
					try {
						persons = Integer.parseInt(tf.getText());
					} catch (NumberFormatException e) {
						tf.setText(String.valueOf(persons));
					}
				}
				return true;
			}
		});
		nbPersonsField.setToolTipText(ShoppingList.getLocalizedString("nbPersonsRecipeEditorTip"));

		this.portionLabel = new JLabel(ShoppingList.getLocalizedString("portionSizeOrYieldPrompt"), JLabel.RIGHT);
		portionField = new LimitedTextField2(recipe.getQuantityText(), 130);
		portionField.setToolTipText(ShoppingList.getLocalizedString("portionYieldRecipeEditorTip"));
		this.prepTimeLabel = new JLabel(ShoppingList.getLocalizedString("preparationTimePrompt"), JLabel.RIGHT);
		prepTimeField = new LimitedTextField2(recipe.getDuration(), 130);
		this.totalTimeLabel = new JLabel(ShoppingList.getLocalizedString("totalTimePrompt"), JLabel.RIGHT);
		totalTimeField = new LimitedTextField2(recipe.getPortionSize(), 130);

		// The tree must exist before the IngredientHeader, which is given it.
		initTree();
		this.ingredientsPanel = new IngredientHeader(this.tree, this.width);
		this.instructionsArea = new WrappingTextArea(recipe.getDescription(), this.width, false);
		this.instructionsArea.setCaretPosition(0);
		this.instructionsArea.setRows(13);
		this.instructionsArea.setLineWrap(true);
		instructionsArea.setWrapStyleWord(true);

		int row = 0;
		this.layout = new ScrollableWrapper(this, this.tree, true);
		this.layout.addComponent(this.titleLabel, 0, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.titleField, 1, row++, 3, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(new JLabel(ShoppingList.getLocalizedString("imagePrompt"), JLabel.RIGHT), 0, row, 1,
				1, 4, 1, 0.0d, 0.0d, 1);
		this.layout.addComponentAnchored(this.editImageButton, 1, row++, 3, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.categoryLabel, 0, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		final GridBagPanel categorySelectionPanel = new GridBagPanel();
		categorySelectionPanel.addComponent(categoryField, 0, 0, 1, 1, 0, 0, 1.0d, 0.0d, GridBagConstraints.HORIZONTAL);
		categorySelectionPanel.addComponent(editCategoriesButton, 1, 0, 1, 1, 0, 0, 1.0d, 0.0d, GridBagConstraints.NONE);
		this.layout.addComponentAnchored(categorySelectionPanel, 1, row++, 3, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.sourceLabel, 0, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.sourceField, 1, row++, 3, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.nbPersonsLabel, 0, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.nbPersonsField, 1, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.portionLabel, 2, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.portionField, 3, row++, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.prepTimeLabel, 0, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.prepTimeField, 1, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponent(this.totalTimeLabel, 2, row, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.BOTH);
		this.layout.addComponentAnchored(this.totalTimeField, 3, row++, 1, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponentAnchored(this.ingredientsPanel, 0, row++, 4, 1, 0, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.treeRowIndex = row;
		this.layout.addComponentAnchored(this.tree, 0, row++, 4, 1, 0, 1, 0.0d, 0.0d, GridBagConstraints.NONE, GridBagConstraints.WEST);
		this.layout.addComponentAnchored(this.instructionsArea, 0, row++, 4, 1, 0, 1, 0.0d, 1.0d, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
		setViewportView(layout);
		loaded = true;
		instructionsArea.requestFocus();
	}

	public void scrollToTop() {
		getVerticalScrollBar().setValue(0);
	}

	/**
	 * Only stores the recipe and items; nothing on screen changes until refresh runs, and loaded
	 * stays false until then.
	 */
	public void setRecipe(Recipe recipe, Vector items) {
		this.recipe = recipe;
		this.items = items;
		this.loaded = false;
	}

	/**
	 * Does nothing without a recipe. The first call builds the whole form; later calls rebuild the
	 * tree and reload each field, restoring the vertical scroll offset read before the rebuild.
	 * Listeners are notified in both cases.
	 */
	protected void refresh() {
		if (recipe != null) {
			stopEditing();
			if (tree == null) {
				buildForm();
			} else {
				int currentScrollBarValue = getVerticalScrollBar().getValue();
				rebuildTree();
				titleField.setText(recipe.getName());
				setImage(recipe.getImage());
				categoryField.setText(recipe.getCategories());
				nbPersonsField.setText(String.valueOf(recipe.getServings()));
				persons = recipe.getServings();
				portionField.setText(recipe.getQuantityText());
				sourceField.setText(recipe.getNotes());
				prepTimeField.setText(recipe.getDuration());
				totalTimeField.setText(recipe.getPortionSize());
				instructionsArea.setText(recipe.getDescription());
				instructionsArea.setCaret(new DefaultCaret());
				getVerticalScrollBar().setValue(currentScrollBarValue);
				loaded = true;
			}
			notifyListeners();
		}
	}

	/**
	 * Closes any open cell editor, then copies the form back into the recipe, but only when a
	 * recipe is set and its form has been loaded.
	 */
	protected void saveRecipe() {
		stopEditing();
		if (recipe != null && loaded) {
			recipe.setName(titleField.getText());
			// Reference comparison: the image is scaled and stored only when it is a different
			// object from the recipe's current one, such as one confirmed in the image dialog.
			if (image != recipe.getImage()) {
				if (image != null) {
					// shrink the image to fit within the configured maximum size
					int maxWidth = Integer.parseInt(ShoppingList.getPreference("maximumImageWidth")),
							maxHeight = Integer.parseInt(ShoppingList.getPreference("maximumImageHeight"));
					// Scales by the smaller ratio so both limits hold and the aspect ratio is
					// kept. With limits 800x600, a 1600x900 image gives min(0.5, 0.667) = 0.5 and
					// becomes 800x450; an image already within both limits is stored unchanged.
					if (image.getWidth() > maxWidth || image.getHeight() > maxHeight) {
						double scaling = Math.min(maxWidth / (double) image.getWidth(),
								maxHeight / (double) image.getHeight());
						AffineTransformOp scaleOp = new AffineTransformOp(AffineTransform.getScaleInstance(scaling,
								scaling), new RenderingHints(RenderingHints.KEY_RENDERING,
								RenderingHints.VALUE_RENDER_QUALITY));
						// Type 0 is BufferedImage.TYPE_CUSTOM, which cannot be used to create the
						// destination image, so a 3-byte BGR image is used instead. Sizes are
						// floored: 1000x333 scaled by 0.6 gives 600x199.
						BufferedImage scaledImage = scaleOp.filter(image, new BufferedImage(
								(int) Math.floor(image.getWidth() * scaling),
								(int) Math.floor(image.getHeight() * scaling),
								image.getType() == 0 ? BufferedImage.TYPE_3BYTE_BGR : image.getType()));
						// Going through setImage flushes the unscaled image as it is replaced.
						setImage(scaledImage);

					}
				}
				recipe.setImage(image);
			}
			recipe.setCategories(categoryField.getText());
			// Text that does not parse as an integer leaves the recipe's servings unchanged.
			try {
				recipe.setServings(Integer.parseInt(nbPersonsField.getText()));
			} catch (NumberFormatException e) {
			}
			recipe.setNotes(sourceField.getText());
			recipe.setQuantityText(portionField.getText());
			recipe.setDuration(prepTimeField.getText());
			recipe.setPortionSize(totalTimeField.getText());
			recipe.setDescription(instructionsArea.getText());
		}
	}

	/**
	 * Flushes the previously held image when a different one replaces it; passing the same image
	 * again keeps it intact.
	 */
	public void setImage(BufferedImage image) {
		if (this.image != null && this.image != image)
			this.image.flush();
		this.image = image;
	}

	public void addListener(Refreshable l) {
		changeListeners.add(l);
	}

	/**
	 * Calls refresh on each listener in registration order.
	 */
	protected void notifyListeners() {
		Enumeration enu = changeListeners.elements();
		while (enu.hasMoreElements()) {
			((Refreshable) enu.nextElement()).refresh();
		}
	}

	/**
	 * Moves focus out of the tree before cancelling the edit. Component.transferFocusUpCycle does
	 * not exist on Java 1.3, so there the tree's parent is asked for focus instead.
	 */
	protected void stopEditing() {
		if (tree != null && tree.isEditing()) {
			if (System.getProperty("java.specification.version").equals("1.3")) {
				tree.getParent().requestFocus();
			} else {
				tree.transferFocusUpCycle();
			}
			tree.cancelEditing();
		}
	}

	/**
	 * Inserts an empty text item just below the selected row, or appends one when nothing is
	 * selected, then rebuilds the tree and opens the editor on the new row. With row 2 selected
	 * the item goes to position 3; with no selection and 5 items it is appended at position 5, the
	 * new last row.
	 */
	public void addItem() {
		stopEditing();
		TreePath path = tree.getSelectionPath();
		int newNodeRowIndex;
		if (path != null) {
			Object node = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
			newNodeRowIndex = tree.getRowForPath(path) + 1;
			recipe.insertTextItem(newNodeRowIndex);
		} else {
			newNodeRowIndex = recipe.getItemCount();
			recipe.addTextItem();
		}
		rebuildTree();
		tree.setSelectionRow(newNodeRowIndex);
		tree.scrollRowToVisible(newNodeRowIndex);
		tree.startEditingAtPath(tree.getPathForRow(newNodeRowIndex));
	}

	/**
	 * Same flow as addItem, but adds an ingredient entry by passing a null ListItem to insertItem
	 * or addItem.
	 */
	public void addIngredient() {
		stopEditing();
		TreePath path = tree.getSelectionPath();
		int newNodeRowIndex;
		if (path != null) {
			Object node = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
			newNodeRowIndex = tree.getRowForPath(path) + 1;
			recipe.insertItem(newNodeRowIndex, (ListItem)null);
		} else {
			newNodeRowIndex = recipe.getItemCount();
			recipe.addItem((ListItem)null);
		}
		rebuildTree();
		tree.setSelectionRow(newNodeRowIndex);
		tree.scrollRowToVisible(newNodeRowIndex);
		tree.startEditingAtPath(tree.getPathForRow(newNodeRowIndex));
	}


	/**
	 * Needs a selection: removes the selected row's user object from the recipe, rebuilds the tree
	 * and notifies listeners.
	 */
	public void removeItem() {
		stopEditing();
		Object selectedNode = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
		recipe.removeItem(selectedNode);
		rebuildTree();
		notifyListeners();
	}
	

	/**
	 * Needs a selection: removes the selected item and reinserts it at its row index minus one,
	 * then reselects it on the rebuilt tree. Selecting row 3 reinserts the item at position 2 and
	 * selects row 2.
	 */
	public void moveItemUp() {
		stopEditing();
		TreePath path = tree.getSelectionPath();
		int row = tree.getSelectionRows()[0];
		Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		int index = tree.getRowForPath(path);
		recipe.removeItem(node);
		recipe.insertItemAt(index - 1, node);
		rebuildTree();
		tree.setSelectionRow(row - 1);
	}

	/**
	 * Mirror of moveItemUp: reinserts at index + 1 and selects row + 1.
	 */
	public void moveItemDown() {
		stopEditing();
		TreePath path = tree.getSelectionPath();
		int row = tree.getSelectionRows()[0];
		Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		int index = tree.getRowForPath(path);
		recipe.removeItem(node);
		recipe.insertItemAt(index + 1, node);
		rebuildTree();
		tree.setSelectionRow(row + 1);
	}

	/**
	 * Encodes the selection: 0 with no tree or no selection, 1 when the recipe has exactly one
	 * item (checked before the selection), 2 for the first row, 4 for the last and 3 for any row
	 * between. With 5 items, row 0 gives 2, row 4 gives 4 and row 2 gives 3.
	 */
	public int getSelectionPosition() {
		if (tree == null)
			return 0;
		int[] selectedRows = tree.getSelectionRows();
		if (recipe.getItemCount() == 1) {
			return 1;
		}
		if ((selectedRows == null) || (selectedRows.length == 0)) {
			return 0;
		}
		if (selectedRows[0] == 0) {
			return 2;
		}
		if (selectedRows[0] == recipe.getItemCount() - 1) {
			return 4;
		}
		return 3;
	}

	/**
	 * Every selection change is forwarded to all Refreshable listeners.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		notifyListeners();
	}

}
