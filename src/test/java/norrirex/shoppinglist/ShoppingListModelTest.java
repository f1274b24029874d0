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

/** The shopping list document: built through the tree model, checked, saved and opened again. */
public class ShoppingListModelTest {

	static final File HOME = newHome();

	static File newHome() {
		try {
			File home = Files.createTempDirectory("t34-list").toFile();
			System.setProperty("user.dir", home.getPath());
			new File(home, "Templates").mkdirs(); // made by the program at its start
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
		ListItem apples = new ListItem(null, "", "", false);
		model.insertNodeInto(apples, produce, 0);
		apples.setName("apples");
		ListItem milk = new ListItem(null, "", "", false);
		model.insertNodeInto(milk, produce, 1);
		milk.setName("milk");
		return new TemplateStore(doc, "");
	}

	@Test
	public void listIsCheckedSavedAndOpenedBack() throws Exception {
		TemplateStore template = newList();
		Category3 doc = template.getContent();
		GroupNode produce = doc.getCategory(0);
		ListItem apples = produce.getItem(0);
		// check one item and type its amount, as the item check box and editor do
		apples.setMerged(true);
		apples.setText("2 lb");
		assertEquals(1, produce.countCheckedItems());
		assertEquals(1, doc.countNonEmptyCategories());

		// save the list (Shopping list tab: template, then the list file)
		template.save();
		FileHandler handler = new FileHandler(template);
		handler.setDirectory(HOME);
		handler.setFileName("week.snc");
		assertEquals(0, handler.save());

		// a later session: the template is read from the user's folder, then the list file is opened
		FileHandler reopened = new FileHandler(TemplateStore.load("1"));
		assertEquals(0, reopened.openFile(new File(HOME, "week.snc")));
		Category3 back = reopened.getTemplate().getContent();
		assertEquals("Groceries", back.getName());
		assertEquals("Weekly shopping", back.getDescription());
		assertEquals(Locale.US, back.getLocale());
		assertEquals(2, back.getCategoryCount()); // Produce and the list of additional items
		GroupNode produceBack = back.getCategory(0);
		assertEquals("Produce", produceBack.getName());
		assertEquals(produce.getListId(), produceBack.getListId());
		assertEquals(2, produceBack.countItems() - produceBack.countSeparators()); // less the blank rows for typed items
		for (int i = 0; i < 2; i++) {
			ListItem item = produce.getItem(i);
			ListItem itemBack = produceBack.getItem(i);
			assertEquals(item.getId(), itemBack.getId());
			assertEquals(item.getName(), itemBack.getName());
			assertEquals(item.getCostUnit(), itemBack.getCostUnit());
			assertEquals(item.getCostPerUnit(), itemBack.getCostPerUnit(), 0.001f);
			assertEquals(item.isMerged(), itemBack.isMerged());
			assertEquals(item.getText(), itemBack.getText());
		}
		assertEquals(1, produceBack.countCheckedItems());
		assertSame(produceBack.getItem(0), back.getRecipeById(apples.getId()));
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
		assertEquals(3, handler.openFile(new File(HOME, "missing.snc")));
		assertEquals(3, handler.openFile(garbage));
		assertSame(template, handler.getTemplate());
		assertTrue(milk.isMerged());
		assertEquals(1, template.getContent().getCategory(0).countCheckedItems());
		// the template itself: a missing or damaged file is an error, not an empty list
		try {
			TemplateStore.loadFile(garbage, "1");
			assertFalse("a damaged template was read", true);
		} catch (IOException expected) {
		}
	}
}
