package norrirex.shoppinglist;

import java.awt.Color;
import java.util.Locale;
import java.util.Vector;

/**
 * One ingredient line of a recipe or sublist: a quantity and unit of an item
 * of the shopping list (the ingredient, a ListItem of the recipe's category),
 * with the name shown, the quantity text as typed, a preparation and a note.
 * A unit or preparation of "AUTOMATIC" and a weight of 0 mean that they are
 * worked out from the unit tables.
 */
public class ShoppingListItem {
	public static final Color RED = new Color(204, 0, 0);
	public static final Color GREEN = new Color(0, 128, 0);
	public static final Color BLUE = new Color(0, 0, 204);

	private Recipe recipe;
	private int ingredientId;
	private ListItem ingredient = null;
	private double quantity;
	private double scaledAmount;
	private String unit;
	private String preparation;
	private boolean showInList;
	private boolean showInPlan;
	private String displayName;
	private String rawText;
	private String preparedNote;
	private String suffixText = "";
	private float weight;
	private boolean countable;
	private boolean cooked;
	private Quantity parsed = null;

	public ShoppingListItem(Recipe recipe, int ingredientId, double quantity, String unit, String preparation,
			boolean showInList, String displayName, String rawText, String preparedNote, float weight,
			boolean countable, boolean cooked) {
		this.recipe = recipe;
		this.ingredientId = ingredientId;
		this.quantity = quantity;
		this.scaledAmount = quantity;
		this.unit = unit;
		this.preparation = preparation;
		this.showInList = showInList;
		this.showInPlan = showInList;
		this.displayName = displayName;
		this.rawText = rawText;
		this.preparedNote = preparedNote;
		this.suffixText = preparedNote;
		this.weight = weight;
		this.countable = countable;
		this.cooked = cooked;
		refreshIngredient();
	}

	public ShoppingListItem(Recipe recipe, int ingredientId, double quantity, String unit, String preparation,
			boolean showInList, String displayName, String rawText, String preparedNote,
			boolean countable, boolean cooked) {
		this(recipe, ingredientId, quantity, unit, preparation, showInList, displayName, rawText, preparedNote,
				0f, countable, cooked);
	}

	public ShoppingListItem(Recipe recipe, ListItem ingredient) {
		this(recipe, ingredient == null ? -1 : ingredient.getId(), 0, "AUTOMATIC", "AUTOMATIC", true,
				ingredient == null ? "" : ingredient.getName(), "", "", 0f, true, false);
		this.ingredient = ingredient;
	}

	public Locale getLocale() {
		return recipe != null ? recipe.getLocale() : ShoppingList.getDefaultLocale();
	}

	// Ingredient

	public ListItem getIngredient() {
		return ingredient;
	}

	public void setIngredient(ListItem ingredient) {
		this.ingredient = ingredient;
		this.ingredientId = ingredient == null ? -1 : ingredient.getId();
	}

	public int getIngredientId() {
		return ingredient == null ? -1 : ingredient.getId();
	}

	public int getOriginalId() {
		return ingredientId;
	}

	/** Looks the ingredient up again in the recipe's category, unless it is a recipe match. */
	public void refreshIngredient() {
		if (hasCustomMatch()) return;
		if (recipe == null || recipe.getCategory() == null || ingredientId == -1) {
			ingredient = null;
		} else {
			ingredient = recipe.getCategory().getRecipeById(ingredientId);
		}
	}

	public boolean isMissing() {
		return ingredient == null;
	}

	public boolean hasCustomMatch() {
		return ingredient instanceof IngredientItem;
	}

	/** Links the item to the template item of its name, or leaves it unlinked when there is none. */
	public void linkByName() {
		Vector found = recipe == null || recipe.getCategory() == null ? null
				: (Vector) recipe.getTemplateHashtable().get(getDisplayName().trim().toLowerCase());
		setIngredient(found == null ? null : (ListItem) found.firstElement());
	}

