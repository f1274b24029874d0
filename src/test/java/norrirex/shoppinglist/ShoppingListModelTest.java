package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/** The shopping list document built through the tree model: list files that cannot be read leave it as it was. */
public class ShoppingListModelTest {

	/**
	 * HOME is created when the class initialises, so user.dir points at the fresh folder before
	 * the test body runs.
	 */
	static final File HOME = newHome();

	static File newHome() {
		try {
			File home = Files.createTempDirectory("t34-list").toFile();
			System.setProperty("user.dir", home.getPath());
			return home;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A list of one category with two items, as the Shopping list tab's insert actions build it. */
	private static TemplateStore newList() {
		Category3 doc = new Category3(1, Locale.US, "Groceries", "Weekly shopping");
		doc.refreshCategories(); // as the list tab does with a template it shows
		UndoableTreeModel model = new UndoableTreeModel(doc);
		GroupNode produce = new GroupNode(null, "Produce", false);
		model.insertNodeInto(produce, doc, 0);
		// Each item is inserted empty and named only afterwards, as the tab's insert actions do.
		ListItem apples = new ListItem(null, "", "", false);
		model.insertNodeInto(apples, produce, 0);
		apples.setName("apples");
		ListItem milk = new ListItem(null, "", "", false);
		model.insertNodeInto(milk, produce, 1);
		milk.setName("milk");
		return new TemplateStore(doc, "");
	}

	@Test
	public void listFileThatCannotBeReadLeavesTheListAsItWas() throws Exception {
		TemplateStore template = newList();
		ListItem milk = template.getContent().getCategory(0).getItem(1);
		milk.setMerged(true);
		FileHandler handler = new FileHandler(template);
		// a file that does not exist, and one that is not a list file
		File garbage = new File(HOME, "notes.snc");
		Files.write(garbage.toPath(), "not a shopping list".getBytes("UTF-8"));
		// Both cases return 3: a file that does not exist, and a file whose content is not a list.
		assertEquals(3, handler.openFile(new File(HOME, "missing.snc")));
		assertEquals(3, handler.openFile(garbage));
		// The handler still holds the same template, and milk keeps its check, so a failed open
		// changed nothing.
		assertSame(template, handler.getTemplate());
		assertTrue(milk.isMerged());
		assertEquals(1, template.getContent().getCategory(0).countCheckedItems());
		// the template itself: a missing or damaged file is an error, not an empty list
		try {
			// loadFile must throw here. If it returns, the assertFalse below fails the test.
			TemplateStore.loadFile(garbage, "1");
			assertFalse("a damaged template was read", true);
		} catch (IOException expected) {
		}
	}
}
