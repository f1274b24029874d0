/*
 * Parses plain-text recipes from a reader into Recipe objects, all at construction time, and
 * closes the reader when done. Recipes are split by lines made only of dashes. Each recipe starts
 * with a title line, and every later line goes to a RecipeWriter for the locale, which fills the
 * current Recipe. The prompt lists come from the locale's bundle, split on commas.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

public class RecipeImporter2{
  private String[] categoryPrompts, portionPrompts, yieldPrompts, prepTimePrompts, totalTimePrompts, sourcePrompts, yieldPerPortionPrompts;
  /**
   * English format with grouping turned off in the static block below, so numbers are written
   * without thousands separators.
   */
  private static final NumberFormat numberFormat=NumberFormat.getNumberInstance(java.util.Locale.ENGLISH);
  Category3 recipeSink;
  BufferedReader reader;
  Vector recipes;
  Recipe currentRecipe;
  String title;
  String subtitle;
  int servingCount;
  String yield;
  String prepTimeText;
  String totalTimeText;
  String sourceText;
  StringBuffer lineBuffer;
  UnitParser unitParser;
  Locale locale;
  boolean done=false;
  static{
    numberFormat.setGroupingUsed(false);
  }
  RecipeWriter recipeWriter=null;
  /**
   * All parsing happens here, so getRecipes is ready once the constructor returns.
   */
  public RecipeImporter2(Category3 recipeSink,Reader reader,Locale locale) throws IOException{
    this.recipeSink=recipeSink;
    this.locale=locale;
    this.reader=new BufferedReader(reader);
    unitParser=new UnitParser(locale);
    categoryPrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"categoryPromptList"),',');
    portionPrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"portionPromptList"),',');
    yieldPrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"yieldPromptList"),',');
    yieldPerPortionPrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"yieldPerPortionPromptList"),',');
    prepTimePrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"prepTimePromptList"),',');
    totalTimePrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"totalTimePromptList"),',');
    sourcePrompts=UiUtil.splitOn(UnitTable.getBundleString(locale,"sourcePromptList"),',');
    readAllRecipes();
  }

  /**
   * Closes the reader on success, and also before rethrowing an IOException.
   */
  private void readAllRecipes() throws IOException{
    recipes=new Vector();
    try{
      while (readNextRecipe()){
        recipes.add(currentRecipe);

      }
      reader.close();
    } catch (IOException e){
      reader.close();
      throw e;
    }
  }

  /**
   * Skips lines that are blank or start with "-" after cleaning, takes the next line as the title
   * and resets the header fields. Returns false at end of input, including when a title has no
   * non-blank line after it, so such a trailing title is dropped.
   */
  private boolean readNextRecipe() throws IOException {
    lineBuffer=new StringBuffer("");
    String line=reader.readLine();
    if (line==null){
      return false;
    }
    line=RecipeWriter.clean(line);
    line=line.trim();
    while (line.equals("") || line.startsWith("-")){
      line=reader.readLine();
      if (line==null){
        return false;
      }
      line=RecipeWriter.clean(line);
      line=line.trim();
    }
    title=line;
    subtitle="";
    servingCount=0;
    yield="";
    sourceText="";
    prepTimeText="";
    totalTimeText="";
    line=readNonBlankLine();
    if (line==null){
      return false;
    }
    // Created on first use and reused for every later recipe from this importer.
    if (recipeWriter==null){
      recipeWriter=RecipeWriter.create(locale);
    }
    currentRecipe=new Recipe(recipeSink,locale,title,null,subtitle,servingCount,yield,(int[])null,(double[])null,(short[])null,prepTimeText,totalTimeText,0);
    // Body lines run until a separator or end of input. A line that throws while being parsed is
    // logged and handed to recoverLine, so the import goes on.
    while ( line!=null && !isSeparatorLine(line)){
      try{
        recipeWriter.parseLine(currentRecipe,line);
      } catch (Exception e){
        e.printStackTrace();
        recipeWriter.recoverLine(currentRecipe,line);
      }
      line=reader.readLine();
    }
    recipeWriter.finishRecipe(currentRecipe);
    return true;
  }

  /**
   * True only for a trimmed line of at least five characters, all dashes: "-----" matches, "----"
   * and "----- x" do not.
   */
  private boolean isSeparatorLine(String line){
    line=line.trim();
    if (line.startsWith("-----")){
      for (int n=0;n<line.length();n++){
        if (line.charAt(n)!='-'){
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the first line that is not blank after trimming, in its untrimmed form, or null at end
   * of input.
   */
  private String readNonBlankLine() throws IOException{
    String line=reader.readLine();
    if (line==null){
      return null;
    }
    while (line.trim().equals("")){
      line=reader.readLine();
      if (line==null){
        return null;
      }
    }
    return line;
  }

  public Vector getRecipes(){
    return recipes;
  }
}
