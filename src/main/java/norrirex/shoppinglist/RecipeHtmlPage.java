package norrirex.shoppinglist;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

/** This class can format a Recipe or an array of Recipes into HTML.
  * It writes raw HTML markup, suitable for a web page or for printing.
  */
public class RecipeHtmlPage {
   
   /** 
     * The recipe(s) we're going to turn into HTML. 
     */
   Recipe [] recipes;
   
   /** 
     * The StringWriter that holds the HTML we write.
     */
   StringWriter buffer = new StringWriter();
   
   /** 
     * The intro text as HTML, written before the recipes.
     */
   String introHtml = "";
   
   /** 
     * Notes written after each recipe.
     */
   String notes;
   
   /**
     * Whether or not to show the images associated with the recipe.  
     * Note that we also have to have an image before we can display it. 
     */
   boolean embedImages;
   
   /**
     * If compact is true, the images are referenced as "cid:" attachments.
     * If compact is false, the images are referenced by URL and linked to the larger image.
     */
   boolean compact;
   
   /**
     * If an image prefix is used, the image filenames become "imagePrefix+n+suffix".
     * If an image prefix is not used, no image filenames are given.
     */
   String imagePrefix;
   
   /**
     * See imagePrefix.
     */
   String imageSuffix;
   
   /** Make a new RecipeHtmlPage for the given recipes.
     */
   public RecipeHtmlPage(Recipe [] recipes, String notes, boolean embedImages,
                         boolean compact, String imagePrefix, String imageSuffix) {
      this.recipes     = recipes;
      this.notes       = notes;
      this.embedImages = embedImages;
      this.compact     = compact;
      this.imagePrefix = imagePrefix;
      this.imageSuffix = imageSuffix;
      
      // The page is rendered once, here. Changing fields later does not change what getHtml
      // returns.
      writeHtml();
      }
   
   /** Make a new RecipeHtmlPage for the given recipes, with an intro text
     * written before them.
     */
   public RecipeHtmlPage(Recipe [] recipes, String notes, String intro,
                         boolean embedImages, boolean compact,
                         String imagePrefix, String imageSuffix) {
      this.recipes     = recipes;
      this.notes       = notes;
      
      // A null or whitespace-only intro gives no intro. Otherwise newlines become <BR> and a <P>
      // separates the intro from the recipes.
      if (intro == null ||
          intro.trim().equals("")) {
         introHtml = "";
         }
      else {
         // escapeText only converts newlines, so any markup in the intro is written through as
         // markup.
         introHtml = escapeText(intro) + "<P>";
         }
      
      this.embedImages = embedImages;
      this.compact     = compact;
      this.imagePrefix = imagePrefix;
      this.imageSuffix = imageSuffix;
      
      writeHtml();
      }

   /** Write the HTML into the internal 'buffer'. */
   private void writeHtml() {
      try {
         buffer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
         
         buffer.write("<HTML>\r\n");
         buffer.write("<HEAD>\r\n");
         buffer.write("<TITLE>" + ShoppingList.getLocalizedString("recipesTitle") + "</TITLE>\r\n");
         buffer.write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
         buffer.write("</HEAD>\r\n");
         buffer.write("<BODY>\r\n");
         
         buffer.write(introHtml + "\r\n");
         
         writeRecipes(buffer, recipes, notes, embedImages, compact, imagePrefix, imageSuffix);
         
         buffer.write("<DIV align=right style=\"font-style:small\"><I><A HREF=\"" + ShoppingList.websiteUrl + "\">" + ShoppingList.getLocalizedString("generatedWithShopNCookHTML1") + ShoppingList.longAppName + ShoppingList.getLocalizedString("generatedWithShopNCookHTML2") + "</A></I></DIV>\r\n");
         
         buffer.write("</BODY>\r\n");
         buffer.write("</HTML>\r\n");
         }
      catch (IOException e) {
         // On failure the buffer keeps whatever was written so far, and getHtml returns that
         // partial page.
         e.printStackTrace();
         }
      }
   
