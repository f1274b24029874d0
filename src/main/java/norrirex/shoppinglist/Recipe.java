package norrirex.shoppinglist;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * A recipe contains basic information on a recipe as well as pointers to items
 * in the original 'raw' ingredients list.
 */
public class Recipe implements Comparable {

	protected Category3 category;

	protected String name;
	/** The recipe categories, separated with '|'. */
	protected String categories;
	/** The locale of the recipe. */
	protected Locale locale;
	/** The file where the content is stored */
	protected File file = null;
	/** An unstructured section for information that is not part of the ingredient list. */
	protected String description = "";

	/**
	 * A list of the ingredient IDs, for quick retrieval w/o token parsing. They
	 * indicate the <code>ListItem</code> with this ID.
	 */
	protected int[] ingredientIds = null;

	/**
	 * The list of items in that recipe
	 */
	protected Vector items = new Vector();

	/** How many servings (i.e. persons fed) are hinted by the recipe */
	protected int servings = 0;
	/** Number of persons for whom the recipe is scaled. If
	 * <code>portions==1</code> and <code>servings</code>=4, it means that
	 * we should use 1/4th of each ingredient. */
	protected double portions = 0;

	/**
	 * Set once the items are read from the file; cleared by reset.
	 */
	protected boolean loaded = false;
	/**
	 * Set when the trial code is expired; the file body is then neither read nor saved.
	 */
	protected boolean expired = false;
	/** Set for recipes that cannot be edited or saved. */
	protected boolean readOnly = false;
	/** Flag indicating that at least 1 ingredient is not listed. */
	protected boolean missing = false;
	/** Set for a recipe made from a single grocery item added to a menu. */
	protected boolean groceryItem = false;
	/** Set for a copy of a recipe scaled to other servings. */
	protected boolean scaled = false;
	/** The servings and base amount of the recipe a scaled copy was made from. */
	protected int originalServings = 0;
	/**
	 * Defaults to 1, matching the base amount used when no quantity can be parsed.
	 */
	protected double originalBaseAmount = 1;
	/** The number formatter used to parse or display numbers for this recipe: uses
	 * the English format which is best suited for programmatic use. */
	protected static NumberFormat format = null;
	static {
		// English symbols keep parsing and output independent of the user's locale. 1234.567
		// formats as "1234.57", with no grouping separator, and 3.0 gives "3".
		format = NumberFormat.getNumberInstance(Locale.ENGLISH);
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
	}

	/**
	 * A link to the root recipe. When it is the root, it is usually the same
	 * recipe, not a group or another container.
	 */
	protected Recipe root = this;

	/** The recipe image. */
	protected BufferedImage image = null;

	/** Code used for unregistered trials. */
	private String localeCode = null;

	/** The nutrition summary for this recipe. */
	protected NutritionSummary summary = null;
	/** The identifier of the recipe source, "-1" when there is none. */
	protected String sourceId = "-1";

	/**
	 * Per item, the computed weight times the quantity, parallel to items, with 0 for text items.
	 * null until rebuilt.
	 */
	protected double[] itemWeights = null;
	
	/**
	 * Parallel to items: 0x01 shown in list, 0x02 cooked, 0x04 countable, and -1 for text items.
	 */
	protected short[] flags = null;
	
	protected String quantityText = "";
	/**
	 * null marks baseAmount and scaleFactor as not yet computed from quantityText.
	 */
	protected String unitSymbol = null;
	protected String duration = "";
	protected String portionSize = "";
	protected String notes = "";
	/**
	 * The base margin for this recipe, or -1 to inherit the global default.
	 */
	protected float margin = -1;
	/** The stored total cost of the recipe. */
	protected double totalCost = 0;
	/**
	 * The base amount, usually needed for unparsed quantity texts so when
	 * scaled, we have a way to take into account 1 vs 1 1/2 vs 2 kg, etc.
	 */
	protected double baseAmount = 1;
	/**
	 * The value we use to scale ingredients: initially, it will be set to
	 * baseAmount, but we can change it without modifying the recipe to simulate
	 * what we would get if we scaled the source text.
	 */
	protected double scaleFactor = 0;

	/** The recipe list (or plan) where it is included. */
	protected RecipeList recipeList = null;

	/**
	 * Portions start equal to servings, so the portion ratio starts at 1. The arrays are kept as
	 * given and may be null, in which case they are rebuilt on demand. quantityText must not be
	 * null.
	 */
	public Recipe(Category3 category, Locale locale, String name, File file, String categories,
			int servings, String quantityText,
			int[] ingredientIds, double[] itemCosts, short[] flags, String duration, String portionSize,
			double totalCost) {
		this.category = category;
		this.locale = locale;
		this.name = name;
		this.file = file;
		this.categories = categories;
		this.servings = servings;
		portions = servings;
		setQuantityText(quantityText);
		this.ingredientIds = ingredientIds;
		this.itemWeights = itemCosts;
		this.flags = flags;
		this.duration = duration;
		this.portionSize = portionSize;
		this.totalCost = totalCost;
	}
	
	/**
	 * Takes the ingredient IDs, weights and flags as comma-separated text such as "12,-1,7". A
	 * null string gives a null array.
	 */
	public Recipe(Category3 category, Locale locale, String name, File file, String categories,
			int servings, String quantityText,
			String ingredientIds, String itemCosts, String flags, String duration, String portionSize,
			double totalCost) {
		this.category = category;
		this.locale = locale;
		this.name = name;
		this.file = file;
		this.categories = categories;
		this.servings = servings;
		portions = servings;
		setQuantityText(quantityText);
		this.ingredientIds = parseIntArray(ingredientIds);
		this.itemWeights = parseDoubleArray(itemCosts);
		this.flags = parseShortArray(flags);
		this.duration = duration;
		this.portionSize = portionSize;
		this.totalCost = totalCost;
	}

	public void setRecipeList(RecipeList list) {
		recipeList = list;
	}

	public RecipeList getRecipeList() {
		return recipeList;
	}

	public Hashtable getHashtable() {
		// null when the recipe belongs to no list.
		if (recipeList != null) {
			return recipeList.getNameIndex();
		} else {
			return null;
		}
	}

	public void setRoot(Recipe newRoot) {
		root = newRoot;
	}

	public Recipe getRoot() {
		return root;
	}

