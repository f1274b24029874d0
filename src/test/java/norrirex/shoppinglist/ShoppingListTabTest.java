/*
 * Drives the main window's "Shopping list" tab through its menu actions, table editors and file,
 * export and e-mail code, as a user would. Each test gets a new window from openWindow and loses
 * it in closeWindow, and Swing work runs on the event thread through TestHome.edt. The helpers
 * click, selectFirstGroup and checkFirstItem reach the tree view's tables directly, so the tests
 * depend on the left table showing groups and the right table showing the selected group's items.
 * E-mail goes to a GreenMail SMTP server on a free local port.
 */
package norrirex.shoppinglist;

import static norrirex.shoppinglist.TestHome.edt;
import static norrirex.shoppinglist.TestHome.find;
import static norrirex.shoppinglist.TestHome.waitForOptionPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** The "Shopping list" tab as the program builds it: items, undo, files, export and e-mail. */
public class ShoppingListTabTest {
	/**
	 * Static, so user.dir points at the fresh folder when the class loads, before openWindow
	 * builds any window.
	 */
	static final File HOME = TestHome.create("shoppinglisttab");

	ShoppingList window;
	ListEditorPanel panel;

	@Before
	public void openWindow() throws Exception {
		edt(new Callable() {
			public Object call() {
				window = new ShoppingList();
				panel = window.getMainTabbedPane().getShoppingListPanel();
				return null;
			}
		});
	}

	@After
	public void closeWindow() throws Exception {
		edt(new Callable() {
			public Object call() {
				window.dispose();
				return null;
			}
		});
	}

