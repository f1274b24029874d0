package norrirex.shoppinglist;

import static norrirex.shoppinglist.TestHome.answer;
import static norrirex.shoppinglist.TestHome.edt;
import static norrirex.shoppinglist.TestHome.press;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "Direct access" tab against the recipe server stand-in (stubs/server.py):
 * the recipe index and its categories, one recipe fetched and copied into a
 * cookbook, a recipe shared, and a recipe server that does not answer.
 */
public class DirectAccessTest {

	static final File HOME = TestHome.create("directaccess");
	/** Registered with the stand-in only, not valid for the program. */
	static final String NUMBER = "DA-TEST-0001";
	static Process server;
	static String port;
	static ShoppingList app;

	@BeforeClass
	public static void startStandInAndProgram() throws Exception {
		server = TestHome.startStandIn(NUMBER);
		port = System.getProperty("http.proxyPort");
		edt(new Callable() {
			public Object call() {
				return app = new ShoppingList();
			}
		});
		ShoppingList.setPreference("registrationNumber", NUMBER);
		assertFalse(ShoppingList.isRegistered());
	}

	static void reloadList() throws Exception {
		edt(new Callable() {
			public Object call() {
				((MainScrollPane2) app.getMainTabbedPane().getComponentAt(3)).reloadList();
				return null;
			}
		});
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

	/** The index as the tab's update fetches it, kept when a download is refused, its categories, and the index the tab opens from disk. */
	@Test(timeout = 60000)
	public void indexIsDownloadedAndListedByCategory() throws Exception {
		final OnlineRecipeIndex index = (OnlineRecipeIndex) OnlineRecipeIndex.create(profile());
		index.reset();
		assertEquals(0, OnlineRecipeIndex.create(profile()).getSize());
		assertEquals(3, index.updateIndex());
		assertEquals(3, index.getSize());
		assertTrue(index.getLastUpdate() > 0);

		// a refused download keeps the index the tab had
		ShoppingList.setPreference("registrationNumber", "DA-TEST-UNKNOWN");
		try {
			Thread download = new Thread() {
				public void run() {
					index.downloadIndex();
				}
			};
			download.start();
			answer(Integer.valueOf(JOptionPane.OK_OPTION));
			download.join(20000);
		} finally {
			ShoppingList.setPreference("registrationNumber", NUMBER);
		}
		index.save();
		assertEquals(3, OnlineRecipeIndex.create(profile()).getSize());

		// the tab opens the saved index and lists a category chosen in its combo box
		reloadList();
		RecipeBrowserPanel panel = directAccessPanel();
		OnlineRecipeIndex shown = RecipeBrowserPanel.accessRecipeIndex(panel);
		assertEquals(3, shown.getSize());
		final JComboBox combo = RecipeBrowserPanel.accessCategoryCombo(panel);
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
		edt(new Callable() {
			public Object call() {
				combo.setSelectedItem(chosen);
				return null;
			}
		});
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
		reloadList();
		final RecipeBrowserPanel panel = directAccessPanel();
		OnlineRecipeIndex shown = RecipeBrowserPanel.accessRecipeIndex(panel);
		shown.setFilterCategories(null);
		int row = -1;
		for (int i = 0; i < shown.getSize(); i++) {
			if ("1001".equals(shown.getRecipe(i).getSourceId())) row = i;
		}
		assertTrue(row >= 0);
		final int selected = row;
		edt(new Callable() {
			public Object call() {
				RecipeBrowserPanel.accessRecipeTable(panel).setSelectedIndex(selected);
				return null;
			}
		});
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

		// the tab's "save", confirmed in its import dialog
		CookbookPanel cookbookPanel = app.getMainTabbedPane().getRecipePanel().getBookView();
		final Cookbook cookbook = cookbookPanel.getCookbook();
		int before = cookbook.getSize();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.saveRecipe();
			}
		});
		press(ShoppingList.getLocalizedString("saveImportButtonText"));
		assertEquals(Integer.valueOf(before + 1), edt(new Callable() {
			public Object call() {
				return Integer.valueOf(cookbook.getSize());  // once saveRecipe has returned
			}
		}));
		Cookbook reopened = Cookbook.loadCookbook(cookbookPanel.getContext(), cookbook.getCookbookName());
		Recipe copy = null;
		for (int i = 0; i < reopened.getSize(); i++) {
			if ("Tomato soup".equals(reopened.getRecipe(i).getName())) copy = reopened.getRecipe(i);
		}
		assertNotNull(copy);
		copy.load(false);
		assertEquals(4, copy.getItems().size());
		assertEquals(2, ((ShoppingListItem) copy.getItems().elementAt(2)).getQuantity(), 1e-9);  // olive oil, 2 tbsp
		assertEquals("1001", copy.getSourceId());
	}

	/** "Share" in the cookbook: "No account" makes an account, the terms are accepted, the recipe is uploaded. */
	@Test(timeout = 60000)
	public void recipeIsSharedWithANewAccount() throws Exception {
		final CookbookPanel book = app.getMainTabbedPane().getRecipePanel().getBookView();
		final Recipe recipe = book.getCookbook().getRecipe(book.getCookbook().addNewRecipe());
		recipe.setName("Pea soup");
		recipe.save();
		Process own = TestHome.startStandIn();  // the upload stays on this stand-in only
		try {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					book.selectRecipe(recipe, false);
					book.uploadRecipeToServer();
				}
			});
			press(ShoppingList.getLocalizedString("noAccountButton"));
			answer(ShoppingList.getLocalizedString("IAgreeOption"));  // the recipe server's terms
			answer(Integer.valueOf(JOptionPane.OK_OPTION));  // the categories
			assertEquals(ShoppingList.getLocalizedString("recipeUploadSuccessfulMss1") + "U1" + ShoppingList.getLocalizedString("recipeUploadSuccessfulMss2"),
					answer(Integer.valueOf(JOptionPane.OK_OPTION)));
		} finally {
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
