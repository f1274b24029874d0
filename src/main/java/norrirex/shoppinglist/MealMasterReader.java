/*
 * Reads Meal-Master recipe text into Recipe objects, all during construction; getRecipes then
 * returns the collected list. readRecipes calls readRecipe until input runs out. Each call fills
 * the shared per-recipe fields (title, categories, yield, notes, ingredients) before and while
 * building its Recipe, so the helpers must run in the order readRecipe calls them. A recipe is
 * read as a Title: line, a categories line, a yield or servings line, description lines, an
 * ingredient block, then instructions up to a separator line. Ingredient lines are split into
 * quantity, unit, name and preparation using QuantityParser and the locale's unit list.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

public class MealMasterReader {

    /**
     * Unit words from the locale's unitList resource, tried in order against the lower-cased text
     * after a quantity, so only entries written in lower case can match.
     */
    private String[] unitNames;

    Category3 context;
    BufferedReader reader;
    Vector recipes;
    Vector ingredients;
    Recipe recipe;

    String title;
    String categories;
    String yieldText;
    String note;
    String source;
    String keywords;
    int servings;

    /**
     * Collects the description and instruction text of the current recipe; it is reset at the
     * start of each readRecipe.
     */
    StringBuffer notes;
    
    QuantityParser measureParser = new QuantityParser();

    Locale locale;
    
    /**
     * Mostly used to test whether text starts with a number, since parse(String) throws
     * ParseException when no number starts the text. With grouping off, a comma ends the number
     * instead of joining digits.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
    static {
        numberFormat.setGroupingUsed(false);
    }
    
    /**
     * The whole input is read, and the reader closed, before the constructor returns.
     */
    public MealMasterReader(Category3 context, Reader reader, Locale locale) throws IOException {
      
      this.context = context;
      this.locale = locale;
      this.reader = new BufferedReader(reader);
      
      unitNames = UiUtil.splitOn(UnitTable.getBundleString(locale, "unitList"), ','); //$NON-NLS-1$
      
      readRecipes();
    }

    private void readRecipes() throws IOException {
      recipes = new Vector();

      try {
        while (readRecipe()) {
          recipes.add(recipe);
        }
        // The reader is closed both at normal end and on IOException, which is then rethrown.
        reader.close();
      } catch (IOException e) {
        reader.close();
        throw e;
      }
    }

    private boolean readRecipe() throws IOException {
      
      notes = new StringBuffer(""); //$NON-NLS-1$

      String line = reader.readLine();
      if (line == null) return false;

      String lineAtom = line.trim();
      // Lines before the first one containing Title: are skipped. Running out of input here, or at
      // the first read, is the only way readRecipe returns false.
      while (lineAtom.indexOf("Title:") == -1) { //$NON-NLS-1$
        line = reader.readLine();
        if (line == null) return false;
        lineAtom = line.trim();
      }

      // Everything after Title: is the title, so Title: Apple Pie gives Apple Pie. The other
      // fields are reset so that values from the previous recipe do not carry over.
      title = lineAtom.substring(lineAtom.indexOf("Title:") + 6).trim(); //$NON-NLS-1$
      categories = ""; //$NON-NLS-1$
      servings = 0;
      note = ""; //$NON-NLS-1$
      source = ""; //$NON-NLS-1$
      yieldText = ""; //$NON-NLS-1$
      keywords = ""; //$NON-NLS-1$

      // If input ends after the title or after the categories line, a Recipe is still built from
      // what has been read and counted as read.
      String line1 = readNonBlankLine();
      if (line1 == null) {
        recipe = new Recipe(context, locale, title, null, categories,
                servings, yieldText, (int[])null, null, null, note, source, 0);
        return true;
      }
      parseCategories(line1);

      line1 = readNonBlankLine();
      if (line1 == null) {
        recipe = new Recipe(context, locale, title, null, categories,
                servings, yieldText, (int[])null, null, null, note, source, 0);
        return true;
      }
      parseYield(line1);
      // The Recipe is created before its ingredients and description are known; setItems and
      // setDescription fill them in later.
      recipe = new Recipe(context, locale, title, null, categories,
                servings, yieldText, (int[])null, null, null, note, source, 0);
      recipe.setCategories(categories);

      line1 = readNonBlankLine();
      if (line1 == null) return true;

      // Lines before the first separator or ingredient line form the description; if input ends
      // there, the notes gathered so far become the description.
      while (!isSeparator(line1) && !isIngredient(line1)) {
        notes.append(line1 + "\n"); //$NON-NLS-1$
        line1 = readNonBlankLine();
        if (line1 == null) {
          recipe.setDescription(notes.toString());
          return true;
        }
      }
      // readIngredients returns the first line that is not an ingredient, and that line starts the
      // instructions.
      if (isIngredient(line1)) {
        line1 = readIngredients(line1);
        
      }
      if (line1 == null) {
        recipe.setDescription(notes.toString());
        return true;
      }
      readInstructions(line1);
      recipe.setDescription(notes.toString());
      return true;
    }

    private boolean isSeparator(String line) {
      // A bare ----- line, or a line starting with ----- or MMMMM that contains meal-master in any
      // case, ends a recipe. The separator line is consumed, and the next readRecipe scans for
      // Title: from the line after it.
      if (line.trim().equals("-----")) return true; //$NON-NLS-1$
      if (line.trim().startsWith("-----") || line.trim().startsWith("MMMMM")) { //$NON-NLS-1$ //$NON-NLS-2$
        if (line.toLowerCase().indexOf("meal-master") > -1) return true; //$NON-NLS-1$
      }
      return false;
    }
    
    private boolean isIngredient(String line) {
      // A line indented by seven spaces is always an ingredient.
      if (line.startsWith("       ")) return true; //$NON-NLS-1$
      
      try {
        // Otherwise the line must start with a number. The text left after the quantity must be
        // non-empty and must start after index 6 of the line.
        numberFormat.parse(line.trim());
        measureParser.parse2(line, locale);
        String remainder = measureParser.getRemainder();
        if (remainder.trim().equals("")) return false; //$NON-NLS-1$
        if (line.indexOf(remainder) <= 6) return false;
        return true;
      } catch (ParseException e) {
        // A line without a leading number can still count when it looks like a dashed heading;
        // parseIngredient then hands it to readPlainLines.
        return isDashLine(line);
      }
    }

    // a long dashed header line whose middle is neither blank nor dashes
    private boolean isDashLine(String line) {
      if (!line.trim().startsWith("-----") && !line.trim().startsWith("MMMMM")) //$NON-NLS-1$ //$NON-NLS-2$
        return false;
      // Lines shorter than 40 characters are rejected, and the three characters at the middle of
      // the trimmed line must be neither all blanks nor all dashes. For a trimmed length of 40
      // these are indices 19 to 21.
      if (line.length() < 40) return false;
      if (line.trim().substring(line.trim().length()/2 - 1, line.trim().length()/2 + 2).equals("   ")) return false; //$NON-NLS-1$
      if (line.trim().substring(line.trim().length()/2 - 1, line.trim().length()/2 + 2).equals("---")) return false; //$NON-NLS-1$
      return true;
    }

    private void parseCategories(String line) {
      // Text after the first colon holds the categories; with no colon the result is empty.
      int i = line.indexOf(':');
      if(i > -1) {
        categories = line.substring(i + 1).trim();
        // With commas, the parts from UiUtil.splitOn are trimmed and the non-empty ones joined
        // with |, so parts Main dish and Beef become Main dish|Beef.
        if(categories.indexOf(",") > -1) { //$NON-NLS-1$
          String[] cats = UiUtil.splitOn(categories, ',');
          categories = ""; //$NON-NLS-1$
          if (cats.length > 0) categories = cats[0].trim();
          
          for (int j = 1; j < cats.length; j++) {
            String cat = cats[j].trim();
            if (!cat.equals(""))  //$NON-NLS-1$
              categories = categories + '|' + cat;
          }
          
          return;
        }
        
        // Without commas the text is split on spaces, and a lower-case word stays in the current
        // category, so words Main, dish and Beef give Main dish|Beef.
        String[] cats = UiUtil.splitOn(categories, ' ');
        
        categories = ""; //$NON-NLS-1$
        if (cats.length > 0) categories = cats[0].trim();
        
        // a capitalized word starts a new category
        for (int j = 1; j < cats.length; j++) {
          String cat = cats[j].trim();
          if (cat.equals("")) continue;  //$NON-NLS-1$
          if (Character.isUpperCase(cat.charAt(0))) {
            categories = categories + '|' + cat;
          } else {
            categories = categories + ' ' + cat;
          }
        }
        
      }
      else {
        categories = ""; //$NON-NLS-1$
      }
    }

    private String stripParens(String s) {
      s = s.trim();
      // One outer pair is removed only when the string starts with ( and its first ) is the last
      // character. So (softened) gives softened, while (a) or (b) is kept as is.
      if ((s.indexOf("(") == 0 && s.indexOf(")") == s.length() - 1) && isBalanced(s.substring(1, s .length() - 1))) { //$NON-NLS-1$ //$NON-NLS-2$
        return s.substring(1, s.length() - 1);
      } else {
        return s;
      }
    }

    /**
     * Returns false only when a ) comes before a matching (; an unclosed ( still counts as
     * balanced.
     */
    private boolean isBalanced(String s) {
      int parens = 0;
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '(')
          parens++;
        else if (c == ')')
          parens--;
        if (parens < 0)
          return false;
      }
      return true;
    }

    private void parseYield(String line) {
      // A Yield: line not ending in servings keeps its text, so Yield: 2 loaves gives 2 loaves.
      // Any other line is parsed from its first digit as servings, so Servings: 4 gives 4 and
      // Yield: 6 servings gives 6. With no digit the parse fails and servings is 0.
      if (line.trim().startsWith("Yield: ") && !line.trim().endsWith("servings")) { //$NON-NLS-1$ //$NON-NLS-2$
        yieldText = line.trim().substring("Yield: ".length()).trim(); //$NON-NLS-1$
      } else {
        int i;
        for (i = 0; i < line.length() && !Character.isDigit(line.charAt(i)); i++) {
        }
        try {
          servings = numberFormat.parse(line.substring(i)).intValue();
        } catch (ParseException e) {
          servings = 0;
        }
      }
    }
    private String readIngredients(String line) throws IOException {
      // Each line is tested before parsing, and parseIngredient returns the next line to look at.
      // The items are attached to the recipe both when a non-ingredient line stops the loop (that
      // line is returned) and at end of input (null is returned).
      ingredients = new Vector();
      do {
        if (!isIngredient(line)) {
          recipe.setItems(ingredients);
          return line;
        }
        line = parseIngredient(line);
      } while (line != null);
      recipe.setItems(ingredients);
      return null;
    }
    private String parseIngredient(String line) throws IOException {
      String amount = ""; //$NON-NLS-1$
      String unit = ""; //$NON-NLS-1$
      String ingredientName = ""; //$NON-NLS-1$
      String preparation = ""; //$NON-NLS-1$
      String quantityText = ""; //$NON-NLS-1$
      
      // Six spaces inside the trimmed line mark a two-column line, which splitIngredientPair
      // handles without reading continuation lines.
      if(line.trim().indexOf("      ") > -1) { //$NON-NLS-1$
        
        return splitIngredientPair(line);

      }
      else {
        
        try {
          numberFormat.parse(line.trim());
          // The quantity is parsed as English text and formatted again for the reader's locale.
          measureParser.parse2(line, Locale.ENGLISH);
          quantityText = measureParser.format2(locale);
          
          String remainder = measureParser.getRemainder();
          
            int i = 0;
            boolean unitMatched = false;
            // The first unit that the lower-cased remainder starts with, and that is followed by a
            // space or the end, wins. For an entry c, the text c flour gives unit c and name
            // flour, while cinnamon fails the space test and the search goes on.
            while (i < unitNames.length && !unitMatched) {
              if (remainder.toLowerCase().startsWith(unitNames[i])) {
                unitMatched = true;
                if (remainder.toLowerCase().equals(unitNames[i])) {
                  // The unit keeps the case it has in the line, even though it was matched in
                  // lower case.
                  unit = remainder.substring(0, unitNames[i].length());
                  remainder = ""; //$NON-NLS-1$
                } else if (remainder.charAt(unitNames[i].length()) == ' ') {
                  unit = remainder.substring(0, unitNames[i].length());
                  remainder = remainder.substring(unitNames[i].length() + 1).trim();
                } else unitMatched = false;
              }
              i++;
            }
            
            
            if (!unitMatched) {
              unit = ""; //$NON-NLS-1$
              
            }
            
            // A unit of x clears both quantity and unit, leaving only the name.
            if (unit.equals("x")) { //$NON-NLS-1$
              quantityText = ""; //$NON-NLS-1$
              unit = ""; //$NON-NLS-1$
            }
            
            ingredientName = remainder;
        } catch (ParseException e) {
          // An unindented line without a leading number is taken as a heading; an indented one
          // becomes a name with no quantity.
          if (!line.startsWith("       ")) return readPlainLines(line);   //$NON-NLS-1$
          quantityText = ""; //$NON-NLS-1$
          ingredientName = line.trim();
        }
        
        // continuation lines start with a dash
        String nextLine = readNonBlankLine();
        // readNonBlankLine skips blank and dash-only lines. The line that stops this loop has
        // already been read, so it is returned as the next line to examine.
        while (nextLine != null && !nextLine.trim().equals("") && nextLine.startsWith("       ") &&  //$NON-NLS-1$ //$NON-NLS-2$
          nextLine.trim().charAt(0) == '-')
        {
          ingredientName = ingredientName + ' ' + nextLine.trim().substring(1);
          nextLine = readNonBlankLine();
        }

        // The first divider found, checked in this order, splits name from preparation: ;, then "
        // - ", then " -- ", then an opening parenthesis, then a comma. For example, onion; chopped
        // gives onion and chopped, and butter (softened) gives butter and softened.
        int max = -1;
        if (ingredientName.indexOf(";") > -1) { //$NON-NLS-1$
          max = ingredientName.indexOf(";"); //$NON-NLS-1$
          preparation = ingredientName.substring(max + 1).trim();
          ingredientName = ingredientName.substring(0, max).trim();
          
        }
        else if (ingredientName.indexOf(" - ") > -1) { //$NON-NLS-1$
          max = ingredientName.indexOf(" - "); //$NON-NLS-1$
          preparation = ingredientName.substring(max + 3).trim();
          ingredientName = ingredientName.substring(0, max).trim();
          
        } else if (ingredientName.indexOf(" -- ") > -1) { //$NON-NLS-1$
          max = ingredientName.indexOf(" -- "); //$NON-NLS-1$
          preparation = ingredientName.substring(max + 4).trim();
          ingredientName = ingredientName.substring(0, max).trim();
          
        } else if (ingredientName.indexOf("(") > -1) { //$NON-NLS-1$
          max = ingredientName.indexOf("("); //$NON-NLS-1$
          preparation = stripParens(ingredientName.substring(max).trim());
          ingredientName = ingredientName.substring(0, max).trim();
          
        } else if (ingredientName.indexOf(",") > -1) { //$NON-NLS-1$
          max = ingredientName.indexOf(","); //$NON-NLS-1$
          preparation = ingredientName.substring(max + 1).trim();
          ingredientName = ingredientName.substring(0, max).trim();
        } else {
          ingredientName = ingredientName.trim();
        }
        
        ShoppingListItem ingredient = new ShoppingListItem(recipe, null);
        // When UnitTable gives an empty unit, the raw text is the quantity alone; otherwise it is
        // the quantity, a space and the canonical unit.
        String ucUnit = UnitTable.canonicalMetricUnit(locale, unit);
        if (ucUnit.equals("")) ingredient.setRawText(quantityText); //$NON-NLS-1$
        else ingredient.setRawText(quantityText + ' ' + ucUnit);
        
        ingredient.setDisplayName(ingredientName);
        ingredient.setPreparation(preparation);
        ingredients.add(ingredient);
        return nextLine;
      }
    }
    /**
     * Builds one ingredient the way parseIngredient's single-line path does, but reads no further
     * lines and never treats text as a heading. Text without a leading number becomes the name
     * with no quantity.
     */
    private void addIngredient(String line) {
      String amount = ""; //$NON-NLS-1$
      String unit = ""; //$NON-NLS-1$
      String ingredientName = ""; //$NON-NLS-1$
      String preparation = ""; //$NON-NLS-1$
      String quantityText = ""; //$NON-NLS-1$
      
      try {
        numberFormat.parse(line.trim());
        measureParser.parse2(line, Locale.ENGLISH);
        quantityText = measureParser.format2(locale);
        
        String remainder = measureParser.getRemainder();
        
          int i = 0;
          boolean unitMatched = false;
          while (i < unitNames.length && !unitMatched) {
            if (remainder.toLowerCase().startsWith(unitNames[i])) {
              unitMatched = true;
              if (remainder.toLowerCase().equals(unitNames[i])) {
                unit = remainder.substring(0, unitNames[i].length());
                remainder = ""; //$NON-NLS-1$
              } else if (remainder.charAt(unitNames[i].length()) == ' ') {
                unit = remainder.substring(0, unitNames[i].length());
                remainder = remainder.substring(unitNames[i].length() + 1).trim();
              } else unitMatched = false;
            }
            i++;
          }
          
          
          if (!unitMatched) {
            unit = ""; //$NON-NLS-1$
            
          }
          
          if (unit.equals("x")) { //$NON-NLS-1$
            quantityText = ""; //$NON-NLS-1$
            unit = ""; //$NON-NLS-1$
          }
          
          ingredientName = remainder;
      } catch (ParseException e) {
        quantityText = ""; //$NON-NLS-1$
        ingredientName = line.trim();
      }

      int max = -1;
      if (ingredientName.indexOf(";") > -1) { //$NON-NLS-1$
        max = ingredientName.indexOf(";"); //$NON-NLS-1$
        preparation = ingredientName.substring(max + 1).trim();
        ingredientName = ingredientName.substring(0, max).trim();
        
      }
      else if (ingredientName.indexOf(" - ") > -1) { //$NON-NLS-1$
        max = ingredientName.indexOf(" - "); //$NON-NLS-1$
        preparation = ingredientName.substring(max + 3).trim();
        ingredientName = ingredientName.substring(0, max).trim();
        
      } else if (ingredientName.indexOf(" -- ") > -1) { //$NON-NLS-1$
        max = ingredientName.indexOf(" -- "); //$NON-NLS-1$
        preparation = ingredientName.substring(max + 4).trim();
        ingredientName = ingredientName.substring(0, max).trim();
        
      } else if (ingredientName.indexOf("(") > -1) { //$NON-NLS-1$
        max = ingredientName.indexOf("("); //$NON-NLS-1$
        preparation = stripParens(ingredientName.substring(max).trim());
        ingredientName = ingredientName.substring(0, max).trim();
        
      } else if (ingredientName.indexOf(",") > -1) { //$NON-NLS-1$
        max = ingredientName.indexOf(","); //$NON-NLS-1$
        preparation = ingredientName.substring(max + 1).trim();
        ingredientName = ingredientName.substring(0, max).trim();
      } else {
        ingredientName = ingredientName.trim();
      }
      
      ShoppingListItem ingredient = new ShoppingListItem(recipe, null);
      
      String ucUnit = UnitTable.canonicalMetricUnit(locale, unit);
      if (ucUnit.equals("")) ingredient.setRawText(quantityText); //$NON-NLS-1$
      else ingredient.setRawText(quantityText + ' ' + ucUnit);
      
      ingredient.setDisplayName(ingredientName);
      ingredient.setPreparation(preparation);
      ingredients.add(ingredient);
      
    }

    // two ingredients on one line, separated by a wide gap
    private String splitIngredientPair(String line) throws IOException {
      // The trimmed line is cut at its first run of six spaces, and each half is added in order.
      // So 1 c flour, six spaces, then 2 t salt gives two ingredients.
      String secondIngredient = line.trim().substring(line.trim().indexOf("      ")).trim();   //$NON-NLS-1$
      addIngredient(line.trim().substring(0, line.trim().indexOf("      ")));  //$NON-NLS-1$
      addIngredient(secondIngredient);
      return readNonBlankLine();
    }
    private String readPlainLines(String line) throws IOException {
      // Turns a heading into a StringBuffer entry in the ingredient list, so that list holds both
      // ShoppingListItem and StringBuffer objects.
      char plainChar = ' ';
      line = line.trim();
      int firstChar = 0;
      // A leading MMMMM and the dashes after it are dropped, then one trailing run of =, @ or - is
      // removed; -----Sauce----- gives Sauce.
      if (line.startsWith("MMMMM")) { //$NON-NLS-1$
        firstChar = firstChar + 5;
      }
      
      char c = line.charAt(firstChar);
      
      while (c == '-') {
        ++firstChar;
        c = line.charAt(firstChar);
      }
      
      line = line.substring(firstChar);
      
      if (line.endsWith("=")) plainChar = '=';  //$NON-NLS-1$
      else if (line.endsWith("@")) plainChar = '@'; //$NON-NLS-1$
      else if (line.endsWith("-")) plainChar = '-'; //$NON-NLS-1$
        
      if (plainChar != ' ') {
        int lastChar = line.length() - 1;
        
        c = line.charAt(lastChar);
        // lastChar stops at 0, so at least one character is kept.
        while (c == plainChar && lastChar > 0) {
          --lastChar;
          c = line.charAt(lastChar);
        }
        
        line = line.substring(0, lastChar + 1);
      }
      
      
      StringBuffer plainLine = new StringBuffer(line);
      ingredients.add(plainLine);
      return readNonBlankLine();
    }
    private void readInstructions(String line) throws IOException {
      // A blank line separates the instructions from the description when there is a description.
      if (!notes.toString().trim().equals("")) notes.append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      // This reads raw lines, unlike readNonBlankLine, so blank lines inside the instructions are
      // kept. Dash-only lines become blank lines, and reading stops at a separator or at end of
      // input.
      while (line != null && !isSeparator(line)) {
        if (isDashOnly(line)) line=""; //$NON-NLS-1$
        notes.append(line + "\n"); //$NON-NLS-1$
        line = reader.readLine();
      }
    }
    /**
     * Returns the next line that is neither blank nor dash-only, or null at end of input.
     */
    private String readNonBlankLine() throws IOException {

      String line = reader.readLine();
      if (line == null) return null;
      while (line.trim().equals("") || isDashOnly(line)) { //$NON-NLS-1$
        line = reader.readLine();
        if (line == null) return null;
      }

      return line;
    }

    private boolean isDashOnly(String s) {
      // A line counts only if it contains ----- or MMMMM and every character is a space, - or M.
      // So MMMMM----- is dash-only, but ----- Sauce is not.
      if (s.trim().indexOf("-----") <= -1 && s.trim().indexOf("MMMMM") <= -1) return false; //$NON-NLS-1$ //$NON-NLS-2$
      for (int i=0; i<s.length(); i++) {
        char c = s.charAt(i);
        if (c != ' ' && c != '-' && c != 'M') return false;
      }
      return true;
    }

    public Vector getRecipes() {
      return recipes;
    }
    
}
