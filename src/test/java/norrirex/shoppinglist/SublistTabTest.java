package norrirex.shoppinglist;

import static norrirex.shoppinglist.TestHome.edt;
import static norrirex.shoppinglist.TestHome.find;
import static norrirex.shoppinglist.TestHome.waitForOptionPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The "Sub-list manager" tab as the program builds it. */
public class SublistTabTest {
	static final File HOME = TestHome.create("sublisttab");

	ShoppingList window;
	ListScrollPane tab;
	ListItem first, second;

	/** Types the text in the combo box of the row being edited and presses Enter, as the user does. */
	static IngredientChoiceBox type(JTree tree, String text) {
		assertTrue("the new row is being edited", tree.isEditing());
		IngredientChoiceBox combo = null;
		for (int i = 0; i < tree.getComponentCount() && combo == null; i++) {
			// the tree's CellRendererPane holds the renderer's (read-only) rows: the edited row stands beside it
			if (!(tree.getComponent(i) instanceof javax.swing.CellRendererPane)) combo = (IngredientChoiceBox) find(tree.getComponent(i), IngredientChoiceBox.class);
		}
		assertNotNull(combo);
		((JTextField) combo.getEditor().getEditorComponent()).setText(text);
		((JTextField) combo.getEditor().getEditorComponent()).postActionEvent(); // Enter
		return combo;
	}

	/** Chooses a shopping-list item in the row being edited, as the user does in its combo box. */
	static void choose(JTree tree, ListItem item) {
		IngredientChoiceBox combo = type(tree, item.getName());
		int index = -1;
		StringBuffer offered = new StringBuffer();
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i) == item) index = i;
			offered.append(combo.getItemAt(i) == null ? "null" : combo.getItemAt(i).getClass().getSimpleName() + ":" + combo.getItemAt(i)).append(';');
		}
		assertTrue("the typed name finds the item " + item.getName() + ", offered: " + offered, index != -1);
		combo.setSelectedIndex(index);
	}

	/** Waits (bounded) until the view shown in the tab has laid out its tree. */
	JTree waitForTree() throws Exception {
		for (int i = 0; i < 100; i++) {
			JTree tree = (JTree) edt(new Callable() {
				public Object call() {
					return find(tab.getViewport().getView(), JTree.class);
				}
			});
			if (tree != null) return tree;
			Thread.sleep(100);
		}
		throw new AssertionError("no tree shown");
	}

	/** Opens the window on the sub-list tab and makes a new sub-list, shown in its editor. */
	SublistEditPanel newSublist() throws Exception {
		edt(new Callable() {
			public Object call() {
				window = new ShoppingList();
				window.setVisible(true);
				window.getMainTabbedPane().selectTab(2);
				tab = window.getMainTabbedPane().getSublistPanel();
				((SublistEditorPanel) tab.getViewport().getView()).newSublist();
				return null;
			}
		});
		waitForTree();
		return (SublistEditPanel) tab.getViewport().getView();
	}

	/** Answers "OK" to the message that "Add to shopping list" shows. */
	void addToShoppingList() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((SublistEditorPanel) tab.getViewport().getView()).addCheckedIngredients();
			}
		});
		final JOptionPane done = waitForOptionPane();
		edt(new Callable() {
			public Object call() {
				assertEquals(ShoppingList.getLocalizedString("ingredientsAddedWarning"), String.valueOf(done.getMessage()));
				done.setValue(new Integer(JOptionPane.OK_OPTION));
				return null;
			}
		});
	}

	@Test
	public void newSublistTakesTheNameTypedInItsEditor() throws Exception {
		final SublistEditPanel editor = newSublist();
		edt(new Callable() {
			public Object call() {
				JTextField name = (JTextField) find(((BorderLayout) editor.getLayout()).getLayoutComponent(BorderLayout.NORTH), JTextField.class);
				assertEquals(ShoppingList.getLocalizedString("untitledFilename"), name.getText());
				name.setText("Weekend");
				editor.toggleViewMode();
				// the sub-lists as the next start reads them: "Weekend" sorts after the "Untitled" ones
				RecipeList reread = SublistStore.createSublist(editor.itemModel.getCategory());
				assertEquals("Weekend", reread.getRecipe(reread.getSize() - 1).getName());
				window.dispose();
				return null;
			}
		});
	}

	@Test
	public void typedSublistItemKeepsItsNameOnTheShoppingList() throws Exception {
		final SublistEditPanel editor = newSublist();
		edt(new Callable() {
			public Object call() {
				editor.addItem();
				type((JTree) find(editor, JTree.class), "saffron");
				// a separator is a row of the editor, edited at once, below the item
				editor.addSeparator();
				JTree tree = (JTree) find(editor, JTree.class);
				assertEquals(2, tree.getRowCount());
				assertEquals(1, tree.getRowForPath(tree.getEditingPath()));
				editor.toggleViewMode();
				return null;
			}
		});
		waitForTree();
		addToShoppingList();
		GroupNode added = window.getMainTabbedPane().getShoppingListPanel().getDocument().getAdditionalItemList();
		String names = ";";
		for (int i = 0; i < added.getChildCount(); i++) names += ((ListItem) added.getChildAt(i)).getName() + ";";
		assertTrue("the shopping list's added items: " + names, names.contains(";saffron;"));
		edt(new Callable() {
			public Object call() {
				window.dispose();
				return null;
			}
		});
	}

	@Test
	public void checkedSublistItemReachesTheShoppingList() throws Exception {
		newSublist();
		edt(new Callable() {
			public Object call() {
				Category3 list = window.getMainTabbedPane().getShoppingListPanel().getDocument();
				first = list.getCategory(0).getItem(0);
				second = list.getCategory(0).getItem(1);
				SublistEditPanel editor = (SublistEditPanel) tab.getViewport().getView();
				editor.addItem();
				choose((JTree) find(editor, JTree.class), first);
				editor.addItem();
				choose((JTree) find(editor, JTree.class), second);
				assertTrue("the sub-list holds both items: " + editor.itemModel.getItems(), editor.itemModel.hasIngredients());
				editor.toggleViewMode();
				return null;
			}
		});
		waitForTree();
		edt(new Callable() {
			public Object call() {
				SublistEditorPanel sublists = (SublistEditorPanel) tab.getViewport().getView();
				assertTrue(sublists.currentSublist.getItems().size() >= 2);
				JTree tree = (JTree) find(sublists, JTree.class);
				assertNotNull("the sub-list is shown", tree);
				// new items come checked: "Clear all" first, then the user checks one
				sublists.clearAll();
				tree.startEditingAtPath(tree.getPathForRow(0));
				CheckBoxTextRow row = (CheckBoxTextRow) find(tree, CheckBoxTextRow.class);
				row.setChecked(true);
				return null;
			}
		});
		assertFalse(first.isMerged());
		addToShoppingList();
		assertTrue("the checked item is on the shopping list", first.isMerged());
		assertFalse("the unchecked item is not", second.isMerged());
		edt(new Callable() {
			public Object call() {
				window.dispose();
				return null;
			}
		});
	}
}