	/** Clicks the menu item of the window's menu bar whose action is of the given class. */
	static void click(ShoppingList window, Class actionClass) {
		JMenuBar bar = window.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				JMenuItem item = menu.getItem(j);
				// JMenu.getItem gives null for a separator, which is skipped; items are matched by
				// their action's class rather than their text, and the first match wins.
				if (item != null && actionClass.isInstance(item.getAction())) {
					// A disabled item would not run its action, so the test fails here instead of
					// at a later assertion.
					assertTrue(actionClass.getSimpleName() + " is enabled", item.isEnabled());
					item.doClick(0);
					return;
				}
			}
		}
		// Reached only after every item of every menu has been checked.
		throw new AssertionError("no menu item for " + actionClass.getSimpleName());
	}

	/** Selects the first shown group and returns it. */
	static GroupNode selectFirstGroup(ListEditorPanel p) {
		TreeSelectionSynchronizer tv = p.getTreeView();
		tv.leftTable.setRowSelectionInterval(0, 0);
		// The cast fails unless the first row of the left table is a group.
		return (GroupNode) tv.leftModel.getValueAt(0, 0);
	}

	/** Checks an item of the selected group in its row and types its quantity, as the user does. */
	static ListItem checkFirstItem(ListEditorPanel p, String quantity) {
		TreeSelectionSynchronizer tv = p.getTreeView();
		// The item is read before editing starts, so the same object is returned for the caller's
		// assertions.
		ListItem item = (ListItem) tv.rightModel.getValueAt(0, 0);
		tv.rightTable.editCellAt(0, 0);
		ItemRow row = (ItemRow) tv.rightTable.getEditorComponent();
		row.setSelected(true);
		row.setValue(quantity);
		// The callers' later checks of isMerged and getText rely on this call committing the
		// edited row to the item.
		p.stopEditing();
		return item;
	}

	@Test
	public void addEditDeleteItemsWithUndo() throws Exception {
		edt(new Callable() {
			public Object call() {
				panel.enterExtendedMode();
				GroupNode group = selectFirstGroup(panel);
				int count = group.countItems();
				TreeSelectionSynchronizer tv = panel.getTreeView();

				// The new item is inserted at index 0 and its row opens for editing, which the
				// next assertions check.
				click(window, InsertItemAction.class);
				assertEquals(count + 1, group.countItems());
				ListItem added = group.getItem(0);
				assertTrue("the new item is being edited", tv.rightTable.isEditing());
				((ItemEditorRow) tv.rightTable.getEditorComponent()).setItemText("Zucchini");
				panel.stopEditing();
				assertEquals("Zucchini", added.getName());

				// The name edit and the insert are separate undo steps: the first undo clears the
				// name back to "", the second removes the item.
				click(window, UndoAction.class);
				assertEquals("", added.getName());
				click(window, UndoAction.class);
				assertEquals(count, group.countItems());
				// Redo restores only the insert, so the item at index 0 is read again below.
				click(window, RedoAction.class);
				assertEquals(count + 1, group.countItems());

				ListItem first = group.getItem(0);
				// The row is found in the right table's model, whose row order need not match the
				// group's index.
				tv.rightTable.setRowSelectionInterval(tv.rightModel.indexOf(first), tv.rightModel.indexOf(first));
				click(window, DeleteItemAction.class);
				assertEquals(count, group.countItems());
				// getIndex gives -1 once the item is gone; after undo the same object is back at
				// index 0.
				assertEquals(-1, group.getIndex(first));
				click(window, UndoAction.class);
				assertEquals(count + 1, group.countItems());
				assertEquals(0, group.getIndex(first));
				return null;
			}
		});
	}

	@Test
	public void checkedItemIsSavedAndReopened() throws Exception {
		final File file = new File(HOME, "week" + ShoppingList.costDataPath);
		edt(new Callable() {
			public Object call() throws Exception {
				// Saves the current list to the file first, so openFile below has something to
				// read; save reports success as 0.
				FileHandler seed = new FileHandler(panel.getTemplate());
				seed.setDirectory(HOME);
				seed.setFileName(file.getName());
				assertEquals(0, seed.save());
				panel.openFile(file);
				GroupNode group = selectFirstGroup(panel);
				ListItem item = checkFirstItem(panel, "2 kg");
				assertTrue(item.isMerged());
				assertEquals("2 kg", item.getText());
				// A typed item with text "6", to check that such items survive a save and reopen.
				panel.getDocument().getAdditionalItemList().addSeparator(true, "kiwi", "6");
				assertTrue(panel.saveFile());
				// a category inserted in the template after the list was saved
				panel.getDocument().insert(new GroupNode(panel.getDocument(), "Frozen", false), 0);
				panel.getTemplate().save();

				assertTrue(panel.confirmAndReload());
				assertTrue("a new list is untitled", window.getTitle().endsWith(ShoppingList.getLocalizedString("untitledFilename")));
				ListItem fresh = panel.getDocument().getCategory(panel.getDocument().getIndex(group)).getItem(group.getIndex(item));
				// The item at the same place in the reloaded list must not carry the saved check
				// mark.
				assertFalse("a new list starts unchecked", fresh.isMerged());

				panel.openFile(file);
				Category3 doc = panel.getDocument();
				ListItem reopened = doc.getCategory(doc.getIndex(group)).getItem(group.getIndex(item));
				assertEquals(item.getName(), reopened.getName());
				// The reopened file must restore the check and quantity of the item even though
				// the template gained a category after saving.
				assertTrue(reopened.isMerged());
				assertEquals("2 kg", reopened.getText());
				GroupNode additional = doc.getAdditionalItemList();
				ListItem typed = additional.getItem(0);
				assertEquals("kiwi", typed.getName());
				assertEquals("6", typed.getText());
				return null;
			}
		});
	}

	@Test
	public void exportsCsvAndHtmlThatReadBack() throws Exception {
		// The array lets the Callable hand the names out to this thread for the checks below.
		final String[] names = new String[2];
		edt(new Callable() {
			public Object call() throws Exception {
				GroupNode group = selectFirstGroup(panel);
				ListItem item = checkFirstItem(panel, "3 lb");
				names[0] = item.getName();
				names[1] = group.getName();
				return null;
			}
		});
		// The same encoding setting is used to write and to read back, so the text compares byte
		// for byte.
		String encoding = ShoppingList.getPreference("encoding");
		File csv = new File(HOME, "list.csv");
		OutputStreamWriter out = new OutputStreamWriter(Files.newOutputStream(csv.toPath()), encoding);
		out.write(new CsvWriter(panel.getDocument()).getCsv());
		out.close();
		// A single row shows that only the one checked item is exported.
		String[] lines = new String(Files.readAllBytes(csv.toPath()), encoding).split("\r\n");
		assertEquals("one row per checked item", 1, lines.length);
		assertTrue(lines[0], lines[0].startsWith("\"0\",\"" + names[0] + "\",\"\",\"" + names[1] + "\","));
		// The quantity "3 lb" appears as two quoted fields, "3" and "lb".
		assertTrue(lines[0], lines[0].contains("\"3\",\"lb\""));

		HtmlListExporter exporter = new HtmlListExporter(panel.getDocument(), 70, encoding);
		exporter.writeHtml();
		File html = new File(HOME, "list.html");
		out = new OutputStreamWriter(Files.newOutputStream(html.toPath()), encoding);
		out.write(exporter.toString());
		out.close();
		String page = new String(Files.readAllBytes(html.toPath()), encoding);
		assertTrue(page, page.contains(names[0]));
		assertTrue(page, page.contains("3 lb"));
		// Compared upper-cased, so the check does not depend on the case the page uses for the
		// group name or its tags.
		assertTrue(page, page.toUpperCase().contains(names[1].toUpperCase()));
		assertTrue(page, page.toUpperCase().contains("</HTML>"));
	}

	/** Opens File > Send and sends the list to the given address. */
	void send(final String to) throws Exception {
		// invokeLater rather than edt, because the send action shows a modal dialog that would
		// block invokeAndWait until it closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.getFileMenu().getSendAction().actionPerformed(null);
			}
		});
		final JOptionPane pane = waitForOptionPane();
		edt(new Callable() {
			public Object call() {
				EmailForm form = (EmailForm) find(pane, EmailForm.class);
				assertNotNull("the e-mail form is shown", form);
				((JComboBox) find(form, JComboBox.class)).setSelectedItem(to);
				form.setSubject("Groceries");
				// Setting the pane's value to the Send button's text closes the dialog as if that
				// button were pressed.
				pane.setValue(ShoppingList.getLocalizedString("sendButton"));
				return null;
			}
		});
	}

	@Test
	public void sendsTheListToTheSmtpServerOfTheSetting() throws Exception {
		// Port 0 lets the system pick a free port; getSmtp().getPort() reads the one chosen.
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			ShoppingList.setPreference("SMTPServer", "127.0.0.1:" + server.getSmtp().getPort());
			ShoppingList.setPreference("emailFrom", "me@example.org");
			final String[] name = new String[1];
			edt(new Callable() {
				public Object call() {
					selectFirstGroup(panel);
					name[0] = checkFirstItem(panel, "5 oz").getName();
					return null;
				}
			});
			// An address without "@" must raise the syntax error pane; the count of received
			// messages below shows it never reaches the server.
			send("friend at example");
			final JOptionPane error = waitForOptionPane();
			edt(new Callable() {
				public Object call() {
					assertEquals(ShoppingList.getLocalizedString("addressSyntaxErrorMss"), error.getMessage());
					error.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
					return null;
				}
			});
			send("you@example.org");
			// Waits at most 20000 ms for one message.
			assertTrue("a message arrives", server.waitForIncomingEmail(20000, 1));
			MimeMessage[] received = server.getReceivedMessages();
			assertEquals("only the valid address is sent to", 1, received.length);
			String message = GreenMailUtil.getWholeMessage(received[0]);
			assertTrue(message, message.contains("Subject: Groceries"));
			assertTrue(message, message.contains("To: you@example.org"));
			assertTrue(message, message.contains("From: me@example.org"));
			assertTrue(message, message.contains(name[0]));
			assertTrue(message, message.contains("5 oz"));
		} finally {
			// Stops the server even when an assertion fails, so its port is released.
			server.stop();
		}
	}
}