   /** Write out an array of Recipes, with usage notes, into a Writer. */
   public static void writeRecipes(Writer out, Recipe [] recipes, String notes,
                                   boolean embedImages, boolean compact, 
                                   String imagePrefix, String imageSuffix)
      throws IOException {
      
      for (int i = 0; i < recipes.length; i++) {
         // Names come from the recipe's array index: prefix "img" and suffix ".jpg" give
         // "img2.jpg" and "img2high.jpg" for the third recipe. A null prefix gives null for both
         // names.
         writeRecipe(out, recipes[i], notes, 
                     embedImages, compact, 
                     (imagePrefix != null ? imagePrefix + String.valueOf(i) + imageSuffix : null),
                     (imagePrefix != null ? imagePrefix + String.valueOf(i) + "high" + imageSuffix : null)
                     );
         // clear=all moves below the right-floated image, so the rule and the next recipe don't
         // wrap around it.
         out.write("<BR clear=all>\r\n");
         out.write("<HR>\r\n");
         }
      }
   
   /** Write a Recipe, with usage notes, into a Writer. */
   public static void writeRecipe(Writer out, Recipe recipe, String notes, 
                                  boolean embedImages, boolean compact,
                                  String imageUrl, String imageHighUrl) 
      throws IOException {
      
      // A recipe that was not ready is loaded only for this write and reset afterwards, so the
      // caller finds it as before. A recipe that was already ready is never reset. If loading
      // throws, the recipe is written as it is.
      boolean recipeLoadedByMe = false;
      if (!recipe.isReady()) {
         try {
            recipe.load(true);
            recipeLoadedByMe = true;
            }
         catch (IOException e) {}
         }
      
      writeRecipeHeader(out, recipe, embedImages, compact, imageUrl, imageHighUrl);
      
      writeIngredients(out, recipe);
      
      out.write(escapeText(recipe.getDescription()));
      
      if (notes != null &&
          !notes.trim().equals("")) {
         out.write("<P>");
         out.write(escapeText(notes));
         }
      
      // Nutrients are written only when the preference is exactly "true".
      if (ShoppingList.getPreference("displayNutrInRecipes").equals("true")) {
         out.write("<BR>\r\n" + recipe.formatNutrient(2, "\r\n"));
         }
         
      out.write("<P>\r\n");
      
      if (recipeLoadedByMe) {
         recipe.reset();
         }
      }
   
   private static void writeIngredientTable(Writer out, Recipe recipe,
                                            boolean embedImages, boolean compact,
                                            String imageUrl, String imageHighUrl
                                            ) throws IOException {
      
      int numFields = RecipeDisplayOptions.getOptionCount();
      int status = -1;   // -1 = no open cell in the row
                         //  0 = half-width cell written
                         //  1 = full-width cell written
      
      if (embedImages && recipe.hasImage()) {
         writeImage(out, recipe, compact, imageUrl, imageHighUrl);
         }
         
      // The image is written before the table and floats right. The table takes full width only
      // when no image sits beside it.
      if (embedImages && recipe.hasImage()) {
         out.write("<TABLE>");
         }
      else {
         out.write("<TABLE width=100%>");
         }
      
      for (int i = 0; i < numFields; i++) {
         
         if (RecipeDisplayOptions.hasDisplayValue(i, recipe)) {
            // So we need to write this one out.
         
            if (status == -1) {
               out.write("<TR>");
               }
            
            // Default-on fields span both columns unless an image is shown. In that case every
            // field gets a half-width cell.
            if (RecipeDisplayOptions.isDefaultOn(i) &&
                !(recipe.hasImage() && embedImages)) {
               out.write("<TD colSpan=2>");
               status = 1;
               }
            else {
               out.write("<TD width=50%>");
               status = 0;
               }
            
            out.write(RecipeDisplayOptions.getLocalizedPrompt(recipe.getLocale(), i) + 
                      RecipeDisplayOptions.getDisplayValue(i, recipe));
            }
         
         // After an editable field, or after every field when an image is shown, the row is ended.
         // A half cell is padded with an empty cell and the next field opens a new <TR>. Otherwise
         // a half cell stays open, so the next field can share its row.
         if (RecipeDisplayOptions.isEditable(i) ||
             (recipe.hasImage() && embedImages)) {
            if (status == 0) {
               out.write("<TD>");
               status = -1;
               }
            else if (status == 1) {
               status = -1;
               }
            }
         }
      
      out.write("</TABLE>");
      }
   
