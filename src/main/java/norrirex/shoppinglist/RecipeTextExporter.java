/*
 * Writes recipes as plain text into a TextFormatWriter at construction; getText returns the
 * result. Each recipe gets its name and display options, its body lines and items, its notes and a
 * dashed rule, and a footer line closes the text. The servings argument serves throughout as the
 * line width for alignment and wrapping. withSections centers titles and puts items in two
 * columns.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;

public class RecipeTextExporter{
  /**
   * Set in the static block, which runs before any instance exists, so the output writer always
   * receives it.
   */
  private static String lineSeparator;
  Recipe[] recipes;
  String title;
  int servings;
  boolean withWrapping;
  boolean withSections;
  TextFormatWriter output=new TextFormatWriter(lineSeparator);
  static{
    if (System.getProperty("mrj.version")!=null){
      lineSeparator="\n";
    } else {
      lineSeparator="\r\n";
    }
  }

  public RecipeTextExporter(Recipe[] recipes,String title,int servings,boolean withWrapping,boolean withSections){
    this.recipes=recipes;
    this.title=title;
    this.servings=servings;
    this.withWrapping=withWrapping;
    this.withSections=withSections;
    writeAll();
  }

  /**
   * The constructor's title goes in as additionalNotes, so it is added to every recipe's notes.
   * The footer is right-aligned to the servings width after a blank line.
   */
  private void writeAll(){
    writeRecipes(output,recipes,title,servings,withWrapping,withSections);
    String finish=ShoppingList.getLocalizedString("generatedWithShopNCook1")+ShoppingList.menuProductName+ShoppingList.getLocalizedString("generatedWithShopNCook2")+"("+ShoppingList.websiteUrl+")"+lineSeparator;
    output.write(lineSeparator+TextFormatter.align(finish,servings,TextFormatter.RIGHT));
  }

  public static void writeRecipes(TextFormatWriter output,Recipe[] recipes,String additionalNotes,int servings,boolean withWrapping,boolean withSections){
    for (int n=0;n<recipes.length;n++){
      writeRecipe(output,recipes[n],additionalNotes,servings,withWrapping,withSections);
      output.write(TextFormatter.align("----------",servings,withSections?TextFormatter.CENTER:TextFormatter.LEFT));
      output.write(lineSeparator);
    }
  }

  public static void writeRecipe(TextFormatWriter output,Recipe recipe,String additionalNotes,int servings,boolean withWrapping,boolean withSections){
    boolean resetCompleteState=false;
    // A recipe that is not ready is loaded for the export and reset afterwards. If loading fails,
    // the IOException is ignored and the recipe is written as it is.
    if (!recipe.isReady()){
      try{
        recipe.load(true);
        resetCompleteState=true;
      } catch (IOException e){
      }
    }
    output.write(lineSeparator);
    writeHeader(output,recipe,servings,withWrapping,withSections);
    output.write(lineSeparator);
    writeBody(output,recipe,servings,withWrapping,withSections);
    output.write(lineSeparator);
    String notes=recipe.getDescription();
    // Null or blank extra notes are skipped; otherwise they follow the description after one empty
    // line.
    if (additionalNotes!=null && !additionalNotes.trim().equals("")){
      notes+=lineSeparator+lineSeparator+additionalNotes;
    }
    if (ShoppingList.getPreference("displayNutrInRecipes").equals("true")){
      notes+=lineSeparator;
      notes+=recipe.formatNutrient(withSections?TextFormatter.CENTER:TextFormatter.LEFT,lineSeparator);
    }
    if (withWrapping){
      output.writeWrapped(notes,0,servings,TextFormatter.LEFT);
    } else {
      output.write(notes);
    }
    output.write(lineSeparator);
    if (resetCompleteState){
      recipe.reset();
    }
  }

  /**
   * Writes one prompt-plus-value line for each option index below getOptionCount() for which the
   * recipe has a value; without wrapping, each line is ended explicitly.
   */
  private static void writeOptions(TextFormatWriter output,Recipe recipe,int servings,boolean withWrapping){
    int n=0;
    for (int options=RecipeDisplayOptions.getOptionCount();n<options;n++){
      if (RecipeDisplayOptions.hasDisplayValue(n,recipe)){
        if (withWrapping){
          output.writeWrapped(RecipeDisplayOptions.getLocalizedPrompt(recipe.getLocale(),n)+RecipeDisplayOptions.getDisplayValue(n,recipe),0,servings,TextFormatter.LEFT);
        } else {
          output.write(TextFormatter.align(RecipeDisplayOptions.getLocalizedPrompt(recipe.getLocale(),n)+RecipeDisplayOptions.getDisplayValue(n,recipe),servings,TextFormatter.LEFT));
          output.write(lineSeparator);
        }
      }
    }
  }

  /**
   * Without wrapping, an extra empty line comes between the name and the options.
   */
  private static void writeHeader(TextFormatWriter output,Recipe recipe,int servings,boolean withWrapping,boolean withSections){
    if (withWrapping){
      output.writeWrapped(recipe.getName(),0,servings,withSections?TextFormatter.CENTER:TextFormatter.LEFT);
      output.write(lineSeparator);
      writeOptions(output,recipe,servings,withWrapping);
    } else {
      output.write(TextFormatter.align(recipe.getName(),servings,withSections?TextFormatter.CENTER:TextFormatter.LEFT));
      output.write(lineSeparator);
      output.write(lineSeparator);
      writeOptions(output,recipe,servings,withWrapping);
    }
  }

  /**
   * Writes items in vector order: StringBuffer entries as free text, ShoppingListItem entries
   * through writeItem; other types are skipped. Wrapped continuation lines start with "-".
   */
  private static void writeBody(TextFormatWriter output,Recipe recipe,int servings,boolean withWrapping,boolean withSections){
    for (Enumeration elements=recipe.getItems().elements();elements.hasMoreElements();){
      Object element=elements.nextElement();
      if (element instanceof StringBuffer){
        if (withWrapping){
          TextFormatter lines=new TextFormatter(element.toString(),servings,TextFormatter.LEFT);
          output.write(lines.nextLine()+lineSeparator);
          while (lines.hasMoreLines()){
            output.write("-"+lines.nextLine()+lineSeparator);
          }
        }else {
          output.write(element.toString());
          output.write(lineSeparator);
        }
      }else if (element instanceof ShoppingListItem){
        writeItem(output,(ShoppingListItem)element,servings,withWrapping,withSections);
      }
    }
  }

  /**
   * With sections, the raw text is right-aligned in a 20-column field plus three spaces. Name and
   * preparation then wrap at servings-24, with continuations indented 23 spaces plus "-"; servings
   * 60 gives 36 columns. Without sections, they wrap at servings-20 with "\t-" continuations.
   */
  private static void writeItem(TextFormatWriter output,ShoppingListItem item,int servings,boolean withWrapping,boolean withSections){
    if (withSections){
      output.write(TextFormatter.pad(item.getRawText(),20,TextFormatter.RIGHT));
      output.write("   ");
    }
    String text;
    if (!withSections){
      if (item.getPreparation().trim().equals("")){
        text=item.getRawText()+"\t"+item.getDisplayName();
      } else {
        text=item.getRawText()+"\t"+item.getDisplayName()+" - "+item.getPreparation();
      }
    } else{
      if (item.getPreparation().trim().equals("")){
        text=item.getDisplayName();
      } else {
        text=item.getDisplayName()+" - "+item.getPreparation();
      }
    }
    // Without sections the text always contains a tab, so this check can skip items only in
    // sections mode.
    if (!text.equals("")){
      TextFormatter lines;
      if (withSections){
        lines=new TextFormatter(text,servings-20-4,TextFormatter.LEFT);
      } else {
        lines=new TextFormatter(text,servings-20,TextFormatter.LEFT);
      }
      output.write(lines.nextLine()+lineSeparator);
      while (lines.hasMoreLines()){
        if (withSections){
          output.write(TextFormatter.spaces(23)+"-"+lines.nextLine()+lineSeparator);
        } else {
          output.write("\t-"+lines.nextLine()+lineSeparator);
        }
      }
    }
  }

  public String getText(){
    return output.toString();
  }
}
