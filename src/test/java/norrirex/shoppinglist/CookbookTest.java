/*
 * Tests cookbooks stored under a per-test home folder, all built on one shopping list template
 * loaded once before any test runs. Recipes are filled and saved through a helper that follows the
 * recipe editor. The cookbook is then reopened from disk to check that the index, the chapters,
 * the recipe bodies and the image survive. Other tests scale a recipe by servings and by amount,
 * and lock a cookbook into an archive that refuses additions. The last test checks that missing,
 * non-zip and unknown-version data raise IOException while the open cookbook stays open.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Cookbooks on disk: recipes created, saved, reopened and scaled; locked and unreadable cookbooks. */
public class CookbookTest {

	static final File HOME = TestHome.create("cookbook");

	/**
	 * Template content shared by every Cookbook and Recipe the tests build; set once in
	 * loadProfile.
	 */
	static Category3 profile;

	@BeforeClass
	public static void loadProfile() throws Exception {
		// the shopping list template the program installs and hands to the recipe tab
		InputStream in = ClassLoader.getSystemResourceAsStream("Resources/T1_en_US.snctem");
		profile = TemplateStore.loadStream(in, "1").getContent();
		in.close();
		// Makes the cookbook folder under the test home, which the tests later write into directly
		// for the garbage index and Broken.scb.
		new File(HOME, Cookbook.folderName2).mkdirs();
	}

	/** As the recipe editor does: fill a recipe, save it and let its list update its index. */
	private static void edit(Recipe r, String name, int servings, String yield, String text, String ingredient) throws IOException {
		r.setName(name);
		r.setServings(servings);
		r.setQuantityText(yield);
		r.setDescription(text);
		r.setCategories("Soups");
		ShoppingListItem item = new ShoppingListItem(r, null);
		item.setQuantity("500 g");
		item.setDisplayName(ingredient);
		r.getItems().add(item);
		// The recipe is saved first, then handle lets its list update the index entry, so the
		// reopen test can read servings, yield and categories from the index alone.
		r.save();
		r.getRecipeList().handle(r);
	}

