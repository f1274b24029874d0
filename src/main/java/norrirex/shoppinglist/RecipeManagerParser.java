package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;

/**
 * Reads the recipes of a TheRecipeManager text export: the export marker
 * lines are dropped and the recipes, separated by lines of dashes, are read
 * as plain text recipes.
 */
public class RecipeManagerParser {
	Vector recipes;

	public RecipeManagerParser(Category3 context, Reader reader, Locale locale) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		StringBuffer text = new StringBuffer();
		try {
			String line = in.readLine();
			while (line != null) {
				if (!line.trim().startsWith("* Exported from TheRecipeManager"))
					text.append(line).append("\n");
				line = in.readLine();
			}
		} finally {
			in.close();
		}
		recipes = new RecipeImporter2(context, new StringReader(text.toString()), locale).getRecipes();
	}

	public Vector getRecipes() {
		return recipes;
	}
}