	/** Tries to match the item with a recipe of the same name, used as the ingredient. */
	public void tryCustomMatch() {
		if (recipe == null || recipe.getRecipeList() == null) return;
		IngredientItem match = new IngredientItem(recipe.getRecipeList(), getLocale(), recipe, this);
		if (match.findMatch(getScaledAmount(), getUnit()) != null) {
			ingredient = match;
		}
	}

	/** The recipes of the recipe's list whose name is the name of this item. */
	public Vector findCandidates() {
		Vector candidates = new Vector();
		RecipeList list = recipe == null ? null : recipe.getRecipeList();
		if (list == null) return candidates;
		for (int i = 0; i < list.getSize(); i++) {
			Object r = list.getElementAt(i);
			if (r instanceof Recipe && r != recipe
					&& ((Recipe) r).getName().trim().equalsIgnoreCase(getDisplayName().trim())) {
				candidates.add(r);
			}
		}
		return candidates;
	}

	/** The list item that gets the quantity: the substitute of the ingredient, if any. */
	public ListItem getSubstitute() {
		if (ingredient != null && recipe != null && recipe.getCategory() != null) {
			ListItem s = recipe.getCategory().getOptions().findSubstitute(recipe.getCategory(), ingredient);
			if (s != null) return s;
		}
		return ingredient;
	}

	// Texts

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setName(String name) {
		setDisplayName(name);
	}

	public String getRawText() {
		return rawText;
	}

	/** Sets the quantity text, e.g. "2 cups", and the quantity and unit it gives. */
	public void setRawText(String rawText) {
		this.rawText = rawText;
		clearParsedCache();
		Quantity q = getQuantityParser();
		if (q != null) {
			setQuantity(q.getValue());
			if (!q.getSymbol().equals("")) unit = q.getSymbol();
		}
	}

	public String getPreparation() {
		return preparation.equals("AUTOMATIC") ? "" : preparation;
	}

	public void setPreparation(String preparation) {
		this.preparation = preparation;
	}

	public String getPreparedNote() {
		return preparedNote;
	}

	public void setPreparedNote(String preparedNote) {
		this.preparedNote = preparedNote;
	}

	public String getSuffixText() {
		return suffixText;
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
	}

	public String toString() {
		return getDisplayName();
	}

