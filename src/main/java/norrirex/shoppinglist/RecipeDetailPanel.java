package norrirex.shoppinglist;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Scrollable view showing a recipe as a formatted page: title, the
 * displayed recipe fields, ingredients and instructions.
 * Fonts are the title, subtitle and text fonts of the preferences.
 */
public class RecipeDetailPanel extends JScrollPane {
	private Recipe recipe = null;
	private boolean showNotes;
	private JEditorPane view;

	/**
	 * @param showNotes whether the recipe's notes are shown after its instructions
	 */
	public RecipeDetailPanel(boolean showNotes) {
		this.showNotes = showNotes;
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		view = new JEditorPane();
		view.setEditable(false);
		setViewportView(view);
	}

	/**
	 * Shows the given recipe
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
		updateView();
	}

	/**
	 * Formats the recipe again, e.g. after it was scaled or edited
	 */
	public void updateView() {
		if (recipe == null) {
			clear();
			return;
		}
		HTMLEditorKit kit = new HTMLEditorKit();
		StyleSheet styles = kit.getStyleSheet();
		styles.addRule("body, p, table, tr, td {" + fontRule("text") + "}");
		styles.addRule("h1 {" + fontRule("title") + "}");
		styles.addRule("th {" + fontRule("subtitle") + "}");
		view.setEditorKit(kit);
		// the page's META charset line would otherwise stop the HTML reader
		view.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		Recipe shown = recipe;
		if (recipe.getScaleRatio() != 1) {
			try {
				// the page shows the quantities of the items' texts: show them scaled
				shown = recipe.scaledCopy(recipe.getCategory(), false, 0, false,
						(int) Math.floor(recipe.getPortions()), recipe.getScaleFactor(), false);
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		view.setText(new RecipeHtmlPage(new Recipe[] {shown},
				showNotes ? recipe.getNotes() : null, false, false, null, null).getHtml());
		view.setCaretPosition(0);
	}

	private static String fontRule(String prefix) {
		int style = Integer.parseInt(ShoppingList.getPreference(prefix + "FontStyle"));
		return "font-size: " + ShoppingList.getPreference(prefix + "FontSize")
				+ "pt; font-family: " + ShoppingList.getPreference(prefix + "FontFamily")
				+ "; font-style: " + ((style & Font.ITALIC) != 0 ? "italic" : "normal")
				+ "; font-weight: " + ((style & Font.BOLD) != 0 ? "bold" : "normal");
	}

	public void refresh() {
		updateView();
	}

	public void refreshView() {
		updateView();
	}

	public void reload() {
		updateView();
	}

	public void reset() {
		updateView();
	}

	/**
	 * Empties the view
	 */
	public void clear() {
		view.setText("");
	}

	public void clearView() {
		recipe = null;
		clear();
	}

	/**
	 * Drops the shown recipe when the window holding the view closes
	 */
	public void release() {
		clearView();
	}
}
