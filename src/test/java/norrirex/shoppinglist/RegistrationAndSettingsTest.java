package norrirex.shoppinglist;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registration (a number that is not valid is refused and the program stays
 * unregistered), the settings dialog's panels (saved and read back after a
 * restart of the settings), the account login, and the direct access an unregistered copy is refused.
 */
public class RegistrationAndSettingsTest {

	static final File HOME = TestHome.create("registrationandsettings");
	static Process server;
	static ShoppingList app;

	@BeforeClass
	public static void startStandInAndProgram() throws Exception {
		// Started before the program is built. The account and recipe-index tests talk to this
		// process.
		server = TestHome.startStandIn();
		TestHome.edt(new Callable() {
			public Object call() {
				return app = new ShoppingList();
			}
		});
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		if (server != null) {
			// waitFor lets the process end before the next test class starts.
			server.destroy();
			server.waitFor();
		}
	}

	/** The settings as the program reads them at start: the defaults under the saved preferences file. */
	static Properties restartSettings() throws IOException {
		Properties defaults = new Properties();
		InputStream in = ShoppingList.class.getResourceAsStream("defaults.properties");
		defaults.load(in);
		in.close();
		return new Preferences(defaults);
	}

	static Vector find(Container root, Class type) {
		Vector found = new Vector();
		Component[] children = root.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) found.add(children[i]);
			if (children[i] instanceof Container) found.addAll(find((Container) children[i], type));
		}
		return found;
	}

	static Vector menuTexts(HelpMenu menu) {
		Vector texts = new Vector();
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item != null) texts.add(item.getText());
		}
		return texts;
	}

	/** Numbers that fail the format, the limit or the checksums are refused; stored anyway, they do not register the program. */
	@Test(timeout = 60000)
	public void invalidRegistrationNumberIsRefused() throws Exception {
		// Each test here has a 60-second timeout, so a dialog that never opens fails the test
		// instead of blocking the run.
		RegistrationKey validator = ShoppingList.getRegistrationValidator();
		String[] refused = {"", "ABC", "AB12345678X", "AB 2345678", "ab1234567@", "0000000000", "ZZZZZZZZZZ", "7Q1234ABCD"};
		for (int i = 0; i < refused.length; i++) {
			assertFalse(refused[i], validator.isValidKey(refused[i]));
		}

		ShoppingList.setPreference("registrationName", "Test User");
		// A refused number is saved in the preferences. The checks below show it is kept on disk
		// but does not register the program.
		ShoppingList.setPreference("registrationNumber", "7Q1234ABCD");
		ShoppingList.savePreferences();
		ShoppingList.clearTrialExpired();
		assertFalse(ShoppingList.isRegistered());
		// The trial key of an unregistered copy is built from the saved trial date.
		assertEquals("UNREGISTERED" + ShoppingList.getPreference("trialDate"), RegistrationKey.normalizeTrialKey(null));
		assertEquals("7Q1234ABCD", restartSettings().getProperty("registrationNumber"));

		// the Help menu still offers buying and registering
		HelpMenu help = app.getMainTabbedPane().createHelpMenu("shoppingList.html");
		Vector texts = menuTexts(help);
		assertTrue(texts.toString(), texts.contains(ShoppingList.getLocalizedString("registrationItem")));
		assertTrue(texts.toString(), texts.contains(ShoppingList.getLocalizedString("buyNowItem")));
	}

	/** Equal texts, or the same number or colour written in another form. */
	static boolean sameSetting(String a, String b) {
		// "1" and "1.0" count as the same number, and "#FFFFFF" and "0xffffff" as the same colour.
		// Texts that are neither must match exactly.
		if (a.equals(b)) return true;
		try {
			return Double.parseDouble(a) == Double.parseDouble(b);
		} catch (NumberFormatException e) {
		}
		try {
			return java.awt.Color.decode(a).equals(java.awt.Color.decode(b));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** OK in the settings dialog keeps what was not changed and saves what was, read back after a restart. */
	@Test(timeout = 60000)
	public void changedPreferenceIsSavedAndReadBack() throws Exception {
		// Saved first, so that before holds exactly what is on disk now.
		ShoppingList.savePreferences();
		Properties before = restartSettings();
		// StartupSettingsPanel knows the base font sizes 0, 2 and 4; with another value OK changes it and shows a restart message
		assertTrue("baseFontSize=" + before.getProperty("baseFontSize"), "0 2 4".contains(before.getProperty("baseFontSize")) && before.getProperty("baseFontSize").length() == 1);
		JDialog dialog = new JDialog();
		AddressSettings tabs = new AddressSettings(dialog, app.getMainTabbedPane().getShoppingListPanel().getDocument());

		// what MainTabbedPane.performEdit does when the dialog is confirmed, with nothing changed
		tabs.refresh();
		ShoppingList.savePreferences();
		Properties unchanged = restartSettings();
		Vector differences = new Vector();
		for (Enumeration e = before.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// maxItemId counts the items the panels create; start tab 0 and 1 both open the shopping list
			if (key.equals("maxItemId") || key.equals("startTabIndex")) continue;
			if (!sameSetting(before.getProperty(key), unchanged.getProperty(key)))
				differences.add(key + ": " + before.getProperty(key) + " -> " + unchanged.getProperty(key));
		}
		assertTrue(differences.toString(), differences.isEmpty());

		// change the check boxes of the update panel and the SMTP server of the e-mail panel
		JCheckBox softwareUpdate = null;
		JCheckBox indexUpdate = null;
		Vector boxes = find(tabs, JCheckBox.class);
		for (int i = 0; i < boxes.size(); i++) {
			JCheckBox box = (JCheckBox) boxes.get(i);
			if (box.getText().equals(ShoppingList.getLocalizedString("checkSoftwareUpdateAutomaticallyButton"))) softwareUpdate = box;
			if (box.getText().equals(ShoppingList.getLocalizedString("checkIndexUpdateAutomaticallyButton"))) indexUpdate = box;
		}
		assertNotNull(softwareUpdate);
		assertNotNull("the update panel shows the index update box", indexUpdate);
		// The index box is compared below against its own new state, because its starting value is
		// not taken from before.
		indexUpdate.setSelected(!indexUpdate.isSelected());
		boolean wasOn = "true".equals(before.getProperty("checkSoftwareUpdateAutomatically"));
		softwareUpdate.setSelected(!wasOn);
		// the e-mail tab is the last one; its first field is the SMTP server
		JTextField smtp = (JTextField) find((Container) tabs.getComponentAt(tabs.getTabCount() - 1), JTextField.class).get(0);
		// The trailing space must be trimmed when the setting is saved.
		smtp.setText("smtp.test.example ");
		tabs.refresh();
		ShoppingList.savePreferences();
		dialog.dispose();

		Properties after = restartSettings();
		assertEquals(String.valueOf(!wasOn), after.getProperty("checkSoftwareUpdateAutomatically"));
		assertEquals(String.valueOf(indexUpdate.isSelected()), after.getProperty("checkIndexUpdateAutomatically"));
		assertEquals("smtp.test.example", after.getProperty("SMTPServer"));
		assertEquals(before.getProperty("emailTo"), after.getProperty("emailTo"));
	}

	/** An account made in CreateAccountDialog logs in through LoginDialog; a wrong password is refused. */
	@Test(timeout = 60000)
	public void accountIsCreatedAndLogsIn() throws Exception {
		ShoppingList.setPreference("emailFrom", "cook@test.example");  // the dialogs' e-mail field
		String[] passwords = {"secret", "wrong", "secret"};
		String[] answers = {"createAccountSuccessfulMss", "incorrectLoginInfoWarning", "loginSuccessfulMss"};
		for (int i = 0; i < 3; i++) {
			// Round 0 creates the account, round 1 logs in with a wrong password, and round 2
			// retries.
			final boolean create = i == 0;
			// The third round opens no dialog. The login dialog stays open after the refusal and
			// takes the retry.
			if (i < 2) SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (create) new CreateAccountDialog(); else new LoginDialog();
				}
			});
			final JTextField password = (JTextField) TestHome.waitFor(JPasswordField.class, null);
			final String typed = passwords[i];
			TestHome.edt(new Callable() {
				public Object call() {
					password.setText(typed);
					return null;
				}
			});
			TestHome.press(ShoppingList.getLocalizedString(create ? "createAccountButton" : "loginAccountButton"));
			assertEquals(ShoppingList.getLocalizedString(answers[i]), TestHome.answer(Integer.valueOf(JOptionPane.OK_OPTION)));
		}
		// Only the password's String.hashCode, as a decimal string, is kept in the preferences.
		assertEquals(String.valueOf("secret".hashCode()), ShoppingList.getPreference("DBpasswordHash"));
	}

	/** "Download direct access recipe index?" Yes, in an unregistered copy: the refusal shows, no recipe is listed. */
	@Test(timeout = 60000)
	public void unregisteredCopyGetsNoRecipeIndex() throws Exception {
		final MainScrollPane2 tab = (MainScrollPane2) app.getMainTabbedPane().getComponentAt(3);
		// invokeLater, because reloadList asks a modal question. answer replies Yes to it, then OK
		// to the refusal that follows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tab.reloadList();
			}
		});
		assertEquals(ShoppingList.getLocalizedString("downloadDARecipeIndexQuestion"), TestHome.answer(Integer.valueOf(JOptionPane.YES_OPTION)));
		String refusal = TestHome.answer(Integer.valueOf(JOptionPane.OK_OPTION));
		assertTrue(refusal, refusal.contains("needs a registered copy"));
		// After the refusal, the browser's recipe index stays empty.
		assertEquals(0, RecipeBrowserPanel.accessRecipeIndex((RecipeBrowserPanel) tab.getViewport().getView()).getSize());
	}
}
