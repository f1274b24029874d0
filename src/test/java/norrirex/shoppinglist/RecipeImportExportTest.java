/*
 * Reads recipes from MealMaster, plain-text, MasterCook and Shop'NCook sources, writes them as
 * HTML, MealMaster and Shop'NCook, and checks what is read back. openCookbook loads a template
 * profile from the class path and creates the "Imports" cookbook once for the whole class.
 * mealMasterAndTextFilesAreImported stores into that shared cookbook; malformedFileIsRejected
 * compares its size before and after failed reads. Most inputs are written to a file under HOME
 * and reopened as UTF-8 before a reader gets them.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recipes read from MealMaster, MasterCook and text files into a cookbook; recipes written as HTML, MealMaster and Shop'NCook. */
public class RecipeImportExportTest {

	static final File HOME = TestHome.create("recipeimportexport");

	/**
	 * Two recipes with CRLF line ends. Pancakes has a SAUCE heading between Eggs and Maple syrup,
	 * which gives four list entries. Bread gives a yield line in place of servings.
	 */
	static final String MEAL_MASTER =
		"MMMMM----- Recipe via Meal-Master (tm) v8.05\r\n" +
		"\r\n" +
		"      Title: Pancakes\r\n" +
		" Categories: Breakfast, Quick\r\n" +
		"   Servings:  4\r\n" +
		"\r\n" +
		"    200 g  Flour\r\n" +
		"      2     Eggs; beaten\r\n" +
		"\r\n" +
		"MMMMM-------------------------SAUCE--------------------------------\r\n" +
		"    100 ml  Maple syrup\r\n" +
		"\r\n" +
		"  Mix and fry.\r\n" +
		"\r\n" +
		"MMMMM\r\n" +
		"\r\n" +
		"MMMMM----- Recipe via Meal-Master (tm) v8.05\r\n" +
		"\r\n" +
		"      Title: Bread\r\n" +
		" Categories: Baking\r\n" +
		"      Yield: 1 loaf\r\n" +
		"\r\n" +
		"    500 g  Flour\r\n" +
		"\r\n" +
		"  Knead and bake.\r\n" +
		"\r\n" +
		"MMMMM\r\n";

	/**
	 * A title, a blank line, two header lines, one ingredient line and a final method line.
	 */
	static final String TEXT_RECIPE =
		"Tomato salad\n" +
		"\n" +
		"Servings: 2\n" +
		"Categories: Salads\n" +
		"4 tomatoes, sliced\n" +
		"Add salt and oil.\n";

	/**
	 * The profile every reader and cookbook in this class is built on.
	 */
	static Category3 profile;
	static Cookbook cookbook;

	@BeforeClass
	public static void openCookbook() throws Exception {
		// The template is read from the class-path resource and its content kept as the profile;
		// the stream is closed once loaded.
		InputStream in = ClassLoader.getSystemResourceAsStream("Resources/T1_en_US.snctem");
		profile = TemplateStore.loadStream(in, "1").getContent();
		in.close();
		// The folder under the test home that the cookbooks are kept in.
		new File(HOME, Cookbook.folderName2).mkdirs();
		cookbook = Cookbook.newCookbook(profile);
		cookbook.createCookbook("Imports");
	}