   private static void writeImage(Writer out, Recipe recipe, boolean compact,
                                  String imageUrl, String imageHighUrl
                                  ) throws IOException {
      
      if (recipe.getImage() == null) {
         // no image available; skip it.
         return;
         }
      
      // scale the image down to fit into a 250x250 box.
      double scale = 1.0;
      // Only images over 250 in either dimension are scaled, and the aspect ratio is kept: 500x300
      // gives scale 0.5, so 250x150. Smaller images keep their size.
      if (recipe.getImage().getWidth() > 250 ||
          recipe.getImage().getHeight() > 250) {
         scale = Math.min( 250.0/((double)recipe.getImage().getWidth()),
                           250.0/((double)recipe.getImage().getHeight())
                           );
         }
      
      // floor truncates, so neither side ever exceeds 250.
      int width = (int) Math.floor((double)recipe.getImage().getWidth() * scale);
      int height = (int) Math.floor((double)recipe.getImage().getHeight() * scale);
      
      if (compact) {
         // Compact mode refers to the image by content id, e.g. "cid:img0.jpg", as a part of the
         // same message. The other mode links the thumbnail to imageHighUrl.
         String xImageUrl = "\"cid:" + imageUrl + "\"";
         
         out.write("<IMG SRC=" + xImageUrl + 
                   " ALT=\"" + recipe.getName() +
                   "\" BORDER=0 WIDTH=" + String.valueOf(width) + 
                   " HEIGHT=" + String.valueOf(height) + 
                   " ALIGN=RIGHT HSPACE=10>");
         }
      else {
         String xImageUrl = "\"" + imageUrl + "\"";
         String xImageHighUrl = "\"" + imageHighUrl + "\"";
         
         out.write("<A HREF=" + xImageHighUrl + ">" + 
                   "<IMG SRC=" + xImageUrl + 
                   " ALT=\"" + recipe.getName() +
                   "\" BORDER=0 WIDTH=" + String.valueOf(width) + 
                   " HEIGHT=" + String.valueOf(height) + 
                   " ALIGN=RIGHT HSPACE=10></A>"
                   );
         }
      
      // Called once width and height have been read, to let the image drop its cached resources.
      recipe.getImage().flush();
      }
   
   private static void writeRecipeHeader(Writer out, Recipe recipe,
                                         boolean embedImages, boolean compact,
                                         String imageUrl, String imageHighUrl
                                         ) throws IOException {
      out.write("<CENTER><H1>" + recipe.getName() + "</H1></CENTER>");
      
      writeIngredientTable(out, recipe,
                           embedImages, compact,
                           imageUrl, imageHighUrl);
      
      out.write("<P>\r\n");
      }
   
   /** Write the ingredients AND their preparations to the HTML out. */
   private static void writeIngredients(Writer out, Recipe recipe) 
      throws IOException {
      out.write("<TABLE>\r\n");
      
      // Items are mixed. StringBuffer entries are section headings written as full-width rows,
      // ShoppingListItem entries are ingredients, and anything else is skipped.
      Enumeration e = recipe.getItems().elements();
      while (e.hasMoreElements()) {
         Object point = e.nextElement();
         if (point instanceof StringBuffer) {
            // it's the heading
            out.write("<TR><TD colspan=3>" + point.toString() + "\r\n");
            }
         else if (point instanceof ShoppingListItem) {
            writeIngredient(out, (ShoppingListItem) point);
            }
         }
      
      out.write("</TABLE>\r\n");
      out.write("<P>\r\n");
      }
   
   /** Write out a single ingredient. */
   private static void writeIngredient(Writer out, ShoppingListItem ingredient) 
      throws IOException {
      
      // An empty preparation gets no suffix. "onion" with preparation "diced" shows as "onion -
      // diced".
      if (ingredient.getPreparation().equals("")) {
         out.write("<TR>"
                 + "<TD align=right valign=top>"
                 + ingredient.getRawText()
                 + "<TD width=10>"
                 + "<TD valign=top>"
                 + ingredient.getDisplayName()
                 + "\r\n");
         }
      else {
         out.write("<TR>"
                 + "<TD align=right valign=top>"
                 + ingredient.getRawText()
                 + "<TD width=10>"
                 + "<TD valign=top>"
                 + ingredient.getDisplayName()
                 + " - "
                 + ingredient.getPreparation()
                 + "\r\n");
         }
      }
   
   /**
    * Returns the HTML built in the constructor, the same on every call.
    */
   public String getHtml() {
      return buffer.toString();
      }
   
   private static String escapeText(String s) {
      // String.replaceAll does not exist on a 1.3 runtime, so UiUtil.joinSplit does the same
      // newline replacement there. A "\r\n" in the input keeps its '\r' either way.
      if (System.getProperty("java.specification.version").equals("1.3")) {
         return UiUtil.joinSplit(s, '\n', "<BR>\r\n");
         }
      else {
         return s.replaceAll("\\n","<BR>\r\n");
         }
      }
   
   }
