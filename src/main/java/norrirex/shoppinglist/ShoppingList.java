package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The program's main window and its shared settings: localized strings,
 * preferences, fonts, colours, product names and the licence state.
 */
public class ShoppingList extends JFrame {

	public static final String productName = "ShoppingList";
	public static final String menuAppName = "Shopping List";
	public static final String longAppName = "norrirex Shopping List";
	public static final String menuProductName = "norrirex Shopping List 3.4";
	public static final String productName341 = "norrirex Shopping List 3.4.1";
	public static final String websiteUrl = "http://www.shoppinglist.example";
	public static final String updateFileName = "version.txt";
	public static final String updateNowPage = "update.html";
	public static final String aboutMenuKey = "about";
	public static final String costDataPath = ".snc";
	public static final String appDirectory = System.getProperty("user.dir") + File.separator;

	public static final String serifFamilyName = "Serif";
	public static final String sansSerifFamilyName = "SansSerif";
	public static final String titleFamilyName = "SansSerif";
	public static final String footnoteFamilyName = "SansSerif";
	public static final Font smallFont = new Font(sansSerifFamilyName, Font.PLAIN, 10);
	public static final Font boldFont = new Font(sansSerifFamilyName, Font.BOLD, 12);

	public static final Color selectionColor = new Color(184, 207, 229);
	public static final Color panelBackground = new Color(238, 238, 238);
	public static final Color panelColor = new Color(230, 234, 240);
	public static final Color lineColor = new Color(224, 232, 240);
	private static final Color menuBarColor = new Color(220, 226, 234);

	public static final DataFlavor itemFlavor = createFlavor("item", "Item");
	public static final DataFlavor recipeFlavor = createFlavor("recipe", "Recipe");
	public static final DataFlavor menuEntryFlavor = createFlavor("menu-entry", "Menu entry");
	public static final DataFlavor menuListFlavor = createFlavor("menu-list", "Menu list");

	private static final Locale[] supportedLocales = { Locale.US };
	private static final ResourceBundle strings = ResourceBundle.getBundle("norrirex.shoppinglist.strings", Locale.US);
	private static final Properties defaults = loadDefaults();
	private static final Preferences preferences = new Preferences(defaults);
	private static final RegistrationKey registrationValidator = new RegistrationKey(8, 3137, 11, 23);
	private static boolean trialExpired;

	/** The window that shows the version information, when one is open. */
	public static JFrame versionStore = null;
	private static ShoppingList instance = null;

	static {
		if (getPreference("trialDate").equals("")) {
			setPreference("trialDate", String.valueOf(new Date().getTime()));
		}
		trialExpired = !isRegistered() && RegistrationKey.isTrialExpired();
	}

	public ShoppingList() {
		super(longAppName);
		instance = this;
		versionStore = new AboutDialog("");
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setSize(Integer.parseInt(getPreference("windowWidth")), Integer.parseInt(getPreference("windowHeight")));
		Point center = getScreenCenter();
		setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
		if (getPreference("checkSoftwareUpdateAutomatically").equals("true")) {
			new Thread(new ShoppingList$13(this)).start();
		}
	}

	private static DataFlavor createFlavor(String type, String name) {
		return new DataFlavor("application/x-shoppinglist-" + type + ";class=java.lang.Object", name);
	}

	private static Properties loadDefaults() {
		Properties p = new Properties();
		try {
			InputStream in = ShoppingList.class.getResourceAsStream("defaults.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}

	public static ShoppingList getInstance() {
		return instance;
	}

	public static String getLocalizedString(String key) {
		return strings.getString(key);
	}

	public static String getString(String key) {
		return getLocalizedString(key);
	}

	public static String getPreference(String key) {
		return preferences.getProperty(key);
	}

	public static String getProperty(String key) {
		return getPreference(key);
	}

	public static void setPreference(String key, String value) {
		preferences.setProperty(key, value);
	}

	public static void removePreference(String key) {
		preferences.remove(key);
	}

	public static void savePreferences() {
		preferences.savePreferences();
	}

	public static Locale[] getSupportedLocales() {
		return supportedLocales;
	}

	/**
	 * Returns the supported locale that matches the given one: the same
	 * locale, else one of the same language, else the first supported locale.
	 */
	public static Locale findSupportedLocale(Locale locale) {
		for (int i = 0; i < supportedLocales.length; i++) {
			if (supportedLocales[i].equals(locale)) return supportedLocales[i];
		}
		for (int i = 0; i < supportedLocales.length; i++) {
			if (locale != null && supportedLocales[i].getLanguage().equals(locale.getLanguage())) return supportedLocales[i];
		}
		return supportedLocales[0];
	}

	/** The locale of new recipes and lists, from the "defaultLocale" setting. */
	public static Locale getDefaultLocale() {
		return findSupportedLocale(UiUtil.parseLocale(getPreference("defaultLocale")));
	}

	/** The locale of the program's texts. */
	public static Locale getResourceLocale() {
		return strings.getLocale().toString().equals("") ? supportedLocales[0] : strings.getLocale();
	}

	/** The locale of the unit tables. */
	public static Locale getUnitLocale() {
		return getDefaultLocale();
	}

	public static boolean isRegistered() {
		return registrationValidator.isValidKey(getPreference("registrationNumber"));
	}

	public static RegistrationKey getRegistrationValidator() {
		return registrationValidator;
	}

	public static boolean isTrialExpired() {
		return trialExpired;
	}

	public static void clearTrialExpired() {
		trialExpired = !isRegistered() && RegistrationKey.isTrialExpired();
	}

	private static Font getFont(String prefix) {
		return UiUtil.createFont(getPreference(prefix + "FontFamily"), Integer.parseInt(getPreference(prefix + "FontStyle")),
				Integer.parseInt(getPreference(prefix + "FontSize")));
	}

	public static Font getTextFont() {
		return getFont("text");
	}

	public static Font getTitleFont() {
		return getFont("title");
	}

	public static Font getSubtitleFont() {
		return getFont("subtitle");
	}

	public static Font getFootnoteFont() {
		return getFont("footnote");
	}

	public static String[] getAvailableFontFamilies() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	public static Color getMenuBarColor() {
		return menuBarColor;
	}

	public static Point getScreenCenter() {
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ShoppingList().setVisible(true);
			}
		});
	}
}
