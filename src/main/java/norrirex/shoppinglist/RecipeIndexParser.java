package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads the recipe index sent by the recipe server (downloadRecipeIndex and
 * updateRecipeIndex). The first line is the server's update stamp, sent back
 * with the next update request; each following line describes one recipe,
 * with these fields separated by tabs:
 * recipe id, title, tags (the category names, separated with commas),
 * categories (separated with '|'), servings, yield, preparation time,
 * total time, and "true" for a recipe that is new since the last update.
 */
public class RecipeIndexParser {

	private String date = "";
	private Vector recipes = new Vector();

	public RecipeIndexParser(Category3 profile, Reader in) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		String line = reader.readLine();
		if (line != null) {
			date = line.trim();
			while ((line = reader.readLine()) != null) {
				if (line.trim().equals("")) continue;
				String[] f = line.split("\t", -1);
				if (f.length < 9) throw new IOException("Bad recipe index line: " + line);
				recipes.add(new OnlineRecipe(profile, profile.getLocale(), f[1], f[2], f[3],
					Integer.parseInt(f[4].trim()), f[5], (String) null, (String) null, (String) null,
					f[6], f[7], f[0], Boolean.valueOf(f[8].trim()).booleanValue()));
			}
		}
		reader.close();
	}

	public Vector getRecipes() {
		return recipes;
	}

	public String getDate() {
		return date;
	}
}
