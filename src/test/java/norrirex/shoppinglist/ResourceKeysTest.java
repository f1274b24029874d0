/*
 * Checks that every literal key a main source file passes to a string, unit-text or setting lookup
 * has a value at start. It reads the strings bundle, the US units bundle and defaults.properties,
 * then scans each file in the main source folder with the regular expressions below. A first pass
 * over all files gathers the setting keys that some file compares with null; a second pass then
 * matches each key and records misses as "file: kind key". The test fails once, listing every miss
 * together.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every key that a source file reads as a string or a setting resolves at start. */
public class ResourceKeysTest {

	/**
	 * Only a quoted literal key after "ShoppingList." is captured, so
	 * ShoppingList.getString("okButton") yields okButton, while a key held in a variable is never
	 * checked.
	 */
	private static final Pattern STRING_KEY = Pattern.compile("ShoppingList\\s*\\.\\s*(?:getLocalizedString|getString)\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");
	/**
	 * The first argument may hold no comma or parenthesis, so getBundleString(bundle, "kg") yields
	 * kg, but a call nested in the first argument is not matched.
	 */
	private static final Pattern UNIT_KEY = Pattern.compile("getBundleString\\s*\\([^,()]+,\\s*\"([^\"]+)\"\\s*\\)");
	/**
	 * Setting keys read and then compared with == null or != null are allowed to have no default.
	 */
	private static final Pattern UNSET_SETTING = Pattern.compile("getPreference\\(\\s*\"([^\"]+)\"\\s*\\)\\s*[!=]=\\s*null");
	private static final Pattern SETTING_KEY = Pattern.compile("ShoppingList\\s*\\.\\s*(?:getPreference|getProperty)\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");

	@Test
	public void everyKeyReadByTheSourcesResolves() throws Exception {
		// A missing bundle throws here and fails the test before any file is scanned.
		ResourceBundle strings = ResourceBundle.getBundle("norrirex.shoppinglist.strings");
		ResourceBundle units = ResourceBundle.getBundle("units", Locale.US);
		Properties settings = new Properties();
		InputStream in = ResourceKeysTest.class.getResourceAsStream("defaults.properties");
		settings.load(in);
		in.close();
		Vector missing = new Vector();
		// Only files directly in this folder are scanned, not subfolders; the run must set the
		// basedir property.
		File[] sources = new File(System.getProperty("basedir"), "src/main/java/norrirex/shoppinglist").listFiles();
		Vector unset = new Vector();
		// This pass must cover every file before the second begins, because a null check in one
		// file excuses the same key read in another.
		for (int i = 0; i < sources.length; i++) {
			Matcher m = UNSET_SETTING.matcher(new String(Files.readAllBytes(sources[i].toPath()), StandardCharsets.UTF_8));
			while (m.find()) unset.add(m.group(1));
		}
		for (int i = 0; i < sources.length; i++) {
			String text = new String(Files.readAllBytes(sources[i].toPath()), StandardCharsets.UTF_8);
			Matcher m = STRING_KEY.matcher(text);
			while (m.find()) {
				if (!strings.containsKey(m.group(1))) missing.add(sources[i].getName() + ": string " + m.group(1));
			}
			m = UNIT_KEY.matcher(text);
			while (m.find()) {
				if (!units.containsKey(m.group(1))) missing.add(sources[i].getName() + ": unit text " + m.group(1));
			}
			m = SETTING_KEY.matcher(text);
			while (m.find()) {
				// A key with a default, or one that any file checks for null, is not reported.
				if (settings.getProperty(m.group(1)) == null && !unset.contains(m.group(1))) missing.add(sources[i].getName() + ": setting " + m.group(1));
			}
		}
		assertTrue("keys without a value: " + missing, missing.isEmpty());
	}
}
