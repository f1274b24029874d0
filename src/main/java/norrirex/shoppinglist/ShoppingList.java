/*
 * The main window and the program-wide settings it relies on. Static fields are set up in the
 * order they are written: the string bundle, then the default properties, then the preferences
 * built on them. Only after that does the static block record the trial start and work out whether
 * the trial has expired. The constructor builds a split pane with a tabbed sidebar on the left and
 * the program's tabs on the right, sizes and centres it from the preferences, and may start an
 * update check on another thread. main enlarges the Swing fonts, then builds and shows the window
 * on the event dispatch thread.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import java.awt.BorderLayout;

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
	/**
	 * This is taken once, when the class loads, from the working directory at that time.
	 */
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

	/**
	 * Each flavour's MIME type is built by createFlavor, for example
	 * "application/x-shoppinglist-item;class=java.lang.Object".
	 */
	public static final DataFlavor itemFlavor = createFlavor("item", "Item");
	public static final DataFlavor recipeFlavor = createFlavor("recipe", "Recipe");
	public static final DataFlavor menuEntryFlavor = createFlavor("menu-entry", "Menu entry");
	public static final DataFlavor menuListFlavor = createFlavor("menu-list", "Menu list");

	/**
	 * There is a single entry, so findSupportedLocale returns Locale.US whatever locale it is
	 * given.
	 */
	private static final Locale[] supportedLocales = { Locale.US };
	private static final ResourceBundle strings = ResourceBundle.getBundle("norrirex.shoppinglist.strings", Locale.US);
	/**
	 * The defaults must be loaded before the preferences line runs, because the preferences are
	 * built from them and the static block below reads the preferences.
	 */
	private static final Properties defaults = loadDefaults();
	private static final Preferences preferences = new Preferences(defaults);
	private static final RegistrationKey registrationValidator = new RegistrationKey(8, 3137, 11, 23);
	/**
	 * This is worked out when the class loads and changes only through clearTrialExpired.
	 */
	private static boolean trialExpired;
	/**
	 * One word index is kept per supported locale, filled on first request by
	 * getTemplateForLocale.
	 */
	private static final Hashtable templateIndexes = new Hashtable();

	/** The window that shows the version information (the About box). */
	public static JFrame versionStore = null;
	/**
	 * Until the constructor runs, getInstance returns null.
	 */
	private static ShoppingList instance = null;

	static {
		// On the first run the current time in milliseconds is stored as the trial start; later
		// runs keep the stored value.
		if (getPreference("trialDate").equals("")) {
			setPreference("trialDate", String.valueOf(new Date().getTime()));
		}
		// A valid registration number means the trial never counts as expired.
		trialExpired = !isRegistered() && RegistrationKey.isTrialExpired();
	}

	private JSplitPane splitPane;
	private MainTabbedPane tabbedPane;
	private TabStripUI tabStrip = new TabStripUI();
	private JTabbedPane sidebar;
	private ItemSelectorPanel libraryPanel;
	private MenuRecipePanel menuListPanel;
	private IngredientList calendarList;
	private int sidebarWidth = 260;

	/**
	 * Builds the main window: the calendar sidebar on the left and the
	 * tabs of the program on the right.
	 */
	public ShoppingList() {
		super(longAppName);
		// The instance is set before anything else is built, so getInstance already returns this
		// window while the constructor is still running.
		instance = this;
		installDefaultTemplate();
		versionStore = new AboutDialog("");
		// The close button itself does nothing; any reaction to closing comes from the window
		// listener added below.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		tabbedPane = new MainTabbedPane(this);
		tabbedPane.setUI(tabStrip);
		// The library panel and both menu managers are built on this one document of the
		// shopping-list panel, each manager as a separate instance.
		Category3 document = tabbedPane.getShoppingListPanel().getDocument();
		libraryPanel = new ItemSelectorPanel(document);
		menuListPanel = new MenuRecipePanel(new MenuManager(document), libraryPanel.getTable());
		calendarList = new IngredientList(new MenuManager(document));
		JPanel calendarPanel = new JPanel(new BorderLayout());
		calendarPanel.add(libraryPanel, BorderLayout.NORTH);
		calendarPanel.add(menuListPanel, BorderLayout.CENTER);
		sidebar = new JTabbedPane();
		sidebar.addTab(ShoppingList.getLocalizedString("calendarTab"), calendarPanel);
		sidebar.addTab(ShoppingList.getLocalizedString("menusTitle"), calendarList);
		splitPane.setLeftComponent(sidebar);
		splitPane.setRightComponent(tabbedPane);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		addWindowListener(new ShoppingList$5(this, tabbedPane));
		// Integer.parseInt throws NumberFormatException if either size preference is not a whole
		// number.
		setSize(Integer.parseInt(getPreference("windowWidth")), Integer.parseInt(getPreference("windowHeight")));
		Point center = getScreenCenter();
		// The window is centred after setSize, because the offset uses the window's width and
		// height.
		setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
		tabbedPane.selectStartTab();
		// Only the exact text "true" opens the sidebar; any other value hides it.
		if (getPreference("displayCalendarAtStart").equals("true")) {
			showSidebar();
		} else {
			hideSidebar();
		}
		if (getPreference("checkSoftwareUpdateAutomatically").equals("true")) {
			// The update check runs on its own thread, so building and showing the window does not
			// wait for it.
			new Thread(new ShoppingList$13(this)).start();
		}
	}

	/** The look of the tab strip, which can be hidden while a tab edits modally. */
	static class TabStripUI extends MetalTabbedPaneUI {
		boolean visible = true;

		protected int calculateTabAreaHeight(int placement, int runCount, int maxTabHeight) {
			// When the strip is hidden, the tab area takes no height and is not painted, so only
			// the selected tab's content shows.
			return visible ? super.calculateTabAreaHeight(placement, runCount, maxTabHeight) : 0;
		}

		protected void paintTabArea(java.awt.Graphics g, int placement, int selectedIndex) {
			if (visible) super.paintTabArea(g, placement, selectedIndex);
		}
	}

	public MainTabbedPane getMainTabbedPane() {
		return tabbedPane;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public ItemSelectorPanel getLibraryPanel() {
		return libraryPanel;
	}

	public MenuRecipePanel getMenuListPanel() {
		return menuListPanel;
	}

	public IngredientList getCalendarList() {
		return calendarList;
	}

	public boolean isCalendarTabSelected() {
		return sidebar.getSelectedIndex() == 0;
	}

	public boolean isSidebarOpen() {
		// The sidebar counts as open only when the divider is more than 10 pixels from the left
		// edge.
		return splitPane.getDividerLocation() > 10;
	}

	public void showSidebar() {
		splitPane.setDividerLocation(sidebarWidth);
	}

	public void hideSidebar() {
		// The width is remembered only while the sidebar is open. For example, with the divider at
		// 300, hiding stores 300; hiding again keeps 300, and showSidebar restores it.
		if (isSidebarOpen()) sidebarWidth = splitPane.getDividerLocation();
		splitPane.setDividerLocation(0);
	}

	public void setTabbedPaneVisible(boolean visible) {
		tabStrip.visible = visible;
		// revalidate makes the UI measure the tab area height again, so the new visibility takes
		// effect.
		tabbedPane.revalidate();
		tabbedPane.repaint();
	}

	/** Saves the menus of the sidebar that were changed. */
	public void refreshLists() {
		menuListPanel.saveMenus();
		calendarList.saveIfModified();
	}

	private static DataFlavor createFlavor(String type, String name) {
		return new DataFlavor("application/x-shoppinglist-" + type + ";class=java.lang.Object", name);
	}

	private static Properties loadDefaults() {
		Properties p = new Properties();
		try {
			// The file is looked up next to this class; on an IOException the trace is printed and
			// the defaults stay empty.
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

	/**
	 * Returns the word index of the default template of the given locale:
	 * each lower-case word mapped to the Vector of items it names.
	 */
	public static Hashtable getTemplateForLocale(Locale locale) {
		Locale l = findSupportedLocale(locale);
		Hashtable index = (Hashtable) templateIndexes.get(l);
		if (index == null) {
			try {
				// For Locale.US the resource name is "Resources/T1_en_US.snctem".
				InputStream in = ClassLoader.getSystemResourceAsStream("Resources/T1_" + l.toString() + ".snctem");
				index = TemplateStore.loadStream(in, "1").getContent().getIndex2();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed load stores an empty index, so it is not tried again for that locale.
				index = new Hashtable();
			}
			templateIndexes.put(l, index);
		}
		return index;
	}

	/**
	 * Makes the cookbook, nutrition data and nutrition script folders and installs the default template of the
	 * user's locale when the user has none.
	 */
	private static void installDefaultTemplate() {
		new File(System.getProperty("user.dir"), Cookbook.folderName2).mkdirs();
		NutritionInfo.dataDirectory.mkdirs();
		NutritionScript.scriptDir.mkdirs();
		// The template is copied only when there is no "templateIds" preference and no T1.snctem
		// file, so an existing file is never overwritten. migrateTemplates runs even if the copy
		// failed.
		if (getPreference("templateIds").equals("") && !new File(TemplateStore.templateDir, "T1.snctem").exists()) {
			try {
				TemplateStore.templateDir.mkdirs();
				InputStream in = ClassLoader.getSystemResourceAsStream("Resources/T1_" + getDefaultLocale().toString() + ".snctem");
				Files.copy(in, new File(TemplateStore.templateDir, "T1.snctem").toPath());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			TemplateStore.migrateTemplates();
		}
	}

	public void copyToClipboard(Transferable contents) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
	}

	public static String getLocalizedString(String key) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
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
		// Matching tries an exact match, then the same language, then falls back to the first
		// supported locale. For example, Locale.UK matches by language "en"; a null locale skips
		// the second loop and gets the first entry.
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
		// The base bundle reports an empty locale; in that case the first supported locale is
		// returned.
		return strings.getLocale().toString().equals("") ? supportedLocales[0] : strings.getLocale();
	}

	/** The locale of the unit tables. */
	public static Locale getUnitLocale() {
		return getDefaultLocale();
	}

	public static boolean isRegistered() {
		// The stored number is checked again on every call.
		return registrationValidator.isValidKey(getPreference("registrationNumber"));
	}

	public static RegistrationKey getRegistrationValidator() {
		return registrationValidator;
	}

	public static boolean isTrialExpired() {
		return trialExpired;
	}

	public static void clearTrialExpired() {
		// After a registration, this recomputes the flag from the current registration number.
		trialExpired = !isRegistered() && RegistrationKey.isTrialExpired();
	}

	private static Font getFont(String prefix) {
		// The font comes from three preferences named after the prefix; for example, "title" reads
		// titleFontFamily, titleFontStyle and titleFontSize.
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
		// The maximum window bounds leave out screen insets such as taskbars. For example, bounds
		// of 0,0,1920,1040 give the point (960, 520).
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	/** Enlarges the fonts of the program's controls by the "baseFontSize" setting (0, 2 or 4 points). */
	private static void applyBaseFontSize() {
		int increase = Integer.parseInt(getPreference("baseFontSize"));
		if (increase == 0) return;
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				FontUIResource font = (FontUIResource) value;
				// Every font entry grows by the same amount; for example, a 12-point font becomes
				// 14-point with a setting of 2.
				UIManager.put(key, new FontUIResource(font.deriveFont(font.getSize2D() + increase)));
			}
		}
	}

	public static void main(String[] args) {
		// The fonts must be changed before any component is built, because Swing components take
		// their fonts from these defaults when they are created.
		applyBaseFontSize();
		// The window is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ShoppingList window = new ShoppingList();
				window.setVisible(true);
				// The tip appears only after the main window is visible.
				if (getPreference("displayTipAtStart").equals("true")) {
					window.tabbedPane.createHelpMenu("home.html").showTip();
				}
			}
		});
	}
}
