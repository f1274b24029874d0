package norrirex.shoppinglist;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "Direct access" tab against the recipe server stand-in (stubs/server.py):
 * the recipe index and its categories, one recipe fetched and copied into a
 * cookbook, and a recipe server that does not answer.
 */
public class DirectAccessTest {

	static final File HOME = TestHome.create("directaccess");
	static Process server;
	static String port;
	static ShoppingList app;

	@BeforeClass
	public static void startStandInAndProgram() throws Exception {
		server = TestHome.startStandIn();
		port = System.getProperty("http.proxyPort");
		SwingUtilities.invokeAndWait(() -> app = new ShoppingList());
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	static Category3 profile() {
		return app.getMainTabbedPane().getShoppingListPanel().getDocument();
	}

	static RecipeBrowserPanel directAccessPanel() {
		return (RecipeBrowserPanel) ((MainScrollPane2) app.getMainTabbedPane().getComponentAt(3)).getViewport().getView();
	}

	/** The index as the tab's update fetches it, its categories, and the index the tab opens from disk. */
	@Test(timeout = 60000)
	public void indexIsDownloadedAndListedByCategory() throws Exception {
		OnlineRecipeIndex index = (OnlineRecipeIndex) OnlineRecipeIndex.create(profile());
		index.reset();
		assertEquals(0, OnlineRecipeIndex.create(profile()).getSize());
		assertEquals(3, index.updateIndex());
		assertEquals(3, index.getSize());
		assertTrue(index.getLastUpdate() > 0);

		// the tab opens the saved index and lists a category chosen in its combo box
		SwingUtilities.invokeAndWait(() -> ((MainScrollPane2) app.getMainTabbedPane().getComponentAt(3)).reloadList());
		RecipeBrowserPanel panel = directAccessPanel();
		OnlineRecipeIndex shown = RecipeBrowserPanel.accessRecipeIndex(panel);
		assertEquals(3, shown.getSize());
		JComboBox combo = RecipeBrowserPanel.accessCategoryCombo(panel);
		Vector names = new Vector();
		Category2 vegetarian = null;
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			if (item instanceof Category2) {
				names.add(((Category2) item).getName());
				if (((Category2) item).getName().equals("Vegetarian")) vegetarian = (Category2) item;
			}
		}
		assertEquals("[Cakes, Main dishes, Soups, Vegetarian]", names.toString());
		final Category2 chosen = vegetarian;
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(chosen));
		assertEquals(2, shown.getSize());
		for (int i = 0; i < shown.getSize(); i++) {
			String[] tags = ((OnlineRecipe) shown.getRecipe(i)).getTags();
			assertTrue(java.util.Arrays.asList(tags).contains("Vegetarian"));
		}
	}

	/** Choosing a recipe in the tab downloads it; the tab's "save" copies it into the open cookbook. */
	@Test(timeout = 60000)
	public void recipeIsFetchedAndCopiedIntoCookbook() throws Exception {
		OnlineRecipeIndex index = (OnlineRecipeIndex) OnlineRecipeIndex.create(profile());
		if (index.getLastUpdate() == -1) assertEquals(3, index.updateIndex());
		SwingUtilities.invokeAndWait(() -> ((MainScrollPane2) app.getMainTabbedPane().getComponentAt(3)).reloadList());
		RecipeBrowserPanel panel = directAccessPanel();
		OnlineRecipeIndex shown = RecipeBrowserPanel.accessRecipeIndex(panel);
		shown.setFilterCategories(null);
		int row = -1;
		for (int i = 0; i < shown.getSize(); i++) {
			if ("1001".equals(shown.getRecipe(i).getSourceId())) row = i;
		}
		assertTrue(row >= 0);
		final int selected = row;
		SwingUtilities.invokeAndWait(() -> RecipeBrowserPanel.accessRecipeTable(panel).setSelectedIndex(selected));
		OnlineRecipe recipe = (OnlineRecipe) panel.getCurrentRecipe();
		assertTrue(recipe.isLoaded());
		assertEquals("Tomato soup", recipe.getName());
		assertEquals(4, recipe.getItems().size());
		assertTrue(recipe.getDescription(), recipe.getDescription().contains("Soften the onion"));
		// the tab's Recipe pane shows the chosen recipe
		javax.swing.text.JTextComponent view = (javax.swing.text.JTextComponent) ((RecipeDetailPanel) javax.swing.SwingUtilities
				.getAncestorOfClass(RecipeDetailPanel.class, findEditor(panel))).getViewport().getView();
		javax.swing.text.Document shownPage = view.getDocument();
		assertTrue(shownPage.getText(0, shownPage.getLength()).contains("Tomato soup"));

		// what RecipeBrowserPanel.saveRecipe does once its import dialog is confirmed
		CookbookPanel cookbookPanel = app.getMainTabbedPane().getRecipePanel().getBookView();
		Cookbook cookbook = cookbookPanel.getCookbook();
		int before = cookbook.getSize();
		Vector recipes = new Vector();
		recipes.add(recipe.copyForCategory(cookbookPanel.getContext()));
		cookbook.updateRecipes(recipes);
		assertEquals(before + 1, cookbook.getSize());
		Cookbook reopened = Cookbook.loadCookbook(cookbookPanel.getContext(), cookbook.getCookbookName());
		Recipe copy = null;
		for (int i = 0; i < reopened.getSize(); i++) {
			if ("Tomato soup".equals(reopened.getRecipe(i).getName())) copy = reopened.getRecipe(i);
		}
		assertNotNull(copy);
		copy.load(false);
		assertEquals(4, copy.getItems().size());
		assertEquals("1001", copy.getSourceId());
	}

	/** A recipe shared as CookbookPanel.uploadRecipeToServer posts it is listed under "My recipes" once the index is updated. */
	@Test(timeout = 60000)
	public void uploadedRecipeIsListedUnderMyRecipes() throws Exception {
		Process own = TestHome.startStandIn();  // the upload stays on this stand-in only
		OnlineRecipeIndex index = (OnlineRecipeIndex) OnlineRecipeIndex.create(profile());
		try {
			if (index.getLastUpdate() == -1) assertEquals(3, index.updateIndex());
			OnlineRecipe stew = null;
			for (int i = 0; i < index.getSize(); i++) {
				if ("1002".equals(index.getRecipe(i).getSourceId())) stew = (OnlineRecipe) index.getRecipe(i);
			}
			stew.download(false);
			ServerConnection http = new ServerConnection();
			assertEquals("SUCCESSFUL", http.post(DirectAccessUrl.getUrl(), "action=createAccount&email=share%40test.example&pss=pw&wantMail=0"));
			ShoppingList.setPreference("isRandomDBAccount", "false");
			ShoppingList.setPreference("DBemail", "share@test.example");
			ShoppingList.setPreference("DBpasswordHash", http.getResponse().trim());
			String login = "email=share%40test.example&pss=" + ShoppingList.getPreference("DBpasswordHash");
			assertEquals("SUCCESSFUL", http.post(DirectAccessUrl.getUrl(), "action=acceptTerms&" + login));
			String text = new RecipeFormatter(new Recipe[] {stew}, null, false, RecipeFormatter.FORMAT_TEXT).format();
			assertEquals("SUCCESSFUL", http.post(DirectAccessUrl.getUrl(), "action=uploadRecipe&" + login + "&recipe="
					+ java.net.URLEncoder.encode(text, "UTF-8") + "&catId=main-dishes&isUpdate=false"));

			assertEquals(1, index.updateIndex());
			index.setFilterCategories(new String[] {ShoppingList.getLocalizedString("myRecipesCategoryName")});
			assertEquals(1, index.getSize());
			OnlineRecipe mine = (OnlineRecipe) index.getRecipe(0);
			assertEquals("Lentil stew", mine.getName());
			assertFalse("1002".equals(mine.getSourceId()));
			mine.download(false);
			assertEquals(stew.getItems().size(), mine.getItems().size());
		} finally {
			index.reset();
			own.destroy();
			own.waitFor();
			System.setProperty("http.proxyPort", port);
		}
	}

	static java.awt.Component findEditor(java.awt.Container parent) {
		for (java.awt.Component c : parent.getComponents()) {
			if (c instanceof javax.swing.JEditorPane && SwingUtilities.getAncestorOfClass(RecipeDetailPanel.class, c) != null) return c;
			if (c instanceof java.awt.Container) {
				java.awt.Component found = findEditor((java.awt.Container) c);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A recipe server that does not answer: the download fails with an IOException, no recipe is loaded. */
	@Test(timeout = 60000)
	public void serverThatDoesNotAnswerFailsTheDownload() throws Exception {
		OnlineRecipe recipe = new OnlineRecipe(profile(), profile().getLocale(), "Tomato soup", "Soups", "Soups", 4, "",
				(String) null, (String) null, (String) null, "", "", "1001", false);
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		String closedPort = String.valueOf(closed.getLocalPort());
		closed.close();
		System.setProperty("http.proxyPort", closedPort);
		try {
			recipe.download(false);
			fail("the download must fail when the server does not answer");
		} catch (IOException expected) {
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(recipe.isLoaded());
	}
}