	// Quantity and unit

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
		updateScaledAmount();
		if (!ListItem.numberFormat.format(quantity).equals(ListItem.numberFormat.format(getQuantityParser().getValue()))) updateRawText();
	}

	/** Sets the quantity from a text such as "2 cups". */
	public void setQuantity(String text) {
		setRawText(text);
	}

	public boolean hasQuantity() {
		return quantity != 0;
	}

	public double getScaledAmount() {
		return scaledAmount;
	}

	public void setScaledAmount(double scaledAmount) {
		this.scaledAmount = scaledAmount;
	}

	public void updateScaledAmount() {
		scaledAmount = recipe == null ? quantity : quantity * recipe.getScaleRatio();
	}

	public String getUnit() {
		return unit.equals("AUTOMATIC") ? "" : unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		if (!getUnit().equals(getQuantityParser().getSymbol())) updateRawText();
	}

	/** Writes the quantity text anew from the quantity and unit set, e.g. "150 g". */
	private void updateRawText() {
		rawText = ((hasQuantity() ? ListItem.numberFormat.format(quantity) : "") + " " + getUnit()).trim();
		clearParsedCache();
	}

	/** The unit as stored, "AUTOMATIC" included. */
	public String getOriginalUnitKey() {
		return unit;
	}

	/** The preparation that qualifies the unit, as stored, "AUTOMATIC" included. */
	public String getOriginalUnit() {
		return preparation;
	}

	/** The nutrition file of the ingredient, cooked or raw, as NutritionDialog names them. */
	public String getSourceUnitName() {
		if (ingredient == null) return "";
		return isCooked() ? ingredient.getLanguage() : ingredient.getNotes();
	}

	public boolean hasSourceUnit() {
		return hasWeight();
	}

	public String[] getUnitOptions() {
		return new UnitTable(getLocale(), ingredient, true).getUnits();
	}

	public Quantity getQuantityParser() {
		if (parsed == null) {
			parsed = Quantity.parse(getLocale(), getRawText());
		}
		return parsed;
	}

	public void clearParsedCache() {
		parsed = null;
	}

	// Weight and cost

	/** Grams in one unit: the weight set by the user, else the one of the unit tables. */
	public float getComputedWeight() {
		if (weight != 0) return weight;
		return automaticWeight();
	}

	private float automaticWeight() {
		if (ingredient == null) return 0;
		if (UnitTable.hasGramWeight(getLocale(), getUnit())) return UnitTable.getGramWeight(getLocale(), getUnit());
		return new UnitTable(getLocale(), ingredient, true).getAmountFor(getUnit(), getPreparation());
	}

	public void setComputedWeight(float weight) {
		this.weight = weight;
	}

	public float getOriginalAmount() {
		return weight;
	}

	public boolean hasWeight() {
		return getComputedWeight() != 0;
	}

	public float getWeightFor(String unit) {
		return new UnitTable(getLocale(), ingredient, true).getGramsOf(unit);
	}

	/** Drops a weight that is the one the unit tables give anyway. */
	public void resetIfDefault() {
		if (weight != 0 && weight == automaticWeight()) {
			weight = 0;
		}
	}

	public void resetToAutomatic() {
		unit = "AUTOMATIC";
		preparation = "AUTOMATIC";
		weight = 0;
		clearParsedCache();
	}

	public void setLocaleDependent() {
		clearParsedCache();
		refreshIngredient();
	}

	public double getCost() {
		if (ingredient == null || isCooked()) return 0;
		return ingredient.computeCost() * getComputedWeight() * getQuantity();
	}

	// Flags

	public boolean isShowInList() {
		return showInList;
	}

	public void setShowInList(boolean showInList) {
		this.showInList = showInList;
	}

	public boolean isShowInPlan() {
		return showInPlan;
	}

	public void setShowInPlan(boolean showInPlan) {
		this.showInPlan = showInPlan;
	}

	public boolean isCountable() {
		return countable;
	}

	public void setCountable(boolean countable) {
		this.countable = countable;
	}

	public boolean isCooked() {
		return cooked;
	}

	// Formatting

	public String formatQuantity(boolean scaled, boolean convert, int format) {
		if (!hasQuantity()) return getRawText();
		if (!getRawText().equals("")) return getQuantityParser().format(scaled ? getScaledAmount() / getQuantity() : 1, format);
		String text = ListItem.numberFormat.format(scaled ? getScaledAmount() : getQuantity());
		return getUnit().equals("") ? text : text + " " + getUnit();
	}

	public String formatPreparation(boolean scaled, int format) {
		if (scaled && recipe != null) return recipe.scaleText(getPreparation(), false, format);
		return getPreparation();
	}

	/** The text added to the shopping list item, e.g. "2 cups". */
	public String formatDisplay() {
		return formatQuantity(true, false, 0);
	}

	// Copies

	public ShoppingListItem copyFor(Recipe target) {
		ShoppingListItem copy = new ShoppingListItem(target, ingredientId, quantity, unit, preparation, showInList,
				displayName, rawText, preparedNote, weight, countable, cooked);
		copy.setShowInPlan(showInPlan);
		copy.setSuffixText(suffixText);
		return copy;
	}

	public ShoppingListItem convertedCopy(Recipe target, boolean useAlternates, int scalingFormat, boolean updateText,
			boolean useFinalUnit) {
		ShoppingListItem copy = copyFor(target);
		if (hasCustomMatch()) copy.ingredient = ingredient;  // the linked recipe stays linked
		copy.setQuantity(getScaledAmount());
		if (recipe != null && recipe.getScaleRatio() != 1) {
			copy.setRawText(getQuantityParser().format(recipe.getScaleRatio(), scalingFormat));
		}
		return copy;
	}
}