	/**
	 * Collects the list of roots for this recipe.
	 * @return the root of this recipe and the roots of all included recipes.
	 */
	public Vector collectRoots() {
		// Roots are followed through getSource; duplicates are kept.
		Vector found = new Vector();
		found.add(root);
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.hasCustomMatch()) {
					Recipe rcp = ((IngredientItem) item.getIngredient()).getSource();
					if (rcp != null) {
						found.addAll(rcp.collectRoots());
					}
				}
			}
		}
		return found;
	}

	/**
	 * Collects the full list of included recipes.
	 * @return a list with at least <code>this</code>.
	 */
	public Vector collectAll() {
		// Follows getMatch, unlike collectRoots, which follows getSource.
		Vector found = new Vector();
		found.add(this);
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.hasCustomMatch()) {
					Recipe rcp = ((IngredientItem) item.getIngredient()).getMatch();
					if (rcp != null) {
						found.addAll(rcp.collectAll());
					}
				}
			}
		}
		return found;
	}

	public void markIngredientsStale() {
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.hasCustomMatch()) {
					((IngredientItem) item.getIngredient()).markStale();
				}
			}
		}
	}

	/**
	 * Checks whether a new match is OK so that we do not have recursive definitions.
	 * @param newMatch a recipe to be included inside <code>this</code>.
	 * @return <code>true</code> if we can add, <code>false</code> if this would
	 *   create inclusions that are impossible to resolve.
	 */
	public boolean canInclude(ShoppingListItem item, Recipe newMatch) {
		// We accept anything except if the same root is already found.
		if (!newMatch.collectRoots().contains(root)) {
			// Refused when this recipe's root appears among the roots of newMatch or of any recipe
			// it reaches through a source.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Entries are not trimmed, so " 3" or any non-numeric entry throws NumberFormatException.
	 */
	private int[] parseIntArray(String text) {
		if (text == null) return null;
		
		String[] comp = UiUtil.splitOn(text, ',');
		int result[] = new int[comp.length];
		for (int i=0;i<comp.length;i++) {
			result[i] = Integer.parseInt(comp[i]);
		}
		return result;
		
	}
	
	private double[] parseDoubleArray(String text) {
		if (text == null) return null;
		
		String[] comp = UiUtil.splitOn(text, ',');
		double result[] = new double[comp.length];
		for (int i=0;i<comp.length;i++) {
			result[i] = Double.parseDouble(comp[i]);
		}
		return result;
		
	}
	
	private short[] parseShortArray(String text) {
		if (text == null) return null;
		
		String[] comp = UiUtil.splitOn(text, ',');
		short result[] = new short[comp.length];
		for (int i=0;i<comp.length;i++) {
			result[i] = Short.parseShort(comp[i]);
		}
		return result;
		
	}

	/**
	 * Bit 0x01 of a packed flag value. A text item is stored as -1, which has every bit set, so it
	 * tests as shown in list and as cooked at once.
	 */
	private boolean isShowInList(short b) {
		return ((b & 0x01) == 1);
	}
	
	/**
	 * Bit 0x02. The -1 of a text item also passes this test.
	 */
	private boolean isCooked(short b) {
		return ((b & 0x02) != 0);
	}
	
	/**
	 * The bits never overlap, so the sum equals a bitwise OR. For example, shown and countable but
	 * not cooked gives 0x01 + 0x04 = 5.
	 */
	private short packFlags(boolean showInList, boolean cooked, boolean countable) {
		return (short) ((showInList ? 0x01 : 0) + (cooked ? 0x02 : 0) + (countable ? 0x04 : 0));
	}
	
	
	/**
	 * Returns the number formatter used to parse or display numbers for recipes.
	 * @return the number format object, using the English locale.
	 */
	public NumberFormat getFormat() {
		return format;
	}

	public void setCategory(Category3 newCategory) {
		category = newCategory;
		reset();
		markIngredientsStale();
	}

	public Category3 getCategory() {
		return category;
	}

	/**
	 * Returns the template for the recipe locale: the category's own one when
	 * the category uses the same supported locale, otherwise the template of the
	 * supported locale that matches the recipe.
	 */
	public Hashtable getTemplateHashtable() {
		if (ShoppingList.findSupportedLocale(getLocale()).equals(getCategory().getLocale())) {
			return getCategory().getIndex2();
		} else {
			return ShoppingList.getTemplateForLocale(ShoppingList.findSupportedLocale(getLocale()));
		}
	}

	public int compareTo(Object other) throws ClassCastException {
		// Ordering ignores case, so "apple" sorts before "Banana". A non-Recipe argument throws
		// ClassCastException.
		return name.toLowerCase().compareTo(((Recipe) other).getName().toLowerCase());
	}

	public void reset() {
		// Only the loaded state, items, description and summary are cleared. The ID, weight and
		// flag arrays stay, so cost and ingredient checks still work from them while unloaded.
		loaded = false;
		items.removeAllElements();
		description = "";
		summary = null;
	}


	/**
	 * Opens a stream onto the file containing that object's recipe.
	 * @return an input stream on the recipe file.
	 */
	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public void load(boolean includeSubRecipes) throws IOException {
		InputStream obsLoc = openInputStream();
		try {
			readFrom(obsLoc, includeSubRecipes);
			obsLoc.close();
		} catch (IOException e) {
			obsLoc.close();
			throw e;
		}

		// Automatic scaling changes only the portions; the current scale factor is passed back
		// unchanged. defaultNbPersons must parse as a double.
		if (ShoppingList.getPreference("automaticScaling").equals("true")) {
			setPortionsAndScale(Double.parseDouble(ShoppingList.getPreference("defaultNbPersons")), getScaleFactor());
		}

	}

	/**
	 * The header is the version string, then either the marker "LOCALE" followed by the locale and
	 * the trial code, or the trial code directly, in which case the locale is English. Any version
	 * string not listed below is read with the newest layout.
	 */
	protected void readFrom(InputStream obs, boolean includeSubRecipes) throws IOException {
		ObjectInputStream currentStream = new ObjectInputStream(obs);
		String currentVersion = currentStream.readUTF();
		String localeType = currentStream.readUTF();
		if (localeType.equals("LOCALE")) {
			locale = UiUtil.parseLocale(currentStream.readUTF());
			localeCode = currentStream.readUTF();
		} else {
			// No locale stored: use English and consider
			// the localeType string is the locale code
			locale = Locale.ENGLISH;
			localeCode = localeType;
		}

		// When expired, items and fields are left as they were and loaded stays false. isReady
		// then keeps reporting a file-backed recipe as unloaded.
		expired = RegistrationKey.isUnregisteredExpired(localeCode);
		// If the license is expired, we don't read the file.
		if (!expired) {
			if (currentVersion.equals("Version 2.2")) {
				readVersion22(currentStream);
			} else if (currentVersion.equals("Version 2.3")) {
				readVersion23(currentStream);
			} else if (currentVersion.equals("Version 3.0")) {
				readVersion30(currentStream);
			} else if (currentVersion.equals("Version 3.0.2")
					|| currentVersion.equals("Version 3.0.3")
					|| currentVersion.equals("Version 3.1")
					|| currentVersion.equals("Version 3.2")) {
				readVersion31(currentStream);
			} else if (currentVersion.equals("Version 3.3")) {
				readVersion33(currentStream);
			} else {
				readVersion34(currentStream);
			}
			// The item list was replaced, so any cached nutrition summary is stale.
			summary = null;
			loaded = true;
			if (includeSubRecipes) {
				refreshAll();
			}
		} else {
			PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("recipeTrialOverReadWarning"));
		}
	}

	/**
	 * Most recent version, which stores full item text along with the reference
	 * to the original item from the Ingredient database (if it was created from
	 * there) and a reference to a source. It also stores a picture if there is.
	 */
	private void readVersion34(ObjectInputStream currentStream) throws IOException {
		categories = currentStream.readUTF();
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		setQuantityText(currentStream.readUTF());
		duration = currentStream.readUTF();
		portionSize = currentStream.readUTF();
		setNotes(currentStream.readUTF());
		setMargin(currentStream.readFloat());
		description = currentStream.readUTF();
		// Each item starts with an int type. 0 is a structured item; any other value is a text
		// item stored as one UTF string.
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			int typ = currentStream.readInt();
			if (typ == 0) {
				// Java evaluates these arguments left to right, so their order is the order of the
				// item fields in the file. It must match the writes in write() exactly.
				ShoppingListItem toAdd = new ShoppingListItem(this,
						currentStream.readInt(),
						currentStream.readDouble(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readBoolean(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readFloat(),
						currentStream.readBoolean(),
						currentStream.readBoolean()
				);
				items.add(toAdd);
				if (toAdd.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = new StringBuffer(currentStream.readUTF());
				items.add(txt);
			}
		}
		sourceId = currentStream.readUTF();
		// Cleared first, so the previous image never survives when the file has none or it fails
		// to decode.
		setImage((BufferedImage) null);
		try {
			// An unreadable image is dropped without failing the load, since every other field has
			// already been read.
			if (currentStream.readInt() > 0) {	
				setImage(ImageIO.read(ImageIO.createImageInputStream(currentStream)));
			}
		} catch (IOException e) {
			// Image could not be read: continue without one.
		}
	}

	/**
	 * Like 3.4, but without quantity text, duration, portion size, notes, margin, the per-item
	 * cooked flag and the image. Those get defaults, with margin -1 meaning inherit.
	 */
	private void readVersion33(ObjectInputStream currentStream) throws IOException {
		categories = currentStream.readUTF();
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		setQuantityText("");
		duration = "";
		portionSize = "";
		setNotes("");
		setMargin(-1);
		description = currentStream.readUTF();
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			int typ = currentStream.readInt();
			if (typ == 0) {
				ShoppingListItem toAdd = new ShoppingListItem(
						this,
						currentStream.readInt(),
						currentStream.readDouble(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readBoolean(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readFloat(),
						currentStream.readBoolean(),
						false // not stored in this version
				);
				items.add(toAdd);
				if (toAdd.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = new StringBuffer(currentStream.readUTF());
				items.add(txt);
			}
		}
		sourceId = currentStream.readUTF();
		setImage((BufferedImage) null);
	}

	/**
	 * Shared by versions 3.0.2, 3.0.3, 3.1 and 3.2. Items in this and older layouts go through
	 * resetIfDefault; those from 3.3 on do not.
	 */
	private void readVersion31(ObjectInputStream currentStream) throws IOException {
		categories = currentStream.readUTF();
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		description = currentStream.readUTF();
		setQuantityText("");
		duration = "";
		portionSize = "";
		setNotes("");
		setMargin(-1);
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			int typ = currentStream.readInt();
			if (typ == 0) {
				ShoppingListItem toAdd = new ShoppingListItem(this,
						currentStream.readInt(),
						currentStream.readDouble(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readBoolean(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readFloat(),
						currentStream.readBoolean(),
						false // not stored in this version
				);
				toAdd.resetIfDefault();
				items.add(toAdd);
				if (toAdd.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = new StringBuffer(currentStream.readUTF());
				items.add(txt);
			}
		}
		sourceId = currentStream.readUTF();
		setImage((BufferedImage) null);
	}

	/**
	 * Same as 3.1, except that no source ID is stored.
	 */
	private void readVersion30(ObjectInputStream currentStream) throws IOException {
		categories = currentStream.readUTF();
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		setQuantityText("");
		duration = "";
		portionSize = "";
		setNotes("");
		setMargin(-1);
		description = currentStream.readUTF();
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			int typ = currentStream.readInt();
			if (typ == 0) {
				ShoppingListItem toAdd = new ShoppingListItem(this,
						currentStream.readInt(),
						currentStream.readDouble(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readBoolean(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readFloat(),
						currentStream.readBoolean(),
						false // not stored in this version
				);
				toAdd.resetIfDefault();
				items.add(toAdd);
				if (toAdd.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = new StringBuffer(currentStream.readUTF());
				items.add(txt);
			}
		}
		sourceId = "-1";
		setImage((BufferedImage) null);
	}

	/**
	 * No categories field is stored. Each item has one float and one boolean fewer than in the 3.x
	 * layouts.
	 */
	private void readVersion23(ObjectInputStream currentStream) throws IOException {
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		setQuantityText("");
		duration = "";
		portionSize = "";
		setNotes("");
		setMargin(-1);
		description = currentStream.readUTF();
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			int typ = currentStream.readInt();
			if (typ == 0) {
				ShoppingListItem toAdd = new ShoppingListItem(this,
						currentStream.readInt(),
						currentStream.readDouble(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readBoolean(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						currentStream.readUTF(),
						true,
						false // not stored in this version
				);
				toAdd.resetIfDefault();
				items.add(toAdd);
				if (toAdd.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = new StringBuffer(currentStream.readUTF());
				items.add(txt);
			}
		}
		sourceId = "-1";
		setImage((BufferedImage) null);
	}

	/**
	 * There are no type markers, so every entry is a structured item and this layout holds no text
	 * items. No categories field is stored.
	 */
	private void readVersion22(ObjectInputStream currentStream) throws IOException {
		name = currentStream.readUTF();
		servings = currentStream.readInt();
		portions = servings;
		setQuantityText("");
		duration = "";
		portionSize = "";
		setNotes("");
		setMargin(-1);
		description = currentStream.readUTF();
		int s = currentStream.readInt();
		missing = false;
		items.removeAllElements();
		for (int i=0; i<s; i++) {
			// String.valueOf renders the stored double in Java's own form, for example 2.0 as
			// "2.0". The stored text is appended directly, with no separator.
			ShoppingListItem toAdd = new ShoppingListItem(this,
					currentStream.readInt(),
					currentStream.readDouble(),
					currentStream.readUTF(),
					currentStream.readUTF(),
					currentStream.readBoolean(),
					currentStream.readUTF(),
					new StringBuffer().append(String.valueOf(currentStream.readDouble()))
					.append(currentStream.readUTF()).toString(),
					"",
					true,
					false // not stored in this version
			);
			toAdd.resetIfDefault();
			items.add(toAdd);
			if (toAdd.isMissing()) {
				missing = true;
			}
		}
		sourceId = "-1";
		setImage((BufferedImage) null);
	}


	public void save() throws IOException {
		// Only a loaded recipe is written. An unloaded one has no items in memory, and writing it
		// would replace the file with an empty item list.
		if (loaded) {
			if (!expired) {
				// missing marks are rebuilt by this step
				refreshAll();
				// Called before the file is opened for writing.
				UiUtil.createExecutableFile(file);
				FileOutputStream obsLoc = new FileOutputStream(file);
				write(obsLoc, true);
				obsLoc.close();
			} else {
				JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("recipeTrialOverSaveWarning"));
			}
		}
	}

	/**
	 * Serializes to the output stream.
	 * 
	 * @param obs the output stream where <code>this</code> will be written.
	 * @param showInList if <code>false</code>, IDs of ingredients at or above
	 *   100000 are written as -1.
	 * @throws IOException if the output stream has a problem.
	 */
	protected void write(OutputStream obs, boolean showInList) throws IOException {

		// The layout written here is the one readVersion34 reads; any field added, removed or
		// moved must be mirrored there. writeUTF throws UTFDataFormatException for a string whose
		// modified UTF-8 form exceeds 65535 bytes.
		ObjectOutputStream obsLoc = new ObjectOutputStream(obs);

		obsLoc.writeUTF("Version 3.4");
		obsLoc.writeUTF("LOCALE");
		obsLoc.writeUTF(locale.toString());
		// The normalized code is kept in the field, so later writes start from it.
		localeCode = RegistrationKey.normalizeTrialKey(localeCode);
		obsLoc.writeUTF(localeCode);
		obsLoc.writeUTF(categories);
		obsLoc.writeUTF(name);
		obsLoc.writeInt(servings);
		obsLoc.writeUTF(quantityText);
		obsLoc.writeUTF(duration);
		obsLoc.writeUTF(portionSize);
		obsLoc.writeUTF(notes);
		obsLoc.writeFloat(margin);
		obsLoc.writeUTF(description);
		obsLoc.writeInt(items.size());
		// The missing flag is rebuilt from the items as they are written.
		missing = false;
		for (int i=0;i<items.size();i++) {
			Object next = items.elementAt(i);
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				obsLoc.writeInt(0);
				// The threshold below is tested on the current ingredient ID, while the value
				// written is always the original ID.
				if (showInList) {
					obsLoc.writeInt(item.getOriginalId());
				} else if (item.getIngredientId() < 100000) {
					obsLoc.writeInt(item.getOriginalId());
				} else {
					// ID at or above 100000: not written
					obsLoc.writeInt(-1);
				}
				obsLoc.writeDouble(item.getQuantity());
				obsLoc.writeUTF(item.getOriginalUnitKey());
				obsLoc.writeUTF(item.getOriginalUnit());
				obsLoc.writeBoolean(item.isShowInList());
				obsLoc.writeUTF(item.getDisplayName());
				obsLoc.writeUTF(item.getRawText());
				obsLoc.writeUTF(item.getPreparedNote());
				obsLoc.writeFloat(item.getOriginalAmount());
				obsLoc.writeBoolean(item.isCountable());
				obsLoc.writeBoolean(item.isCooked());
				if (item.isMissing()) {
					missing = true;
				}
			} else {
				StringBuffer txt = (StringBuffer) next;
				obsLoc.writeInt(1);
				obsLoc.writeUTF(txt.toString());
			}
		}
		obsLoc.writeUTF(sourceId);
		// The marker tells the reader whether JPEG data follows. readVersion34 treats any positive
		// value as present.
		if (image != null) {
			obsLoc.writeInt(1);
			ImageIO.write(image, "JPEG", ImageIO.createImageOutputStream(obsLoc));
		} else {
			obsLoc.writeInt(0);
		}
		obsLoc.flush();
		// Rebuilt after writing, so the cached ID array matches the items just saved. The
		// nutrition summary is dropped for the same reason.
		rebuildIngredientIds();
		summary = null;
	}

	/**
	 * Refreshes the ingredient of each item and the missing flag for the
	 * whole recipe.
	 */
	public void refreshMissing() {
		missing = false;
		for (int i=0;i<items.size();i++) {
			Object next = items.elementAt(i);
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				item.refreshIngredient();
				if (item.isMissing()) {
					missing = true;
				}
			}
		}
	}

	/**
	 * Rebuilds the internal recipe ingredient ID list, loading the recipe first
	 * if needed. Text items get -1.
	 */
	private void rebuildIngredientIds() {
		try {
			if (!isReady()) {
				load(true);
			}
			ingredientIds = new int[items.size()];
			for (int i=0;i<items.size();i++) {
				Object next = items.get(i);
				if (next instanceof ShoppingListItem) {
					int id = ((ShoppingListItem) next).getIngredientId();
					ingredientIds[i] = id;
				} else {
					ingredientIds[i] = -1;
				}
			}
		} catch (IOException exc) {
			// We cannot parse the recipe: in that case, do nothing
			ingredientIds = null;
			return;
		}
	}
	
	private void rebuildItemWeights() {
		if (isReady()) {
			// For example, weight 0.2 and quantity 3 give 0.6. When not ready the array stays
			// null, and the next getItemCosts call tries again.
			itemWeights = new double[items.size()];
			for (int i=0;i<items.size();i++) {
				Object next = items.get(i);
				if (next instanceof ShoppingListItem) {
					ShoppingListItem item = (ShoppingListItem) next;
					itemWeights[i] = item.getComputedWeight() * item.getQuantity();
				} else {
					itemWeights[i] = 0;
				}
			}
		} else {
			itemWeights = null;
		}
	}

	private void rebuildFlags() {
		if (isReady()) {
			flags = new short[items.size()];
			for (int i=0;i<items.size();i++) {
				Object next = items.get(i);
				if (next instanceof ShoppingListItem) {
					ShoppingListItem item = (ShoppingListItem) next;
					flags[i] = packFlags(item.isShowInList(), item.isCooked(), item.isCountable());
				} else {
					// Text item: -1
					flags[i] = (short) 0xFFFF;
				}
			}
		} else {
			flags = null;
		}
	}
	
	/**
	 * Returns the formatted amount that corresponds to a given nutrient.
	 * @param nutrientIndex the index of the nutrient, from 0 to n-1.
	 * @param unitKey the unit used for the formatted quantity. It is a symbol like 'g'.
	 * @return a string like '50.2 g' or '30 kJ'.
	 */
	public String formatNutrient(int nutrientIndex, String unitKey) {
		if (summary == null && hasCustomMatches()) {
			// The summary is computed and cached only if at least one item
			// has a quantity
			summary = new NutritionSummary(this, locale, true);
		}
		if (summary != null) {
			try {
				// Any exception while formatting is printed and yields an empty string.
				return NutritionalInfoFormatter.createDefaultFormat(getLocale()).formatValue(summary, nutrientIndex, unitKey);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns the formatted amount that corresponds to a given nutrient, in the
	 * quantity for which the recipe is scaled.
	 * @param nutrientIndex the index of the nutrient, from 0 to n-1.
	 * @param quantityUnitText the unit used for the formatted quantity.
	 * @return a string like '50.2 g' or '30 kJ'.
	 */
	public String formatScaledNutrient(int nutrientIndex, String quantityUnitText) {
		if (summary == null && hasCustomMatches()) {
			summary = new NutritionSummary(this, locale, true);
		}
		if (summary != null) {
			try {
				// This local hides the field of the same name. When the summary has a value, only
				// the amount ratio applies, for example 750/500 = 1.5. Otherwise the full ratio,
				// including portions, is used.
				double scaleFactor;
				if (summary.hasValue()) {
					scaleFactor = getScaleFactor() / getBaseAmount();
				} else {
					scaleFactor = getScaleRatio();
				}
				return NutritionalInfoFormatter.createDefaultFormat(getLocale()).formatScaledValue(summary, nutrientIndex, quantityUnitText, scaleFactor);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}

	}

	public NutritionSummary getSummary(boolean includeSubRecipes) {
		// The cache does not record includeSubRecipes. Once built, with either value here or with
		// true by the format methods, the same summary is returned until summary is cleared.
		if (summary == null && hasCustomMatches()) {
			// The summary is computed and cached only if at least one item
			// has a quantity
			summary = new NutritionSummary(this, locale, includeSubRecipes);
		}
		return summary;
	}

	public void setSourceId(String id) {
		sourceId = id;
	}
	
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Sets the description text.
	 * @param text the new description.
	 */
	public void setDescription(String text) {
		description = text;
	}

	/**
	 * Returns the unstructured description of this recipe.
	 * @return a description.
	 */
	public String getDescription() {
		return description;
	}

	public void setLocale(Locale newLocale) {
		locale = newLocale;
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				item.setLocaleDependent();
			}
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayTitle() {
		// For example, 2.5 portions gives the name, ", 2.5" and the plural key. Any value above 0
		// up to 1 uses the singular key; 0 or less gives the name alone.
		if (portions > 1) {
			return new StringBuffer().append(name).append(", ").append(format.format(portions)).append(ShoppingList.getLocalizedString("nbPersonRecipePlur")).toString();
		} else if (portions > 0) {
			return new StringBuffer().append(name).append(", ").append(format.format(portions)).append(ShoppingList.getLocalizedString("nbPersonRecipeSing")).toString();
		} else {
			return name;
		}
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Sets the image and frees the space used by the previous one if needed.
	 * @param img the new image.
	 */
	public void setImage(BufferedImage img) {
		// The image is not flushed when the same object is set again, since it stays in use.
		if (image != null && image != img) {
			image.flush();
		}
		image = img;
	}

	public boolean hasImage() {
		return image != null;
	}

	/** Produces a transformed version of the image so we can limit its size. Preferable to use
	 * for display purposes.
	 * @return a thumbnail of the recipe, whose maximum width or height is limited to 250
	 */
	public BufferedImage getThumbnail() {
		if (image != null) {
			if (image.getWidth() > 250 || image.getHeight() > 250) {
				// Same ratio for both dimensions
				double r = Math.min(250.0 / image.getWidth(), 250.0 / image.getHeight());
				AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(r, r),
					new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
				// Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects, hence the
				// fallback type.
				BufferedImage bimg = new BufferedImage(
						(int) Math.floor(image.getWidth() * r),
						(int) Math.floor(image.getHeight() * r),
						image.getType() != 0 ? image.getType() : BufferedImage.TYPE_3BYTE_BGR);
				return op.filter(image, bimg);
			} else {
				// Same picture, just viewed without resize.
				return image;
			}
		} else {
			return null;
		}
	}

	/**
	 * Sets the recipe categories.
	 * @param s the categories separated with the special '|' char.
	 */
	public void setCategories(String s) {
		// Entries are trimmed, empty ones dropped and duplicates removed by exact, case-sensitive
		// comparison, keeping first occurrences in order. For example, " Soup|Main||Soup " becomes
		// "Soup|Main".
		Vector all = new Vector();
		String[] comp = UiUtil.splitOn(s, '|');
		// We ignore duplicates and format accordingly
		String newCat = "";
		for (int i=0;i<comp.length;i++) {
			String cat = comp[i].trim();
			if (!cat.equals("") && !all.contains(cat)) {
				all.add(cat);
				if (newCat.equals("")) {
					newCat = comp[i].trim();
				} else {
					newCat = new StringBuffer().append(newCat).append("|").append(comp[i].trim()).toString();
				}
			}
		}
		categories = newCat;
	}

	/**
	 * Returns the recipe categories, separated with '|'.
	 * @return the recipe categories.
	 */
	public String getCategories() {
		return categories;
	}

	public void setFile(File f) {
		file = f;
	}

	public File getFile() {
		return file;
	}

	public void setItems(Vector newItems) {
		items = newItems;
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Copies the items for the target recipe.
	 * @param target the target recipe for the copies.
	 * @return a vector with both string buffers (text items) or shopping list items.
	 */
	public Vector copyItemsFor(Recipe target) {
		Vector newItems = new Vector();
		// Elements that are neither text nor items are not copied.
		for (int i=0;i<items.size();i++) {
			Object next = items.get(i);
			if (next instanceof StringBuffer) {
				StringBuffer txt = (StringBuffer) next;
				// A new buffer is made, so edits to text in the copy do not change this recipe.
				newItems.add(new StringBuffer(txt.toString()));
			} else if (next instanceof ShoppingListItem) {
				newItems.add(((ShoppingListItem) next).copyFor(target));
			}
		}
		return newItems;
	}

	/**
	 * Copies the items for the target recipe, scaling text items and converting
	 * shopping list items.
	 * @param target the target recipe for the copies.
	 * @param useAlternates if <code>true</code>, the new quantities are added as
	 *   alternate quantities at the end, between parentheses.
	 * @param scalingFormat the format used to display numbers.
	 * @param updateText if <code>true</code>, we update the body text of the item for
	 *   the new scaling factor, otherwise we simply rescale quantities.
	 * @return a vector with both string buffers (text items) or shopping list items.
	 */
	public Vector copyItemsConverted(Recipe target, boolean useAlternates, int scalingFormat, boolean updateText, boolean useFinalUnit) {
		Vector newItems = new Vector();
		for (int i=0;i<items.size();i++) {
			Object next = items.get(i);
			if (next instanceof StringBuffer) {
				StringBuffer txt = new StringBuffer(scaleText(next.toString(), false, scalingFormat));
				newItems.add(txt);
			} else if (next instanceof ShoppingListItem) {
				newItems.add(((ShoppingListItem) next).convertedCopy(target, useAlternates, scalingFormat, updateText, useFinalUnit));
			}
		}
		return newItems;
	}

	/**
	 * Formats a quantity and possibly add an alternate quantity.
	 * @param useAlternates <code>true</code> if it is explicitely asked for the
	 *   alternate quantity.
	 * @param originalText the text returned.
	 * @param scaledText the alternate text, added between parentheses.
	 * @param preferAlternates if <code>true</code>, the unscaled case is not
	 *   returned unchanged directly.
	 * @return the first text, followed by the second between parenthesis when
	 *   alternates are used and they differ.
	 */
	public String withAlternate(boolean useAlternates, String originalText, String scaledText, boolean preferAlternates, int scalingFormat) {
		// Unscaled means format 0, portions equal to servings and scale factor equal to base
		// amount. preferAlternates bypasses this shortcut.
		if (scalingFormat == 0 && getServings() == getPortions() && getBaseAmount() == getScaleFactor() && !preferAlternates) {
			// No scaling: no alternate needed
			return originalText;
		} else {
			// The parenthesized text is added only when both texts differ after UiUtil.concatSplit
			// on spaces.
			if (useAlternates && !UiUtil.concatSplit(originalText, ' ').equals(UiUtil.concatSplit(scaledText, ' '))) {
				return new StringBuffer().append(originalText).append(" (").append(scaledText).append(")").toString();
			} else {
				return originalText;
			}
		}
	}

	/**
	 * Returns a new version of the recipe text, using the new quantity that correspond
	 * to the current serving count given.
	 * @param useAlternates if <code>true</code>, the new quantities are added as
	 *   alternate quantities at the end, between parentheses.
	 * @param itemText the item or description text to scale.
	 * @param formatMode the format used to display numbers.
	 * @return the unchanged text if it does not need to be scaled or does not
	 *   match; otherwise, a modified string with scaled quantities.
	 */
	public String scaleText(String itemText, boolean useAlternates, int formatMode) {
		double newRatio = getScaleRatio();
		// Ratio 1 with format 0 returns the text without parsing it.
		if (newRatio == 1 && formatMode == 0) {
			return itemText;
		}
		try {
			Matcher2 mainMatch = RecipeWriter.getPatternFactory(getLocale()).get("scaleText");
			boolean found = mainMatch.setInputAndMatch(itemText);
			if (found) {
				Vector tokens = mainMatch.findAllMatches("scaleTextItem");
				StringBuffer buffer = new StringBuffer();
				Enumeration enm = tokens.elements();
				while (enm.hasMoreElements()) {
					Matcher2 item = (Matcher2) enm.nextElement();
					if (item.hasDescendant("quantUnit")) {
						Quantity parsed = Quantity.parseQuantUnit(getLocale(), item.findDescendant("quantUnit"));
						if (parsed != null) {
							// For a quantity with a unit, the scaled form comes first and the
							// matched original text goes in parentheses.
							buffer.append(withAlternate(useAlternates, parsed.format(newRatio, formatMode), item.getMatchedText(), false, formatMode));
						} else {
							buffer.append(item.getMatchedText());
						}
					} else if (item.hasDescendant("baseIngr")) {
						Quantity parsed = NumberFormatter.create(getLocale(), item.findDescendant("quantity"));
						if (parsed != null) {
							// For a number before an ingredient, the unit name is the alternate,
							// and the ingredient text follows after a space.
							buffer.append(withAlternate(useAlternates, parsed.format(newRatio, formatMode), parsed.getUnitName(), false, formatMode));
							buffer.append(new StringBuffer().append(" ").append(item.findDescendant("baseIngr").getMatchedText()).toString());
						} else {
							buffer.append(item.getMatchedText());
						}
					} else {
						// Do not modify this text portion
						buffer.append(item.getMatchedText());
					}
				}
				return buffer.toString();
			} else {
				// Did not match: return the text unchanged
				return itemText;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return itemText;
		}
	}

	/**
	 * Returns the recipe items with text items scaled.
	 * @return a vector of items, in the same order as the original, with scaled
	 *   copies of the text items and the original other items.
	 */
	public Vector scaledItems(boolean useAlternates, int formatMode) {
		Vector result = new Vector();
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof StringBuffer) {
				StringBuffer txt = (StringBuffer) next;
				result.add(new StringBuffer(scaleText(txt.toString(), useAlternates, formatMode)));
			}
			else {
				result.add(next);
			}
		}
		return result;
	}


	/**
	 * Like <code>scaledItems</code>, but for the scaled description.
	 */
	public String scaleDescription(boolean useAlternates, int formatMode) {
		String scaled = scaleText(description, useAlternates, formatMode);
		return scaled;
	}

	/**
	 * Gets the shopping list items, adding before each matched item the items
	 * of its sub-recipe.
	 */
	public Vector getItemsWithSubRecipes() {
		Vector result = new Vector();
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.hasCustomMatch()) {
					// Each sub-recipe contributes one nested Vector, not its elements, placed
					// before the item it matches. Text items are left out.
					result.add(((IngredientItem) item.getIngredient()).getMatch().getItemsWithSubRecipes());
				}
				result.add(next);
			}
		}
		return result;
	}

	/** Updates ShowInList on each item, for example when the shopping list setting "never add certain items" changed. */
	public void refreshItems() {
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				// Reset from showInList first, so an item excluded by an earlier never-add setting
				// comes back when that setting no longer excludes it.
				item.setShowInPlan(item.isShowInList());
				if (ShoppingList.getPreference("neverAddListEnabled").equals("true")) {
					if (getCategory().getSettings().isNeverAdded(item)) {
						item.setShowInPlan(false);
					}
				}
				if (item.hasCustomMatch()) {
					((IngredientItem) item.getIngredient()).getMatch().refreshItems();
				}
			}
		}
	}


	/**
	 * Returns the number of elements.
	 * @return the number of items
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Sets the number of persons for which the recipe is hinted (or 0, when
	 * no indication is part of the recipe).
	 * @param i the number of servings.
	 */
	public void setServings(int i) {
		// A zero serving count forces portions to 0, which disables portion scaling until servings
		// is non-zero again.
		if (i == 0) {
			// Set the portion number to 0 when there is no serving field
			portions = 0;
		} else if (servings == 0) {
			// No servings before: use the user's default when scaling automatically
			if (ShoppingList.getPreference("automaticScaling").equals("true")) {
				// Going from 0 servings to some, the user's default person count is taken when
				// automatic scaling is on. defaultNbPersons must parse as a double.
				portions = Double.parseDouble(ShoppingList.getPreference("defaultNbPersons"));
			} else {
				portions = i;
			}
		} else if (portions == servings && ShoppingList.getPreference("automaticScaling").equals("false")) {
			// Portions follow the new servings only when the recipe was unscaled and automatic
			// scaling is off. For example, 4 servings at 4 portions set to 6 gives 6 portions,
			// while 4 servings at 2 portions keeps 2.
			portions = i;
		}
		// Assigned before setPortionsAndScale, which forces portions to 0 when servings is 0.
		servings = i;
		setPortionsAndScale(portions, getScaleFactor());
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	public void setOriginalServings(int servings, double baseAmount) {
		originalServings = servings;
		originalBaseAmount = baseAmount;
	}

	public int getServings() {
		return servings;
	}

	public double getPortions() {
		return portions;
	}

	/**
	 * Gets the ratio between the current portions and the recipe's servings value.
	 * @return number of portions/servings times the amount ratio if servings is
	 *   non-zero; otherwise, only the amount ratio.
	 */
	public double getScaleRatio() {
		// For example, servings 4, portions 2, base amount 500 and scale factor 750 give 2/4 ×
		// 750/500 = 0.75. The base amount is never 0 once computed, since computeBaseAmount
		// replaces 0 with 1.
		if (getServings() == 0) {
			return getScaleFactor() / getBaseAmount();
		} else {
			// Case where both servings and amount are specified
			return getPortions() / getServings() * (getScaleFactor() / getBaseAmount());
		}
	}

	/** Sets the raw quantity text, an unstructured text for the base amount, like '250 g' or '0.3 kg'.
	 * @param text the quantity text.
	 */
	public void setQuantityText(String text) {
		// A null text throws NullPointerException from trim.
		quantityText = text.trim();
		// Reset those values: they are computed again when unitSymbol is null
		unitSymbol = null;
		// Any custom scale factor is dropped here. The next getter recomputes both values from the
		// new text.
		baseAmount = 0;
		scaleFactor = 0;
	}

	private void computeBaseAmount() {
		// For example, "250 g" gives base amount 250 and scale factor 250, so the amount ratio
		// starts at 1. An empty or unparsable text gives 1, which keeps every division by the base
		// amount away from zero.
		Quantity raw = Quantity.parse(getLocale(), getQuantityText());
		baseAmount = raw.getValue();
		if (baseAmount == 0) {
			// Unparsable or unspecified.
			baseAmount = 1;
		}
		unitSymbol = raw.getSymbol();
		// We initialize the factor to the new amount
		scaleFactor = baseAmount;
	}

	/**
	 * Returns the raw quantity text, unparsed (unlike the base amount, scale factor and
	 * unit symbol which are computed from that).
	 * @return the text as taken initially or specified by the user.
	 */
	public String getQuantityText() {
		return quantityText;
	}

	/**
	 * Formats the base quantity, scaled by the ratio of scale factor to base amount.
	 * 
	 * @param useAlternates if <code>true</code>, the original text is added
	 *   between parentheses after the scaled value.
	 * @param scalingFormat the format where quantities are rounded for display.
	 * @return the new text, or the quantity text unchanged when the ratio is 1.
	 */
	public String formatQuantityText(boolean useAlternates, int scalingFormat) {
		double newRatio = getScaleFactor() / getBaseAmount();
		if (newRatio != 1) {
			Quantity scaled = Quantity.parse(getLocale(), quantityText);
			String newText = scaled.format(newRatio, scalingFormat);
			return withAlternate(useAlternates, newText, quantityText, false, scalingFormat);
		} else {
			return quantityText;
		}
	}


	/**
	 * Returns the base amount, computed from the base quantity text.
	 * @return the numerical amount that corresponds to the base quantity.
	 */
	public double getBaseAmount() {
		if (unitSymbol == null) {
			computeBaseAmount();
		}
		return baseAmount;
	}


	/**
	 * Returns the scale value that corresponds to the base amount.
	 * @return a number whose unit is the one from the ingredient list.
	 */
	public double getScaleFactor() {
		if (unitSymbol == null) {
			computeBaseAmount();
		}
		return scaleFactor;
	}

	/**
	 * Returns the standard symbol used to identified the unit.
	 * @return the symbol of the parsed quantity text.
	 */
	public String getUnitSymbol() {
		if (unitSymbol == null) {
			computeBaseAmount();
		}
		return unitSymbol;
	}


	/**
	 * Returns a label that shows how many persons are fed by the recipe, according
	 * to the active language. If there is a quantity value, it also displays it.
	 * @return '4 persons' for 4, followed by the quantity text when it is specified.
	 */
	public String getServingsLabel() {
		if (getServings() != 0) {
			String servText;
			if (getServings() == 1) {
				servText = new StringBuffer().append(format.format(getServings())).append(" ").append(ShoppingList.getLocalizedString("nbPersonRecipeSing")).toString();
			} else {
				servText = new StringBuffer().append(format.format(getServings())).append(" ").append(ShoppingList.getLocalizedString("nbPersonRecipePlur")).toString();
			}
			// Add the base quantity (used to scale) to the displayed text
			if (getQuantityText().trim().equals("")) {
				return servText;
			} else {
				return new StringBuffer().append(servText).append(ShoppingList.getLocalizedString("ofYield")).append(getQuantityText().trim()).toString();
			}
		} else {
			return getQuantityText().trim();
		}
	}


	/**
	 * Formats the portion label, which shows how many persons the recipe scale is targeted
	 * at. If the number of portions is 0, it returns only the scaled quantity text.
	 * 
	 * @param preferAlternates <code>true</code> if the alternate quantity should be
	 *   displayed after the new one.
	 * @param scalingFormat the format where quantities are rounded for display.
	 * @return a string like '4 persons', followed by the scaled quantity text when
	 *   it is specified.
	 */
	public String formatPortionsLabel(boolean preferAlternates, int scalingFormat) {
		if (getPortions() != 0) {
			// The count is shown with the servings as alternate. For example, portions 2 and
			// servings 4 with alternates give "2 (4)". The singular key is used only for exactly
			// 1.
			String portsText = withAlternate(preferAlternates, format.format(getPortions()), format.format(getServings()), false, scalingFormat);
			if (getPortions() == 1) {
				portsText = new StringBuffer().append(portsText).append(" ").append(ShoppingList.getLocalizedString("nbPersonRecipeSing")).toString();
			} else {
				portsText = new StringBuffer().append(portsText).append(" ").append(ShoppingList.getLocalizedString("nbPersonRecipePlur")).toString();
			}
			// Add the base quantity (used to scale) to the displayed text
			if (getQuantityText().trim().equals("")) {
				return portsText;
			} else {
				return new StringBuffer().append(portsText).append(ShoppingList.getLocalizedString("ofYield")).append(formatQuantityText(preferAlternates, scalingFormat).trim()).toString();
			}
		} else {
			return formatQuantityText(preferAlternates, scalingFormat).trim();
		}
	}

	/**
	 * Sets the recipe-specific notes.
	 * @param text the notes.
	 */
	public void setNotes(String text) {
		notes = text;
	}

	public String getNotes() {
		return notes;
	}

	public void setMargin(float value) {
		margin = value;
	}

	public float getMargin() {
		return margin;
	}

	/**
	 * Sets the duration as a text.
	 * @param text the duration text.
	 */
	public void setDuration(String text) {
		duration = text;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Returns the duration, scaled by the scale ratio, with the hour unit
	 * appended.
	 * @return the scaled duration, or the duration unchanged when it is empty,
	 *   not scaled or not parsable.
	 */
	public String formatCookingTime(boolean useAlternates) {
		if (duration.trim().equals("")) {
			return "";
		} else {
			float ratio = (float) getScaleRatio();
			if (ratio == 1) {
				return duration;
			} else {
				try {
					float cost = DurationParser.parseDuration(duration);
					if (cost == 0) {
						return duration;
					} else {
						// For example, a duration parsed as 1.5 with ratio 2 gives "3" followed by
						// the hourUnit string, rounded to at most 2 decimals. A duration that
						// parses as zero is returned unchanged.
						return withAlternate(useAlternates, new StringBuffer().append(format.format(cost * ratio)).append(UnitTable.getBundleString(getLocale(), "hourUnit")).toString(), duration, false, 0);
					}
				} catch (ParseException exc) {
					return duration;
				}
			}
		}
	}

	/**
	 * Sets the portion size information of the recipe.
	 * @param text the information text.
	 */
	public void setPortionSize(String text) {
		portionSize = text;
	}

	public String getPortionSize() {
		return portionSize;
	}

	public void updateTotalCost() {
		totalCost = computeTotalCost();
	}

	public double getTotalCost() {
		return totalCost;
	}

	/**
	 * Returns the computed cost for that recipe.
	 * @return if the recipe is loaded, the sum of the costs of the items shown
	 *   in the list; otherwise, the sum computed from the saved ingredient IDs,
	 *   weights and flags, or 0 when they are not available.
	 */
	public double computeTotalCost() {
		double sum = 0;
		// When loaded, the live items are used and the saved arrays are ignored.
		if (isReady()) {
			for (int i=0;i<items.size();i++) {
				Object next = items.get(i);
				if (next instanceof ShoppingListItem) {
					ShoppingListItem item = (ShoppingListItem) next;
					if (item.isShowInList()) {
						sum += item.getCost();
					}
				}
			}
		} else if (ingredientIds != null && itemWeights != null && flags != null) {
			// We presume the arrays are synchronized
			for (int i=0;i<itemWeights.length;i++) {
				if (isShowInList(flags[i])) {
					// The loaded path above does not test the cooked flag itself. Text items carry
					// -1, test as cooked and are skipped here.
					if (!isCooked(flags[i])) {
						if (ingredientIds[i] != -1) {
							ListItem ing = getCategory().getRecipeById(ingredientIds[i]);
							if (ing != null) {
								// For example, computeCost 2.0 with a weight of 0.6 adds 1.2.
								sum += ing.computeCost() * itemWeights[i];
							}
						}
					}
				}
			}
		} else {
			return sum;
		}
		return sum;
	}

	public float computeLaborCost() {
		try {
			// The rate is parsed with the English format, so "12.5" uses a dot. For example, rate
			// 20 and a duration parsed as 1.5 give 30. A ParseException from either parse gives 0.
			return (float) format.parse(ShoppingList.getPreference("laborHourlyRate")).floatValue() * DurationParser.parseDuration(duration);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Computes the total labor cost, including the scaled labor of sub-recipes.
	 * @return the labor cost.
	 */
	public float computeTotalLabor() {
		float result = computeLaborCost();
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.hasCustomMatch()) {
					Recipe rcp =((IngredientItem) item.getIngredient()).getMatch();
					// Scale relative to this recipe's ratio
					result += rcp.computeTotalLabor() * rcp.getScaleRatio() / getScaleRatio();
				}
			}
		}
		return result;
	}

	public float computePricePerPortion() throws ParseException {
		if (getServings() != 0) {
			// For example, labor 10, cost 30, margin 0.2 and 4 servings give 40 / 0.8 / 4 = 12.5.
			// Zero servings throws ParseException instead.
			return (float) (computeTotalLabor() + computeTotalCost()) / (1 - getEffectiveMargin()) / getServings();
		} else {
			throw new ParseException("Number of portions cannot be 0", 0);
		}
	}

	/**
	 * Returns the margin or the default one when it inherits (stored as -1 here).
	 * @return the margin, the default one when not specified, or -1 if the
	 *   default cannot be parsed.
	 */
	public float getEffectiveMargin() throws ParseException {
		if (getMargin() == -1) {
			try {
				// The default is parsed with the English format, so "0.25" gives 0.25.
				return format.parse(ShoppingList.getPreference("defaultMargin")).floatValue();
			} catch (ParseException e) {
				return -1;
			}
		} else {
			return getMargin();
		}
	}


	/**
	 * Sets the number of portions and the scale factor, and updates the scaled
	 * amount of each item.
	 * @param portions the new number of portions; ignored when 0 or when the
	 *   current number of portions is 0.
	 * @param scaleFactor the new scale factor.
	 * @return the resulting number of portions.
	 */
	public double setPortionsAndScale(double portions, double scaleFactor) {
		// Set the portion number to 0 when there is no serving field
		if (servings == 0) {
			// With no serving count there is no portion scaling; only the scale factor applies.
			this.portions = 0;
		} else if (this.portions == 0) {
			// Keep 0 portions
		} else {
			// A value of 0 is not taken into account
			if (portions == 0) {
			} else {
				this.portions = portions;
			}
		}
		// This must run before the scale factor is assigned. computeBaseAmount resets scaleFactor
		// to the base amount, so calling it afterwards would discard the value passed in.
		if (unitSymbol == null) {
			computeBaseAmount();
		}
		this.scaleFactor = scaleFactor;
		// Update item quantity and cost
		Enumeration enm = getItems().elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			// Items are updated only after both portions and scale factor hold their new values.
			if (next instanceof ShoppingListItem) {
				((ShoppingListItem) next).updateScaledAmount();
			}
		}
		return this.portions;
	}

	/**
	 * Gets the ingredient ID list, rebuilding it if needed.
	 * 
	 * @param filterUserIds if <code>false</code>, all the IDs at or above
	 *   100000 are set to -1 in a copy.
	 *   
	 * @return the array of ingredient IDs, in the same order as the items.
	 */
	public int[] getIngredientIds(boolean filterUserIds) {
		if (ingredientIds == null) {
			rebuildIngredientIds();
			// Still null when the recipe could not be loaded.
			if (ingredientIds == null) {
				return null;
			}
		}
		// false returns a filtered copy. true returns the internal array itself, so changes made
		// by the caller alter the cached IDs.
		if (!filterUserIds) {
			int[] filtered = new int[ingredientIds.length];
			for (int i=0; i<ingredientIds.length;i++) {
				filtered[i] = ingredientIds[i];
				if (ingredientIds[i] >= 100000) {
					filtered[i] = -1;
				}
			}
			return filtered;

		} else {
			return ingredientIds;
		}
	}


	/**
	 * Gets the weight of each item.
	 * @return an array of doubles, where each value is the computed weight
	 *   multiplied by the quantity. It yields 0 for text items.
	 */
	public double[] getItemCosts() {
		if (itemWeights == null) {
			rebuildItemWeights();
		}
		return itemWeights;
	}


	/**
	 * Returns the internal array storing flags (shown in list, cooked, countable).
	 * @return an array of flags (parallel to the items array).
	 */
	public short[] getFlags() {
		if (flags == null) {
			rebuildFlags();
		}
		return flags;
	}

	/**
	 * Tells whether the recipe is actually loaded.
	 * @return <code>false</code> if the recipe was not loaded yet.
	 */
	public boolean isReady() {
		// A recipe without a file, such as the copies made by copyForCategory and scaledCopy, has
		// its items only in memory and counts as loaded.
		if (file == null) {
			// Recipe has no file: it is considered loaded
			return true;
		} else {
			return loaded;
		}
	}

	/**
	 * Allows to force the loaded state.
	 * @param value the new loaded state.
	 */
	protected void setLoaded(boolean value) {
		loaded = value;
	}

	/**
	 * Tells whether a recipe has at least one non-parsable ingredient.
	 * @return <code>true</code> if one ingredient cannot be found in any category.
	 */
	public boolean hasMissing() {
		return missing;
	}

	/**
	 * Tells whether the recipe's trial has expired.
	 * @return <code>true</code> if the recipe could not be read because the
	 *   trial has expired.
	 */
	public boolean isExpired() {
		return expired;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setGroceryItem(boolean groceryItem) {
		this.groceryItem = groceryItem;
	}


	/**
	 * Inserts element at the indicated index.
	 * @param index the index, from 0 to n
	 * @param obj either a StringBuffer (text element) or a ShoppingListItem.
	 */
	public void insertItemAt(int index, Object obj) {
		items.add(index, obj);
	}

	/** Appends an empty text element to this recipe. */
	public StringBuffer addTextItem() {
		StringBuffer obj = new StringBuffer("");
		items.add(obj);
		return obj;
	}

	/** Inserts an empty text element at the given index. */
	public StringBuffer insertTextItem(int index) {
		StringBuffer obj = new StringBuffer("");
		items.add(index, obj);
		return obj;
	}

	/**
	 * Appends an item for the given ingredient.
	 * @param i the ingredient of the new item.
	 * @return the created item.
	 */
	public ShoppingListItem addItem(ListItem i) {
		ShoppingListItem obj = new ShoppingListItem(this, i);
		items.add(obj);
		return obj;
	}

	/**
	 * Inserts an item in the recipe at the given position.
	 * @param index the position where the item will be inserted.
	 * @param i the ingredient of the new item.
	 * @return the created item.
	 */
	public ShoppingListItem insertItem(int index, ListItem i) {
		ShoppingListItem obj = new ShoppingListItem(this, i);
		items.add(index, obj);
		return obj;
	}

	/**
	 * Removes the specified item from the list.
	 */
	public void removeItem(Object obj) {
		items.remove(obj);
	}
	
	/**
	 * Checks whether at least one item is linked to an ingredient.
	 * @return <code>true</code> if at least 1 item has an ingredient ID other than -1.
	 */
	public boolean hasIngredients() {
		if (isReady()) {
			for (int i=0;i<items.size();i++) {
				Object next = items.get(i);
				if (next instanceof ShoppingListItem && ((ShoppingListItem) next).getIngredientId() != -1) {
					return true;
				}
			}
			return false;
		} else if (ingredientIds != null) {
			for (int i=0;i<ingredientIds.length;i++) {
				if (ingredientIds[i] != -1) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether at least one item is checked to be added to the list.
	 * @return <code>true</code> if at least 1 item is shown in the plan.
	 */
	public boolean hasCheckedItems() {
		for (int i=0;i<items.size();i++) {
			Object next = items.get(i);
			if (next instanceof ShoppingListItem && ((ShoppingListItem) next).isShowInPlan()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the recipe is checked, i.e. has checked items.
	 */
	public boolean isChecked() {
		return hasCheckedItems();
	}

	/**
	 * Tells whether the recipe has items with a quantity, which are needed
	 * for the nutrition summary.
	 * @return <code>true</code> if at least 1 item has a quantity.
	 */
	public boolean hasCustomMatches() {

		for (int i=0;i<items.size();i++) {
			Object next = items.get(i);
			if (next instanceof ShoppingListItem && ((ShoppingListItem) next).hasQuantity()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether some items shown in the plan have no recipe match,
	 * recursively in sub-recipes.
	 * @return <code>true</code> if at least 1 item has no recipe linked.
	 */
	public boolean hasUnmatched() {
		boolean unmatched = false;
		Enumeration enm = getItems().elements();
		// Stops at the first unmatched item. Items not in the plan are ignored.
		while (enm.hasMoreElements() && !unmatched) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.isShowInPlan()) {
					if (item.hasCustomMatch()) {
						Recipe subRcp = ((IngredientItem) item.getIngredient()).getMatch();
						if (subRcp.hasUnmatched()) {
							unmatched = true;
						}
					} else {
						unmatched = true;
					}
				}
			}
		}
		return unmatched;
	}

	public String toString() {
		return getName();
	}

	/** Clears the parsed caches of the items, then refreshes them and the missing flag. */
	public void refreshAll() {
		// Item caches are cleared before refreshItems and refreshMissing run.
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				item.clearParsedCache();
			}
		}
		refreshItems();
		refreshMissing();
	}

	/**
	 * Creates a copy of this recipe.
	 * @param target the category where the copy should go.
	 * @return a copy of the recipe, with the same title, categories,
	 *   description, source, notes, margin, items and image.
	 */
	public Recipe copyForCategory(Category3 target) throws IOException {
		boolean wasLoaded = isReady();
		if (!wasLoaded) {
			// Loaded without sub-recipes.
			load(false);
		}
		// The copy has no file, so it counts as loaded. Its arrays are null and are rebuilt from
		// its own items on demand.
		Recipe result = new Recipe(target, getLocale(), getName(), null, getCategories(), getServings(), getQuantityText(), (int[]) null, (double[]) null, (short[]) null, getDuration(), getPortionSize(), getTotalCost());
		result.setDescription(getDescription());
		result.setSourceId(getSourceId());
		// Same notes and margin
		result.setNotes(getNotes());
		result.setMargin(getMargin());
		result.setItems(copyItemsFor(result));
		result.setImage(getImage());
		// reset drops the items read only for copying; the copy keeps its own item copies.
		if (!wasLoaded) {
			// Then, we can clear the items so we save space
			reset();
		}

		return result;
	}

	/**
	 * Returns a scaled copy of the recipe.
	 * 
	 * @param target the category where the copy should go.
	 * @param useAlternates if <code>true</code>, items display both the new
	 *   quantity and the old one, in parentheses.
	 * @param scalingFormat the format in which quantities are shown.
	 * @param scaleSource if <code>true</code>, the description is scaled along with the quantities;
	 *   otherwise, we leave it unchanged.
	 * @param servings the number of portions to scale to.
	 * @param portions the scale factor to scale to.
	 * @param useFinalUnit passed on to the item conversion.
	 * @return a copy of the recipe, where quantities, cooking time and
	 *   total cost are scaled.
	 */
	public Recipe scaledCopy(Category3 target, boolean useAlternates, int scalingFormat, boolean scaleSource, int servings, double portions, boolean useFinalUnit) throws IOException {
		boolean wasLoaded = isReady();
		if (!wasLoaded) {
			// Loaded with sub-recipes, unlike copyForCategory. It is reset afterwards when it was
			// not loaded before.
			load(true);
		}
		// Save the previous values so they can be restored afterwards
		double prevPortions = getPortions();
		double prevScale = getScaleFactor();

		// This recipe itself is rescaled while the copy is made, then set back to its previous
		// portions and scale factor before returning.
		setPortionsAndScale(servings, portions);
		// Every value of the copy is taken while the temporary scale is active. The copy's
		// servings is the floor of the portions, so 2.5 portions gives 2 servings. The total cost
		// is multiplied by the scale ratio.
		Recipe result = new Recipe(target, getLocale(), getName(), null, getCategories(), (int) Math.floor(getPortions()), formatQuantityText(false, scalingFormat), (int[]) null, (double[]) null, (short[]) null, formatCookingTime(false), getPortionSize(), getTotalCost() * getScaleRatio());
		if (scaleSource) {
			result.setDescription(scaleDescription(false, scalingFormat));
		} else {
			result.setDescription(getDescription());
		}
		// Same notes and margin
		result.setNotes(getNotes());
		result.setMargin(getMargin());
		result.setItems(copyItemsConverted(result, useAlternates, scalingFormat, scaleSource, useFinalUnit));
		result.setImage(getImage());
		// Restore the previous scale
		setPortionsAndScale(prevPortions, prevScale);
		if (!wasLoaded) {
			// Then, we can clear the items so we save space
			reset();
		}

		return result;
	}

	public void appendToCategory() {
		// Names starting with "<sublist>" add no title to the notes, but their items are still
		// propagated.
		if (!getName().startsWith("<sublist>")) {
			if (ShoppingList.getPreference("addRecipeTitle").equals("true")) {
				category.appendNotes(getDisplayTitle());
			}
		}
		propagateName(getName());
	}

	protected void propagateName(String title) {
		int nb = 0;
		for (int i=0; i<items.size(); i++) {
			Object next = items.get(i);
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				if (item.isShowInPlan()) {
					if (!item.isMissing()) {
						ListItem ing = item.getSubstitute();
						ing.appendText(title, item.formatDisplay());
					} else {
						// Missing items are added to the category's additional item list
						category.setCategoryOptions(category.getAdditionalItemList(), true, item.getDisplayName(), ListItem.withRecipeTitle(title, item.formatDisplay()));
						nb++;
					}
				}
			}
		}
		// Categories are refreshed once after the loop, and only when a missing item was added.
		if (nb > 0) {
			category.refreshCategories();
		}
	}

	/**
	 * Re-tries custom matches for the missing items, then clears the nutrition
	 * summary and refreshes the missing flag.
	 */
	public void retryCustomMatches() {
		Enumeration enm = items.elements();
		while (enm.hasMoreElements()) {
			Object next = enm.nextElement();
			if (next instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem) next;
				// Only missing items are retried.
				if (item.isMissing()) {
					item.tryCustomMatch();
				}
			}
		}
		// Clears the nutrition summary if there is one already
		summary = null;
		refreshMissing();
	}

}
