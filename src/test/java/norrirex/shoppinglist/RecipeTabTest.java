package norrirex.shoppinglist;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the "Recipe manager" tab, driven through the real window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecipeTabTest {
	static final File HOME = TestHome.create("recipetab");

	static ShoppingList window;
	static RecipeTabPane tab;
	static CookbookPanel book;
	static Category3 document;
	static ListItem[] ingredients = new ListItem[3];

	@BeforeClass
	public static void buildWindow() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				window = new ShoppingList();
				window.setVisible(true);
				window.getMainTabbedPane().setSelectedComponent(window.getMainTabbedPane().getRecipePanel());
				tab = window.getMainTabbedPane().getRecipePanel();
				book = tab.getBookView();
				document = window.getMainTabbedPane().getShoppingListPanel().getDocument();
			}
		});
		int n = 0;
		for (int c = 0; c < document.getCategoryCount() && n < 3; c++) {
			GroupNode group = document.getCategory(c);
			for (int i = 0; i < group.getChildCount() && n < 3; i++) {
				if (group.getChildAt(i) instanceof ListItem) ingredients[n++] = (ListItem) group.getChildAt(i);
			}
		}
		assertEquals("the shopping list offers ingredients", 3, n);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Component find(Container root, Class type, int nth) {
		Vector found = new Vector();
		collect(root, type, found);
		return nth < found.size() ? (Component) found.get(nth) : null;
	}

	static void collect(Container root, Class type, Vector found) {
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponent(i);
			if (type.isInstance(c)) found.add(c);
			if (c instanceof Container) collect((Container) c, type, found);
		}
	}

	/** The component a tree edits its row with (not the renderers in its CellRendererPane). */
	static Component cellEditor(JTree tree, Class type) {
		for (int i = 0; i < tree.getComponentCount(); i++) {
			Component c = tree.getComponent(i);
			if (type.isInstance(c)) return c;
			if (c instanceof Container && !(c instanceof CellRendererPane) && find((Container) c, type, 0) != null) return find((Container) c, type, 0);
		}
		return null;
	}

	static Recipe findSaved(String name) throws Exception {
		Cookbook again = Cookbook.newCookbook(document);
		for (int i = 0; i < again.getSize(); i++) {
			Recipe r = again.getRecipe(i);
			if (r.getName().equals(name)) {
				if (!r.isReady()) r.load(true);
				return r;
			}
		}
		return null;
	}

	/** New recipe with three ingredients, entered in the editor, saved in the cookbook and found again. */
	@Test
	public void a_newRecipeIsSavedAndFoundAgain() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				book.newRecipe();
				RecipeEditorView editor = (RecipeEditorView) tab.getViewport().getView();
				RecipeEditor form = (RecipeEditor) find(editor, RecipeEditor.class, 0);
				Vector fields = new Vector();
				collect(form, JTextField.class, fields);
				((JTextField) fields.get(0)).setText("Test pancakes");
				((JTextField) fields.get(3)).setText("4");
				JTabbedPane tabs = (JTabbedPane) find(editor, JTabbedPane.class, 0);
				tabs.setSelectedIndex(1);
				window.validate();
				editor.refreshEditing();
				ShoppingListTree tree = (ShoppingListTree) find(editor, ShoppingListTree.class, 0);
				double[] amounts = { 200, 2, 300 };
				String[] units = { "g", "", "g" };
				for (int i = 0; i < 3; i++) {
					tree.addItemInCategory(ingredients[i]);
					IngredientRow row = (IngredientRow) cellEditor((JTree) find(tree, JTree.class, 0), IngredientRow.class);
					row.setAmount(amounts[i]);
					row.setUnit(units[i]);
				}
				editor.toggleViewMode();
			}
		});
		assertSame("the editor closed", book, tab.getViewport().getView());
		Recipe saved = findSaved("Test pancakes");
		assertNotNull("the recipe is in the cookbook on disk", saved);
		assertEquals(4, saved.getServings());
		assertEquals(3, saved.getItems().size());
		assertEquals(ingredients[2].getId(), ((ShoppingListItem) saved.getItems().get(2)).getIngredientId());
		assertEquals(300.0, ((ShoppingListItem) saved.getItems().get(2)).getQuantity(), 0.001);
	}

	/** Scaling the shown recipe from 4 to 2 servings halves each amount; a closed scaling dialog saves no copy. */
	@Test
	public void b_scaleFromFourToTwoServings() throws Exception {
		final Recipe[] shown = new Recipe[1];
		onEdt(new Runnable() {
			public void run() {
				book.selectRecipe(findSavedQuietly("Test pancakes"), true);
				RecipeDetailPane pane = (RecipeDetailPane) find(book, RecipeDetailPane.class, 0);
				pane.refresh();
				JTextField persons = (JTextField) find(pane, JTextField.class, 0);
				assertEquals("4", persons.getText());
				persons.setText("2");
				pane.recalculate();
				shown[0] = book.getCurrentRecipe();
			}
		});
		assertEquals(2.0, shown[0].getPortions(), 0.001);
		ShoppingListItem flour = (ShoppingListItem) shown[0].getItems().get(0);
		assertEquals(200.0, flour.getQuantity(), 0.001);
		assertEquals(100.0, flour.getScaledAmount(), 0.001);
		// "Save a scaled copy", its dialog closed: no copy is made
		int before = book.getCookbook().getSize();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				book.saveScaledRecipe();
			}
		});
		TestHome.answer(Integer.valueOf(JOptionPane.CLOSED_OPTION));
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals(before, book.getCookbook().getSize());
	}

	static Recipe findSavedQuietly(String name) {
		Cookbook c = book.getCookbook();
		for (int i = 0; i < c.getSize(); i++) {
			if (c.getRecipe(i).getName().equals(name)) return c.getRecipe(i);
		}
		fail("no recipe " + name + " in the open cookbook");
		return null;
	}

	/** The recipe's ingredients go to the shopping list. */
	@Test
	public void c_ingredientsAddedToShoppingList() throws Exception {
		for (int i = 0; i < 3; i++) assertEquals("", ingredients[i].getText());
		onEdt(new Runnable() {
			public void run() {
				book.selectRecipe(findSavedQuietly("Test pancakes"), true);
				RecipeDetailPane pane = (RecipeDetailPane) find(book, RecipeDetailPane.class, 0);
				pane.refresh();
				pane.commitRecipe();
				tab.refreshFrame();
			}
		});
		// the amounts for the 2 servings the recipe was scaled to, with the recipe's title
		assertEquals("100 g (Test pancakes)", ingredients[0].getText());
		assertEquals("1 (Test pancakes)", ingredients[1].getText());
		assertEquals("150 g (Test pancakes)", ingredients[2].getText());
	}

	/** Nutrition totals of a recipe from an ingredient whose nutrition data is known; a format that can't be read. */
	@Test
	public void d_nutritionTotalsForKnownIngredient() throws Exception {
		File dir = new File(HOME, "NutritionData");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "flour"));
		// version, serving amount and unit, category, name, subcategory, source,
		// protein/carbohydrate/fat/energy as reported, nutrient count, nutrients, portions
		w.write("Version 4\n100\ng\nGrains\nFlour\n\n\n\n\n\n\n3\n12\n364\n10\n0\n");
		w.close();
		// the raw data file, named where the nutrition dialog names it
		ingredients[0].setNotes("flour");
		Cookbook c = book.getCookbook();
		int index = c.addNewRecipe();
		Recipe r = c.getRecipe(index);
		r.setName("Bread");
		r.setServings(4);
		r.addItem(ingredients[0]).setQuantity("200 g");
		TotalsReport perServing = new TotalsReport(new Vector(java.util.Collections.singletonList(r)), Locale.US, -1);
		assertTrue(perServing.isValid());
		assertEquals("182", perServing.format(1));
		assertEquals("5", perServing.format(2));
		// a nutrition format whose script can't be read fails each time it is asked for
		for (int i = 0; i < 2; i++) {
			try {
				NutritionalInfoFormatter.createFormat("Unreadable", Locale.US);
				fail("a missing script file is an error");
			} catch (java.io.IOException expected) {
			}
		}
	}

	/** A recipe moved to another cookbook keeps its file there and leaves the first cookbook. */
	@Test
	public void e_recipeMovedToAnotherCookbook() throws Exception {
		final String target = Cookbook.newCookbook(document).createCookbook("Moved to");
		final Cookbook c = book.getCookbook();
		final Recipe r = c.getRecipe(c.addNewRecipe());
		r.setName("Soup to move");
		r.save();
		final File source = r.getFile();
		onEdt(new Runnable() {
			public void run() {
				book.selectRecipe(r, false);
			}
		});
		book.moveRecipesToCookbook(target);
		File[] moved = new File(new File(HOME, Cookbook.folderName2), target).listFiles(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(RecipeList.fileExtension);
			}
		});
		assertEquals("the recipe file stands in the target cookbook", 1, moved.length);
		assertFalse("the source file is gone", source.exists());
		assertEquals(-1, c.indexOfRecipe(r));
	}

	/** "Add ingredients" takes a ticked item linked to no shopping-list item, and puts it among the added items. */
	@Test
	public void f_tickedUnlinkedItemIsAdded() throws Exception {
		final Cookbook c = book.getCookbook();
		final Recipe r = c.getRecipe(c.addNewRecipe());
		r.setName("Saffron rice");
		r.addItem(null).setName("saffron");
		r.save();
		onEdt(new Runnable() {
			public void run() {
				book.selectRecipe(r, true);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				book.addCheckedIngredients();
			}
		});
		assertEquals(ShoppingList.getLocalizedString("ingredientsAddedWarning"), TestHome.answer(new Integer(JOptionPane.OK_OPTION)));
		GroupNode added = document.getAdditionalItemList();
		String names = ";";
		for (int i = 0; i < added.getChildCount(); i++) names += ((ListItem) added.getChildAt(i)).getName() + ";";
		assertTrue("the shopping list's added items: " + names, names.contains(";saffron;"));
	}

	/** A name typed in a row of the recipe editor links the item to the shopping-list item of that name, else to none. */
	@Test
	public void g_typedNameIsLinked() throws Exception {
		Recipe r = new Recipe(document, document.getLocale(), "Typed", null, "", 4, "", (int[]) null, null, null, "", "", 0);
		ShoppingListItem typed = r.addItem(null);
		new ItemField(ingredients[1].getName(), "1/2 c", "", Color.WHITE, 300).itemRemoved(typed);
		assertSame(ingredients[1], typed.getIngredient());
		// the Ingredients tab: a row left unchanged keeps the amount text, a changed amount and unit replace it
		IngredientRow row = new IngredientRow("", 0, "", "", true, Color.WHITE, 300, true);
		row.itemAdded(typed);
		row.itemRemoved(typed);
		assertEquals("1/2 c", typed.getRawText());
		row.setAmount(150);
		row.setUnit("g");
		row.itemRemoved(typed);
		assertEquals("150 g", typed.formatDisplay());
		new ItemField("no such item", "1", "", Color.WHITE, 300).itemRemoved(typed);
		assertTrue(typed.isMissing());
	}

	/** The printed page of a recipe shows it. */
	@Test
	public void h_printedPageIsNotBlank() throws Exception {
		PageFormat format = new PageFormat();
		RecipePageable pages = new RecipePageable(new Recipe[] { findSaved("Test pancakes") }, format, false);
		BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(0).print(g, format, 0));
		int ink = 0;
		for (int x = 0; x < page.getWidth(); x++) {
			for (int y = 0; y < page.getHeight(); y++) {
				if (page.getRGB(x, y) != Color.WHITE.getRGB()) ink++;
			}
		}
		assertTrue("the page is blank", ink > 0);
	}

	/** In the editor's Ingredients tab, which hides the recipe's text lines, an added item goes below the selected row. */
	@Test
	public void i_itemAddedBelowTheSelectedRow() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				book.newRecipe();
				RecipeEditorView editor = (RecipeEditorView) tab.getViewport().getView();
				((JTabbedPane) find(editor, JTabbedPane.class, 0)).setSelectedIndex(1);
				window.validate();
				ShoppingListTree tree = (ShoppingListTree) find(editor, ShoppingListTree.class, 0);
				tree.recipe.addTextItem().append("For the batter:");
				editor.refreshEditing();
				tree.addItemInCategory(ingredients[0]);
				tree.tree.setSelectionRow(0);
				tree.addItemInCategory(ingredients[1]);
				assertEquals(ingredients[1].getId(), ((ShoppingListItem) tree.recipe.getItems().get(2)).getIngredientId());
				assertEquals("the last row can't move down", 4, tree.getSelectionPosition());
			}
		});
	}

	/** A recipe that uses another recipe, copied and printed with its linked recipes: the linked one comes once; without them, not at all; a closed choice copies nothing. */
	@Test
	public void j_linkedRecipeCopiedAndPrintedOnce() throws Exception {
		Cookbook c = book.getCookbook();
		Recipe dough = c.getRecipe(c.addNewRecipe());
		dough.setName("Dough");
		dough.setServings(4);
		dough.setDescription("Knead well.");
		dough.save();
		Recipe loaf = c.getRecipe(c.addNewRecipe());
		loaf.setName("Loaf");
		loaf.setServings(4);
		ShoppingListItem item = loaf.addItem((ListItem) null);
		item.setRawText("1");
		item.setDisplayName("Dough");
		item.tryCustomMatch();
		final Recipe[] chosen = { loaf };
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection("before"), null);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RecipeExporter.copyRecipes(chosen, "");
			}
		});
		TestHome.answer(Integer.valueOf(JOptionPane.CLOSED_OPTION));
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals("before", clipboard.getData(DataFlavor.stringFlavor));
		// what Copy does once "with linked recipes" is chosen
		RecipeExporter.copyRecipesAsText(chosen, "", true);
		String text = (String) clipboard.getData(DataFlavor.stringFlavor);
		assertTrue(text, text.contains("Knead well."));
		// what Print lays out once "with linked recipes" is chosen
		java.lang.reflect.Field format = RecipeExporter.class.getDeclaredField("pageFormat");
		format.setAccessible(true);
		format.set(null, new PageFormat());
		RecipePageable pages = RecipeExporter.createPageable(chosen, false, true);
		assertEquals(2, pages.pane.getText().split("Knead well.", -1).length);
		// the scaled-recipe window's Print, "selected recipes only" chosen
		assertFalse(RecipeExporter.createPageable(chosen, true, false).pane.getText().contains("Knead well."));
	}
}