	@Test
	public void cookbookWithTwoRecipesIsSavedAndReopened() throws Exception {
		Cookbook cb = Cookbook.newCookbook(profile);
		// Keeps the name createCookbook returns: the test reopens the cookbook by it and maps it
		// back to the title with resolveAliasName.
		String name = cb.createCookbook("Soups & more");
		assertTrue(cb.isOpenCookbook());
		Recipe first = cb.getRecipe(cb.addNewRecipe());
		// An 8x6 image, so the width read back after loading can be compared with 8.
		java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		first.setImage(photo);
		edit(first, "Leek soup", 4, "1 l", "Boil the leeks.", "leeks");
		edit(cb.getRecipe(cb.addNewRecipe()), "Bean soup", 2, "", "Soak the beans.", "beans");
		cb.setAuthorAndNotes("Ann", "Family recipes");
		// chapters as the chapter editor leaves them, then saved with the cookbook
		Category chapter = new Category("Winter", "Hot soups", 0);
		// Adds a ReadOnlyRecipe named Thick and then two cookbook recipes; after reloading, the
		// chapter lists Thick at 0 and Leek soup at 1.
		chapter.add(new ReadOnlyRecipe("Thick"));
		chapter.add(cb.getRecipe(1));
		chapter.add(cb.getRecipe(0));
		cb.getChapters().add(chapter);
		// Writes the author, notes and chapters; the recipes themselves were already saved by
		// edit.
		cb.saveCookbookData();

		Cookbook reopened = Cookbook.loadCookbook(profile, name);
		// The title, ampersand included, comes back from the stored name.
		assertEquals("Soups & more", Cookbook.resolveAliasName(name));
		assertEquals("Ann", reopened.getAuthor());
		assertEquals(1, reopened.getChapterCount());
		// In single-chapter mode the size and indexes count the chapter's three entries, Thick
		// included; selectMode(0) goes back to the two cookbook recipes.
		reopened.selectMode(Cookbook.MODE_SINGLE_CHAPTER);
		assertEquals(3, reopened.getSize());
		assertEquals("Thick", reopened.getRecipe(0).getName());
		assertEquals("Leek soup", reopened.getRecipe(1).getName());
		assertEquals("Hot soups", ((Category)reopened.getChapters().elementAt(0)).getDetail());
		reopened.selectMode(0);
		assertEquals(2, reopened.getSize());
		// Mode 0 lists Bean soup before Leek soup, although Leek soup was added first.
		assertEquals("Bean soup", reopened.getRecipe(0).getName());
		Recipe leek = reopened.getRecipe(1);
		assertEquals("Leek soup", leek.getName());
		// the index alone carries what the list shows
		assertEquals(4, leek.getServings());
		assertEquals("1 l", leek.getQuantityText());
		assertEquals("Soups", leek.getCategories());
		// Right after reopening, isReady is false; load(false) is what reads the description, the
		// items and the image from the recipe's own file.
		assertFalse(leek.isReady());
		leek.load(false);
		assertEquals("Boil the leeks.", leek.getDescription());
		assertEquals(1, leek.getItems().size());
		ShoppingListItem item = (ShoppingListItem)leek.getItems().elementAt(0);
		assertEquals("leeks", item.getDisplayName());
		// The text "500 g" is read back as the quantity 500; the 1e-9 delta allows a
		// floating-point comparison.
		assertEquals(500, item.getQuantity(), 1e-9);
		assertTrue(leek.hasImage());
		assertEquals(8, leek.getImage().getWidth());

		// an unreadable index: the folder is scanned again and gives the same recipes
		FileOutputStream garbage = new FileOutputStream(new File(new File(new File(HOME, Cookbook.folderName2), name), RecipeList.indexFileName));
		garbage.write("garbage".getBytes("UTF-8"));
		garbage.close();
		Cookbook rescanned = Cookbook.loadCookbook(profile, name);
		assertEquals(2, rescanned.getSize());
		assertEquals("Leek soup", rescanned.getRecipe(1).getName());
		// Servings come back from the recipe files themselves after the rescan.
		assertEquals(4, rescanned.getRecipe(1).getServings());
	}

	@Test
	public void recipeIsScaledToOtherServings() throws Exception {
		// Pancakes for 4 servings with no yield text; the other constructor arguments are null,
		// empty or zero.
		Recipe r = new Recipe(profile, ShoppingList.getDefaultLocale(), "Pancakes", null, "", 4, "", (int[])null, null, null, "", "", 0);
		ShoppingListItem flour = new ShoppingListItem(r, null);
		flour.setQuantity("200 g");
		flour.setDisplayName("flour");
		r.getItems().add(flour);
		// A StringBuffer entry is a free text line; scaling rewrites the numbers inside it as well
		// as the ShoppingListItem quantities.
		r.getItems().add(new StringBuffer("Mix 200 g flour with milk."));
		r.setDescription("Fry 2 eggs with the batter.");

		// what the "scale recipe" command does once the user gave 8 persons
		Recipe scaled = r.scaledCopy(r.getCategory(), false, 0, true, 8, r.getBaseAmount(), false);
		assertEquals(8, scaled.getServings());
		ShoppingListItem scaledFlour = (ShoppingListItem)scaled.getItems().elementAt(0);
		assertEquals(400, scaledFlour.getQuantity(), 1e-9);
		assertEquals("flour", scaledFlour.getDisplayName());
		assertEquals("Mix 400 g flour with milk.", scaled.getItems().elementAt(1).toString());
		assertEquals("Fry 4 eggs with the batter.", scaled.getDescription());
		// the original keeps its own servings and amounts
		assertEquals(4, r.getServings());
		assertEquals(4, r.getPortions(), 1e-9);
		assertEquals(200, flour.getScaledAmount(), 1e-9);

		// a recipe with a yield and no servings is scaled by its amount
		Recipe dough = new Recipe(profile, ShoppingList.getDefaultLocale(), "Dough", null, "", 0, "500 g", (int[])null, null, null, "", "", 0);
		// Dough has 0 servings and a yield of 500 g; with the servings flag off and 1000 as the
		// amount, servings stay 0 and the base amount becomes 1000.
		Recipe more = dough.scaledCopy(dough.getCategory(), false, 0, false, 0, 1000, false);
		assertEquals(0, more.getServings());
		assertEquals(1000, more.getBaseAmount(), 1e-9);
	}