	private static File write(String name, String text) throws IOException {
		File f = new File(HOME, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private static Reader open(File f) throws IOException {
		return new InputStreamReader(new FileInputStream(f), "UTF-8");
	}

	/**
	 * Searches by exact name in index order and loads the match before returning it. fail throws,
	 * so the closing return null is never reached.
	 */
	private static Recipe find(Cookbook cb, String name) throws IOException {
		for (int i = 0; i < cb.getSize(); i++) {
			Recipe r = cb.getRecipe(i);
			if (r.getName().equals(name)) {
				r.load(false);
				return r;
			}
		}
		fail("no recipe " + name);
		return null;
	}

	/**
	 * The cast suits ingredient rows; the tests read Pancakes' index 2, the SAUCE heading, through
	 * toString instead.
	 */
	private static ShoppingListItem item(Recipe r, int index) {
		return (ShoppingListItem)r.getItems().elementAt(index);
	}

	@Test
	public void mealMasterAndTextFilesAreImported() throws Exception {
		// the readers the import takes by format, then what it does once the user confirms
		Vector recipes = new MealMasterReader(cookbook.getProfile(), open(write("two.mmf", MEAL_MASTER)), ShoppingList.getDefaultLocale()).getRecipes();
		// Both MealMaster recipes come from one file.
		assertEquals(2, recipes.size());
		// The text recipe is appended, so updateRecipes stores all three together.
		recipes.addAll(new RecipeImporter2(cookbook.getProfile(), open(write("salad.txt", TEXT_RECIPE)), ShoppingList.getDefaultLocale()).getRecipes());
		assertEquals(3, recipes.size());
		cookbook.updateRecipes(recipes);

		// Loading the cookbook again by name shows the recipes reached storage and not only
		// memory.
		Cookbook reopened = Cookbook.loadCookbook(profile, cookbook.getCookbookName());
		assertEquals(3, reopened.getSize());
		Recipe pancakes = find(reopened, "Pancakes");
		// Several MealMaster categories are kept joined by '|'.
		assertEquals("Breakfast|Quick", pancakes.getCategories());
		assertEquals(4, pancakes.getServings());
		assertEquals(4, pancakes.getItems().size());
		// The section heading sits at index 2, so Maple syrup moves to index 3.
		assertEquals("SAUCE", pancakes.getItems().elementAt(2).toString());
		assertEquals("Maple syrup", item(pancakes, 3).getDisplayName());
		assertEquals("Flour", item(pancakes, 0).getDisplayName());
		// The raw text keeps amount and unit as written, while getQuantity gives the number alone.
		assertEquals("200 g", item(pancakes, 0).getRawText());
		assertEquals(200, item(pancakes, 0).getQuantity(), 1e-9);
		assertEquals("Eggs", item(pancakes, 1).getDisplayName());
		// Text after the semicolon of an ingredient line becomes its preparation.
		assertEquals("beaten", item(pancakes, 1).getPreparation());
		assertEquals("Mix and fry.", pancakes.getDescription().trim());
		Recipe bread = find(reopened, "Bread");
		assertEquals("Baking", bread.getCategories());
		// A Yield line is kept as quantity text, since Bread gives no servings.
		assertEquals("1 loaf", bread.getQuantityText());
		assertEquals("Knead and bake.", bread.getDescription().trim());

		Recipe salad = find(reopened, "Tomato salad");
		assertEquals(2, salad.getServings());
		assertEquals("Salads", salad.getCategories());
		assertEquals("tomatoes", item(salad, 0).getDisplayName());
		assertEquals(4, item(salad, 0).getQuantity(), 1e-9);
		assertEquals("sliced", item(salad, 0).getPreparation());
		// The method line "Add salt and oil." does not become a second item.
		assertEquals(1, salad.getItems().size());
		assertEquals("Add salt and oil.", salad.getDescription().trim());
	}

	@Test
	public void importedRecipeIsScaled() throws Exception {
		Recipe pancakes = (Recipe)new MealMasterReader(profile, new StringReader(MEAL_MASTER), ShoppingList.getDefaultLocale()).getRecipes().elementAt(0);
		// what Calculate on the Ingredients tab does
		pancakes.setPortionsAndScale(8, pancakes.getScaleFactor());
		assertEquals("400 g", item(pancakes, 0).formatQuantity(true, false, 0));
		assertEquals("4", item(pancakes, 1).formatQuantity(true, false, 0));
	}

	@Test
	public void shopNCookExportIsImportedBack() throws Exception {
		Vector two = new MealMasterReader(profile, new StringReader(MEAL_MASTER), ShoppingList.getDefaultLocale()).getRecipes();
		// Both recipes are prepared with SCALE_ALL and formatted as one Shop'NCook document, which
		// is then read back from a file.
		Recipe[] prepared = RecipeExporter.prepareRecipes((Recipe[])two.toArray(new Recipe[0]), false, RecipeExporter.SCALE_ALL);
		String scx = new RecipeFormatter(prepared, "", false, RecipeFormatter.SCX_FORMAT).format();
		// what the import of a .scx file reads
		Vector back = new FontMetricsUtil(profile, open(write("two.scx", scx))).readRecipes();
		assertEquals(2, back.size());
		Recipe pancakes = (Recipe)back.elementAt(0);
		assertEquals("Pancakes", pancakes.getName());
		assertEquals(4, pancakes.getServings());
		assertEquals("Breakfast|Quick", pancakes.getCategories());
		assertEquals(4, pancakes.getItems().size());
		assertEquals("200 g", item(pancakes, 0).getRawText());
		assertEquals("Eggs", item(pancakes, 1).getDisplayName());
		assertEquals("beaten", item(pancakes, 1).getPreparation());
		assertEquals("SAUCE", pancakes.getItems().elementAt(2).toString());
		assertEquals("Mix and fry.", pancakes.getDescription().trim());
		Recipe bread = (Recipe)back.elementAt(1);
		assertEquals("Bread", bread.getName());
		assertEquals("1 loaf", bread.getQuantityText());
		assertEquals("Knead and bake.", bread.getDescription().trim());
	}

	@Test
	public void masterCookCategoriesAreRead() throws Exception {
		// A MasterCook text with Serving Size and Categories header lines. Only the header fields
		// and the method text are checked.
		String mxp = "                     *  Exported from  MasterCook  *\r\n\r\n"
			+ "                                 Fruit salad\r\n\r\n"
			+ "Recipe By     : \r\n"
			+ "Serving Size  : 2     Preparation Time :0:10\r\n"
			+ "Categories    : Desserts\r\n\r\n"
			+ "  Amount  Measure       Ingredient -- Preparation Method\r\n"
			+ "--------  ------------  --------------------------------\r\n"
			+ "   2                    apples -- diced\r\n\r\n"
			+ "Mix.\r\n";
		// RecipeParser2 is the reader given this text.
		Vector recipes = new RecipeParser2(profile, open(write("salad.mxp", mxp)), ShoppingList.getDefaultLocale()).getRecipes();
		assertEquals(1, recipes.size());
		Recipe salad = (Recipe)recipes.elementAt(0);
		assertEquals("Desserts", salad.getCategories());
		assertEquals(2, salad.getServings());
		assertEquals("Mix.", salad.getDescription().trim());
	}

	@Test
	public void recipeIsExportedToHtmlAndMealMaster() throws Exception {
		Recipe pancakes = (Recipe)new MealMasterReader(profile, new StringReader(MEAL_MASTER), ShoppingList.getDefaultLocale()).getRecipes().elementAt(0);
		// what the export to a file writes once the user picked it
		Recipe[] prepared = RecipeExporter.prepareRecipes(new Recipe[] {pancakes}, false, RecipeExporter.SCALE_ALL);

		// The HTML is only searched for the title, an ingredient, its preparation and the method
		// text.
		String html = new RecipeHtmlPage(prepared, "", false, false, null, null).getHtml();
		assertTrue(html, html.indexOf("Pancakes") > -1);
		assertTrue(html, html.indexOf("Flour") > -1);
		assertTrue(html, html.indexOf("beaten") > -1);
		assertTrue(html, html.indexOf("Mix and fry.") > -1);

		// The MealMaster export is read back with the same reader and checked like the original
		// import.
		String mm = new MealMasterExporter(prepared, "").getOutput();
		assertTrue(mm, mm.indexOf("Title: Pancakes") > -1);
		Vector back = new MealMasterReader(profile, open(write("export.mmf", mm)), ShoppingList.getDefaultLocale()).getRecipes();
		assertEquals(1, back.size());
		Recipe again = (Recipe)back.elementAt(0);
		assertEquals("Pancakes", again.getName());
		assertEquals("Breakfast|Quick", again.getCategories());
		assertEquals(4, again.getServings());
		assertEquals(4, again.getItems().size());
		assertEquals("SAUCE", again.getItems().elementAt(2).toString());
		assertEquals("100 ml", item(again, 3).getRawText());
		assertEquals("Flour", item(again, 0).getDisplayName());
		assertEquals("200 g", item(again, 0).getRawText());
		assertEquals("Eggs", item(again, 1).getDisplayName());
		assertEquals("beaten", item(again, 1).getPreparation());
		assertEquals("Mix and fry.", again.getDescription().trim());

		// a recipe with a yield instead of servings keeps it
		Recipe bread = (Recipe)new MealMasterReader(profile, new StringReader(MEAL_MASTER), ShoppingList.getDefaultLocale()).getRecipes().elementAt(1);
		// Bread is exported without prepareRecipes, and its yield survives the round trip.
		String mm2 = new MealMasterExporter(new Recipe[] {bread}, "").getOutput();
		Recipe bread2 = (Recipe)new MealMasterReader(profile, new StringReader(mm2), ShoppingList.getDefaultLocale()).getRecipes().elementAt(0);
		assertEquals("1 loaf", bread2.getQuantityText());
		assertEquals("Knead and bake.", bread2.getDescription().trim());
	}

	@Test
	public void malformedFileIsRejected() throws Exception {
		// The shared cookbook's size, compared at the end to show that no failed read added a
		// recipe.
		int before = cookbook.getSize();
		// The MasterCook XML stops inside an IngR tag, so reading it has to end in a SAXException.
		// The fail after the call runs only if none came.
		File mx2 = write("broken.mx2", "<?xml version=\"1.0\"?>\n<mx2 source=\"MasterCook\">\n<Summ><Nam>Soup</Nam></Summ>\n<RcpE name=\"Soup\">\n<IngR name=\"leeks\"");
		try {
			new CookbookParser(profile, open(mx2), ShoppingList.getDefaultLocale()).getResult();
			fail("a broken MasterCook file was read");
		} catch (org.xml.sax.SAXException expected) {
		}
		// A Shop'NCook document with its elements left open, expected to fail the same way.
		File scx = write("broken.scx", "<ShopNCook><RecipeList><Recipe><Title>Soup</Title>");
		try {
			new FontMetricsUtil(profile, open(scx)).readRecipes();
			fail("a broken Shop'NCook file was read");
		} catch (org.xml.sax.SAXException expected) {
		}
		// opened by its extension from the program's window: the error reaches the caller, nothing is added
		final ShoppingList[] window = new ShoppingList[1];
		// invokeAndWait builds the window on the event thread and returns only once it exists.
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new ShoppingList();
			}
		});
		// The cookbook the recipe panel shows, whose size must not change on a failed import.
		Cookbook shown = window[0].getMainTabbedPane().getRecipePanel().getBookView().getCookbook();
		int shownBefore = shown.getSize();
		try {
			// The stream is handed over with its file name, and the SAXException must reach this
			// caller.
			new RecipeImporter3(window[0].getMainTabbedPane(), null).importRecipeStream(new FileInputStream(mx2), mx2.getName());
			fail("a broken MasterCook file was imported");
		} catch (org.xml.sax.SAXException expected) {
		}
		assertEquals(shownBefore, shown.getSize());
		// The window is closed so it does not outlive the test.
		window[0].dispose();

		// a MealMaster file cut short after its title still gives the recipe
		Vector cut = new MealMasterReader(profile, new StringReader("MMMMM----- Recipe via Meal-Master (tm) v8.05\r\n\r\n      Title: Soup\r\n"), ShoppingList.getDefaultLocale()).getRecipes();
		assertEquals(1, cut.size());
		// The title alone is enough to yield a recipe.
		assertEquals("Soup", ((Recipe)cut.elementAt(0)).getName());
		// a text that is no MealMaster file gives no recipe
		assertEquals(0, new MealMasterReader(profile, new StringReader("Just a shopping note\r\nmilk\r\n"), ShoppingList.getDefaultLocale()).getRecipes().size());
		// None of the readers above touched the shared cookbook.
		assertEquals(before, cookbook.getSize());
	}
}
