/*
 * Builds one recipe from a fixed text with RecipeImporter2, then checks how each ingredient line
 * splits into amount, unit, item and note. It also checks how Quantity and QuantityParser write
 * amounts back as typed, scaled by a factor and in another locale. importItems asserts the
 * recipe's name and servings before handing its items to the first two tests. The unit test works
 * on parsed strings alone.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/** Ingredient lines split into quantity, unit and item, and quantities written back, scaled and converted. */
public class QuantityParsingTest {

	static final File HOME = TestHome.create("quantityparsing");

	/**
	 * The name line, the servings line, six food lines, a blank line and a method line; only five
	 * items come out, and the line with no number, "salt to taste", is not among them.
	 */
	private static final String RECIPE = "Pancakes\n"
			+ "Serves: 4\n"
			+ "2 eggs\n"
			+ "1/2 cup sugar\n"
			+ "2 1/2 cups flour, sifted\n"
			+ "2-3 cloves garlic\n"
			+ "1 lb. ground beef\n"
			+ "salt to taste\n"
			+ "\n"
			+ "Mix well.\n";

	/** The recipe text import (Import text dialog): one item per ingredient line. */
	private static Vector importItems() throws IOException {
		Category3 list = new Category3(1, Locale.US, "Groceries", "");
		Vector recipes = new RecipeImporter2(list, new StringReader(RECIPE), Locale.US).getRecipes();
		assertEquals(1, recipes.size());
		Recipe recipe = (Recipe) recipes.get(0);
		assertEquals("Pancakes", recipe.getName());
		assertEquals(4, recipe.getServings());
		return recipe.getItems();
	}

	private static void assertItem(Object row, double quantity, String unit, String name, String note) {
		ShoppingListItem item = (ShoppingListItem) row;
		// The item name is the assertion message, so a failed amount names the row it came from.
		assertEquals(name, quantity, item.getQuantity(), 1e-9);
		assertEquals(unit, item.getUnit());
		assertEquals(name, item.getDisplayName());
		assertEquals(note, item.getPreparation());
	}

	@Test
	public void importedLinesAreSplitIntoQuantityUnitAndItem() throws Exception {
		Vector items = importItems();
		assertEquals(5, items.size());
		assertItem(items.get(0), 2, "", "eggs", "");
		assertItem(items.get(1), 0.5, "cup", "sugar", "");
		assertItem(items.get(2), 2.5, "cups", "flour", "sifted");
		assertItem(items.get(3), 2, "cloves", "garlic", "");
		assertItem(items.get(4), 1, "lb.", "ground beef", "");
	}

	@Test
	public void quantitiesAreWrittenBackAsTypedAndScaled() throws Exception {
		Vector items = importItems();
		Quantity sugar = ((ShoppingListItem) items.get(1)).getQuantityParser();
		Quantity flour = ((ShoppingListItem) items.get(2)).getQuantityParser();
		Quantity garlic = ((ShoppingListItem) items.get(3)).getQuantityParser();
		Quantity beef = ((ShoppingListItem) items.get(4)).getQuantityParser();
		assertEquals("1/2 cup", sugar.format(1, 0));
		assertEquals("2 1/2 cups", flour.format(1, 0));
		assertEquals("2 - 3 cloves", garlic.format(1, 0));
		// A range is parsed into a RangeFormatter, whose upper bound here is 3.
		assertEquals(3, ((RangeFormatter) Quantity.parse(Locale.US, "2-3")).getUpperValue(), 1e-9);
		// as the recipe tab's ingredient rows show them
		assertEquals("1/2 cup", ((ShoppingListItem) items.get(1)).formatQuantity(false, false, 0));
		assertEquals("2 - 3 cloves", ((ShoppingListItem) items.get(3)).formatQuantity(false, false, 0));
		// Scaling multiplies every number: 1/2 × 3 = 1 1/2, 2 1/2 × 0.5 = 1 1/4, and the range 2-3
		// × 2 becomes 4 - 6.
		assertEquals("1 1/2 cup", sugar.format(3, 0));
		assertEquals("1 1/4 cup", flour.format(0.5, 0));
		assertEquals("4 - 6 cloves", garlic.format(2, 0));
		assertEquals("2 lb.", beef.format(2, 0));
		// Empty text and text with no number come back unchanged whatever the factor.
		assertEquals("", Quantity.parse(Locale.US, "").format(2, 0));
		assertEquals("salt to taste", Quantity.parse(Locale.US, "salt to taste").format(2, 0));

		// the quantity reader of the MealMaster and text imports
		QuantityParser parser = new QuantityParser();
		// parse2 takes the leading number, whole part plus fraction, and leaves everything after
		// it as the remainder.
		parser.parse2("2 1/2 cups flour, sifted", Locale.ENGLISH);
		assertEquals(2.5, parser.getValue(), 1e-9);
		assertEquals("2 1/2", parser.format2(Locale.US));
		assertEquals("cups flour, sifted", parser.getRemainder());
		parser.parse2("2-3 cloves garlic", Locale.ENGLISH);
		assertEquals("2-3", parser.format2(Locale.US));
		parser.parse2("1.5 l milk", Locale.ENGLISH);
		// The value read as 1.5 is written with the German decimal comma.
		assertEquals("1,5", parser.format2(Locale.GERMANY));
		parser.parse2("salt to taste", Locale.ENGLISH);
		assertTrue(parser.isInvalid());
		assertEquals("salt to taste", parser.getRemainder());
		parser.parse2("", Locale.ENGLISH);
		assertTrue(parser.isInvalid());
	}

	@Test
	public void unitsAreConvertedWithinAQuantity() {
		// The cup-to-tbsp ratio is about 1/16, so its inverse is 16.
		assertEquals(16, 1 / UnitTable.getConversionRatio(Locale.US, "cup", "tbsp"), 0.01);
		Quantity q = Quantity.parse(Locale.US, "1 cup + 2 tbsp");
		// 1 + 2/16 = 1.125 cups.
		assertEquals(1.125, q.getValue(), 0.001); // 2 tbsp are 1/8 cup
		// Halving scales each part on its own: 1 cup + 2 tbsp becomes 1/2 cup + 1 tbsp.
		assertEquals("1/2 cup + 1 tbsp", q.format(0.5, 0));
	}
}
