package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads recipes from an mx2 XML document
 */

public class RecipeXmlHandler extends DefaultHandler {

	private Vector recipes = null;
	private Recipe currentRecipe = null;
	private String recipeName = "";
	private String author = "";
	private String categories = "";
	private String elapsed = "";
	private int servings = 0;

	private ShoppingListItem currentIngredient = null;
	private Vector ingredients = null;
	private int currentIndex = -1;
	private double amount = 0d;
	private String pendingText = null;
	private String lastValue = null;

	private boolean firstRecipe = true;
	private boolean inDirections = true;
	private boolean inNote = false;

	private float amountFloat = 0f;

	private StringBuffer textBuffer = null;
	private Category3 context;
	private StringBuffer directions;
	private Locale locale;

	/**
	 * Creates a Recipe handler using the specified context
	 * @param context the context given to the created recipes
	 * @param locale the locale given to the created recipes
	 */
	public RecipeXmlHandler(Category3 context, Locale locale) {
		this.context = context;
		this.locale = locale;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// If we're not namespace processing, the prefix will be empty
		String eName = localName; // element name
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		if ("".equals(eName)) eName = qName; // namespace-unaware os
		// New document, reset everything (just in case)
		if (eName.equals("mx2")) {
			// recipes stays null until an mx2 element is seen, so getRecipes returns null for
			// documents without one.
			recipes = new Vector();
			currentRecipe = null;
			currentIngredient = null;
			ingredients = null;
		} else if (eName.equals("RcpE")) {
			// New recipe
			recipeName = "";
			categories = "";
			author = "";
			// Serv, PrpT, CatS, IngR and IPrp must occur inside RcpE. They use currentRecipe and
			// ingredients, which are created here.
			currentRecipe = new Recipe(context, locale, "", null, "", 0, "", (int[]) null, null, null, "", "", 0.0);
			servings = 0;
			elapsed = "";
			directions = new StringBuffer("");
			ingredients = new Vector();

			String fileName = atts.getValue("name");
			if (fileName != null) {
				recipeName = fileName.trim();
				currentRecipe.setName(recipeName);
			}
			String fileAuthor = atts.getValue("author");
			if (fileAuthor != null) {
				author = fileAuthor.trim();
				// The author is stored as the recipe's notes.
				currentRecipe.setNotes(author);
			}
		} else if (eName.equals("Serv")) {
			String s = atts.getValue("qty");
			if (s != null) {
				// qty must be an integer; other text throws NumberFormatException out of the
				// parse.
				servings = Integer.parseInt(s.trim());
				currentRecipe.setServings(servings);
			}
		} else if (eName.equals("PrpT")) {
			String prpElapsed = atts.getValue("elapsed");
			if (prpElapsed != null) {
				elapsed = prpElapsed;
				currentRecipe.setDuration(elapsed);
			}
		} else if (eName.equals("CatS")) {
			// Categories are collected from the CatT elements
		} else if (eName.equals("CatT")) {
			// characters() collects all text, including whitespace between elements. Resetting
			// here limits the buffer to this element's text.
			textBuffer = new StringBuffer("");
		} else if (eName.equals("IngR")) {
			String code = atts.getValue("code");
			// Code "T" marks a group title, stored as a StringBuffer. MealMasterExporter tells
			// titles from ShoppingListItem entries by this type.
			if (code != null && code.equals("T")) {
				String tag = atts.getValue("name");
				if (tag != null) {
					ingredients.add(new StringBuffer(tag.trim()));
				}
			} else {
				currentIngredient = new ShoppingListItem(currentRecipe, null);
				ingredients.add(currentIngredient);
				String id = atts.getValue("id");
				// A non-numeric id throws NumberFormatException.
				if (id != null) currentIngredient.setIngredient(context.getRecipeById(Integer.parseInt(id)));
				String desc = atts.getValue("name");
				if (desc != null) {
					currentIngredient.setDisplayName(desc.trim());
				}
		    	String unit = atts.getValue("unit");
				String qty = atts.getValue("qty");
				// Raw text is "qty unit", qty alone, or unit alone, e.g. qty "2" and unit "cup"
				// give "2 cup".
				if (qty != null && !qty.trim().equals("")) {
					if (unit != null && !unit.trim().equals("")) {
						currentIngredient.setRawText(qty.trim()+" "+unit.trim());
					} else {
						currentIngredient.setRawText(qty.trim());
					}
				} else {
					if (unit != null) {
						currentIngredient.setRawText(unit.trim());
					}
				}
			}
		} else if (eName.equals("IPrp")) {
			textBuffer = new StringBuffer("");
		} else if (eName.equals("DirS")) {
			// Directions are collected from the DirT elements
		} else if (eName.equals("DirT")) {
			textBuffer = new StringBuffer("");
		} else if (eName.equals("Note")) {
			textBuffer = new StringBuffer("");
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// If we're not namespace processing, the prefix will be empty
		String eName = localName; // element name
		if ("".equals(eName)) eName = qName; // namespace-unaware os
		if (eName.equals("CatT")) {
			if (categories.equals("")) {
				categories += textBuffer.toString().trim();
			} else {
				categories += '|'+textBuffer.toString().trim();
			}
		} else if (eName.equals("CatS")) {
			currentRecipe.setCategories(categories);
		} else if (eName.equals("IPrp")) {
			// Applies to the most recent non-title ingredient.
			currentIngredient.setPreparation(textBuffer.toString().trim());
		} else if (eName.equals("IngR")) {
		} else if (eName.equals("DirT")) {
			// Each DirT becomes one line, so exporters can split the directions on "\n".
			directions.append(textBuffer.toString().trim()+"\n");
		} else if (eName.equals("DirS")) {
		} else if (eName.equals("Note")) {
			directions.append("Note: "+textBuffer.toString().trim()+"\n");
		} else if (eName.equals("RcpE")) {
			// A recipe is added only when its RcpE element closes.
			currentRecipe.setItems(ingredients);
			currentRecipe.setDescription(directions.toString());
			recipes.add(currentRecipe);
		} else if (eName.equals("mx2")) {
		}
	}

	public void characters(char buf [], int offset, int len) throws SAXException {
		String s = new String(buf, offset, len);
		// The parser may deliver an element's text in several chunks, so chunks are appended.
		if (textBuffer == null) {
			textBuffer=new StringBuffer(s);
		} else {
			textBuffer.append(s);
		}
	}

	/** Report an error (calls printStackTrace) */
	public void error(SAXParseException e) throws SAXException {
		// Errors and warnings are printed and parsing continues; fatal errors keep the
		// DefaultHandler behaviour.
		e.printStackTrace();
	}

	/** Report a warning (calls printStackTrace) */
	public void warning(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	/**
	 * Returns the recipes parsed by the handler
	 * @return recipes Vector of the parsed recipes
	 */
	public Vector getRecipes() {
		return recipes;
	}
}