	@Test
	public void lockedCookbookRefusesNewRecipes() throws Exception {
		Cookbook cb = Cookbook.newCookbook(profile);
		String name = cb.createCookbook("Locked");
		edit(cb.getRecipe(cb.addNewRecipe()), "Stew", 4, "", "Simmer.", "beef");
		// Packs the cookbook into an archive; its folder is gone afterwards, as the next two
		// asserts check.
		cb.lockCookbook(7, 1234);
		assertFalse(new File(new File(HOME, Cookbook.folderName2), name).exists());
		assertTrue(cb.isArchived());

		// the locked archive opens in place of the folder
		Cookbook locked = Cookbook.loadCookbook(profile, name);
		// loadCookbook finds the archive under the same name once the folder no longer exists.
		assertTrue(locked.isArchived());
		assertTrue(locked.isLocked());
		assertEquals(1, locked.getSize());
		Recipe stew = locked.getRecipe(0);
		// Recipe bodies inside the archive are still loaded on demand.
		stew.load(false);
		assertEquals("Simmer.", stew.getDescription());

		// addNewRecipe signals the refusal by returning -1 rather than by throwing.
		assertEquals(-1, locked.addNewRecipe());
		Vector v = new Vector();
		v.add(new Recipe(profile, ShoppingList.getDefaultLocale(), "Extra", null, "", 1, "", (int[])null, null, null, "", "", 0));
		try {
			locked.updateRecipesAndSave(v, true);
			fail("a locked cookbook took a recipe");
		} catch (LockedCookbookException expected) {
		}
		try {
			// The import gets an empty stream, yet the test expects the lock exception for it.
			locked.importRecipe(new ByteArrayInputStream(new byte[0]), true);
			fail("a locked cookbook took an imported recipe");
		} catch (LockedCookbookException expected) {
		}
		// The refused attempts leave the cookbook at its single recipe.
		assertEquals(1, locked.getSize());
	}

	@Test
	public void unreadableCookbookIsReported() throws Exception {
		try {
			// A name with neither a folder nor an archive gives FileNotFoundException.
			Cookbook.loadCookbook(profile, "Missing");
			fail("a missing cookbook opened");
		} catch (FileNotFoundException expected) {
		}

		// an archive that is no zip file
		File bad = new File(new File(HOME, Cookbook.folderName2), "Broken.scb");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a cookbook".getBytes("UTF-8"));
		out.close();
		try {
			// The name Broken resolves to the Broken.scb file written above, whose plain-text
			// content makes the open fail.
			Cookbook.loadCookbook(profile, "Broken");
			fail("a broken archive opened");
		} catch (IOException expected) {
		}

		// the cookbook that was open stays open
		Cookbook cb = Cookbook.newCookbook(profile);
		String good = cb.createCookbook("Good");
		try {
			// The failed open must leave the cookbook created as Good open, still as a folder and
			// not an archive.
			cb.openCookbook("Broken");
			fail("a broken archive opened");
		} catch (IOException expected) {
		}
		assertTrue(cb.isOpenCookbook());
		assertEquals(good, cb.getCookbookName());
		assertFalse(cb.isArchived());

		// cookbook data of an unknown version
		try {
			cb.readCookbook(new ByteArrayInputStream(header("Version 9.9")));
			fail("an unknown cookbook version was read");
		} catch (IOException expected) {
			// The exception message has to name the unknown version 9.9.
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("9.9") > -1);
		}
	}

	/**
	 * Writes only a version string through ObjectOutputStream, so the bytes hold that stream's
	 * header and then the writeUTF record, which is the first thing readCookbook reads.
	 */
	private static byte[] header(String version) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
		out.writeUTF(version);
		out.close();
		return bytes.toByteArray();
	}
}
