/*
 * Parses a recipe XML document with SAX into a Vector of Recipe objects. startElement resets the
 * per-recipe or per-ingredient fields and opens a fresh text buffer for each text element,
 * characters fills that buffer, and endElement copies the text into fields or builds objects. The
 * header fields must be closed before RecipeHeader ends, which creates the Recipe, and that must
 * happen before ingredients, text or images are attached to it. Recipes are collected only inside
 * RecipeList; getRecipes returns null if that element never appeared.
 */
package norrirex.shoppinglist;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecipeXmlHandler2
extends DefaultHandler{
	private Vector recipes=null;  // list of recipes in the document
	private Recipe currentRecipe=null;  // temporary variable towards a recipe
	private String title="";  // recipe title read so far
	private String category="";  // recipe category read so far
	private String recipeId="-1";  // recipe id
	private int nbPersons=0;  // number of portions read so far
		private ShoppingListItem currentIngredient=null;  // current ingredient read
		private String quantityText;        // - quantity text read so far
		private String itemName;            // - item read so far
		private String commentText;         // - comment read so far
	private String portionYield="";
	private String prepTime="";
	private String totalTime="";
	private String source="";
	private Vector ingredients=null;
	private int ingredientId=-1;
	private double quantity=0;
	private String unit=null;
	private String comment=null;
	private boolean defaultState=true;
	private boolean included=true;
	private boolean hasQuantity=false;
	private float weightGram=0;
	private boolean cooked=false;
	private float margin=-1;

	private StringBuffer text=null;   // text read so far
	private Category3 context;        // current profil context

	private Locale locale;
	private String localeName=null;
	private String pendingValue=null;
	private boolean isAutoId=false;

	// constructor
	public RecipeXmlHandler2(Category3 context){
		this.context=context;
	}

	/**
	 * When the parser does not supply a local name, the qualified name is used instead, so both
	 * namespace-aware and plain parsers work.
	 */
	public void startElement(String namespaceURI,String localName,String name,Attributes atts)
	throws SAXException{
		String local=localName;
		if("".equals(localName)){
			local=name;
		}
		// The root element clears state left from any earlier document parsed with the same
		// handler.
		if(local.equals("ShopNCook")){
			recipes=null;
			currentRecipe=null;
			currentIngredient=null;
			ingredients=null;
			recipeId="-1";
		}
		else if(local.equals("RecipeList")){
			recipes=new Vector();
		}
		else if(local.equals("Recipe")){
			// Margin falls back to -1 so a recipe without a Margin element does not inherit the
			// previous recipe's value.
			readRecipeAttributes(atts);
			title="";
			category="";
			nbPersons=0;
			portionYield="";
			prepTime="";
			totalTime="";
			source="";
			margin=-1;
			margin=-1;
		}
		else if(local.equals("RecipeTitle")){
			// Each text element starts with an empty buffer, so whitespace collected between
			// elements is discarded.
			text=new StringBuffer("");
		}
		else if(local.equals("Category")){
			text=new StringBuffer("");
		}
		else if(local.equals("NbPersons")){
			text=new StringBuffer("");
		}
		else if(local.equals("PortionYield")){
			text=new StringBuffer("");
		}
		else if(local.equals("PrepTime")){
			text=new StringBuffer("");
		}
		else if(local.equals("TotalTime")){
			text=new StringBuffer("");
		}
		else if(local.equals("Source")){
			text=new StringBuffer("");
		}
		else if(local.equals("Margin")){
			text=new StringBuffer("");
		}
		else if(local.equals("IngredientList")){
			ingredients=new Vector();
		}
		else if(local.equals("Ingredient")){
			// Attribute values are kept in fields until the Ingredient element closes and the item
			// is built.
			readIngredientAttributes(atts);

			quantityText="";
			itemName="";
			commentText="";
		}
		else if(local.equals("IngredientQuantity")){
			text=new StringBuffer("");
		}
		else if(local.equals("IngredientItem")){
			text=new StringBuffer("");
		}
		else if(local.equals("IngredientComment")){
			text=new StringBuffer("");
		}
		else if(local.equals("IngredientText")){
			text=new StringBuffer("");
		}
		else if(local.equals("RecipeText")){
			text=new StringBuffer("");
		}
		else if(local.equals("Image")){
			text=new StringBuffer("");
		}
	}

	private void readRecipeAttributes(Attributes atts) {
		// A missing recipeId becomes "-1", and a missing locale falls back to English.
		recipeId=atts.getValue("recipeId");
		if(recipeId==null){
			recipeId="-1";
		}

		localeName=atts.getValue("locale");
		if(localeName!=null){
			locale=UiUtil.parseLocale(localeName);
		}
		else{
			// the default locale when no locale is specified
			locale=Locale.ENGLISH;
		} 
	}

	private void readIngredientAttributes(Attributes atts) {
		// read id
		String id=atts.getValue("id");
		if(id==null){
			ingredientId=-1;
		}
		else{
			ingredientId=Integer.parseInt(id);
			// Ids of 100000 and above are treated as no id, for example "123456" becomes -1; a
			// non-numeric id throws NumberFormatException out of the parser.
			if(ingredientId>=100000){
				ingredientId=-1;
			}
		}

		// hasQuantity decides later whether quantityText goes into the item or is kept as raw
		// text.
		String qty=atts.getValue("quantity");
		if(qty!=null){
			quantity=Double.parseDouble(qty);
			hasQuantity=true;
		}
		else{
			quantity=0;
			hasQuantity=false;
		}
		unit=atts.getValue("unit");
		if(unit==null){
			unit="";
		}
		comment=atts.getValue("comment");
		if(comment==null){
			comment="";
		}
		String ds=atts.getValue("defaultState");
		if(ds==null){
			defaultState=true;
		}
		else{
			// Any value other than "true", ignoring case, counts as false.
			defaultState=ds.toLowerCase().equals("true");
		}
		String wg=atts.getValue("weightGram");
		if(wg==null){
			weightGram=0;
		}
		else{
			weightGram=Float.parseFloat(wg);
		}
		String incl=atts.getValue("included");
		if(incl==null){
			included=true;
		}
		else{
			included=incl.toLowerCase().equals("true");
		}

		String cked=atts.getValue("cooked");
		if(cked==null){
			cooked=false;
		}
		else{
			cooked=cked.toLowerCase().equals("true");
		}

		// The mere presence of isAutoId sets the flag, which skips resetIfDefault later; only the
		// value "true" also clears the id.
		String autoid=atts.getValue("isAutoId");
		if(autoid==null){
			isAutoId=false;
		}
		else{
			isAutoId=true;
			if(autoid.equals("true")){
				ingredientId=-1;
			}
		}

		// Auto flags override the explicit attributes read above: auto weight zeroes the weight,
		// and auto unit marks both unit and comment "AUTOMATIC".
		if("true".equals(atts.getValue("isAutoWeight")))
			weightGram = 0;
		if("true".equals(atts.getValue("isAutoUnit"))){
			unit = "AUTOMATIC";
			comment = "AUTOMATIC";
		}
	}

	public void endElement(String namespaceURI,String localName,String name)
	throws SAXException{
		String local=localName;
		if("".equals(localName)){
			local=name;
		}
		if(local.equals("RecipeTitle")){
			title=text.toString();
		}
		else if(local.equals("Category")){
			category=text.toString();
		}
		else if(local.equals("NbPersons")){
			// A non-numeric count throws NumberFormatException, which ends the parse.
			nbPersons=Integer.parseInt(text.toString());
		}
		else if(local.equals("PortionYield")){
			portionYield=text.toString();
		}
		else if(local.equals("PrepTime")){
			prepTime=text.toString();
		}
		else if(local.equals("TotalTime")){
			totalTime=text.toString();
		}
		else if(local.equals("Source")){
			source=text.toString();
		}
		else if(local.equals("Margin")){
			try{
				margin=Float.parseFloat(text.toString());
			}
			catch(NumberFormatException nfe){
				// an unreadable margin keeps the previous value
			}
		}
		else if(local.equals("RecipeHeader")){
			// Built only when the header closes, from the title, category and other header fields
			// read so far.
			currentRecipe=new Recipe(context,locale,title,null,category,nbPersons,portionYield,(int[])null,(double[])null,(short[])null,prepTime,totalTime,0.0);
			currentRecipe.setSourceId(recipeId);
			currentRecipe.setLocale(locale);
			currentRecipe.setNotes(source);
			currentRecipe.setMargin(margin);
		}
		else if(local.equals("IngredientQuantity")){
			quantityText=text.toString();
		}
		else if(local.equals("IngredientItem")){
			itemName=text.toString();
		}
		else if(local.equals("IngredientComment")){
			commentText=text.toString();
		}
		else if(local.equals("Ingredient")){
			// Without a quantity attribute, the quantity text is stored as raw text instead of as
			// the item's quantity text.
			if(this.hasQuantity){
				currentIngredient=new ShoppingListItem(currentRecipe,
						ingredientId,
						quantity,unit,comment,defaultState,
						itemName,quantityText,commentText,
						weightGram,included,cooked);
			}
			else{
				currentIngredient=new ShoppingListItem(currentRecipe,
						ingredientId,
						quantity,unit,comment,defaultState,
						itemName,"",commentText,weightGram,included,cooked);
				currentIngredient.setRawText(quantityText);
			}
			if(isAutoId==false){
				currentIngredient.resetIfDefault();
			}
			ingredients.add(currentIngredient);
		}
		else if(local.equals("IngredientText")){
			// Free text lines go into the same vector as items, as StringBuffers, keeping their
			// place among the ingredients.
			ingredients.add(new StringBuffer(text.toString()));
		}
		else if(local.equals("IngredientList")){
			currentRecipe.setItems(ingredients);
		}
		else if(local.equals("RecipeText")){
			currentRecipe.setDescription(text.toString());
		}
		else if(local.equals("Image")){
			try{
				// The image element holds base64 text; a decode or read failure is printed and the
				// recipe keeps no image.
				InputStream is= MimeUtility.decode(new ByteArrayInputStream(text.toString().getBytes()),"base64");
				BufferedImage img=ImageIO.read(is);
				currentRecipe.setImage(img);
				is.close();
			}
			catch(IOException ioe){
				ioe.printStackTrace();
			}
			catch(MessagingException me){
				me.printStackTrace();
			}
		}
		else if(local.equals("Recipe")){
			// With automatic scaling on, each recipe is rescaled to the default number of persons
			// before it is collected; getPreference must return a value here, since null would
			// throw.
			String scaleStr=ShoppingList.getPreference("automaticScaling");
			if(scaleStr.equals("true")){
				currentRecipe.setPortionsAndScale(Double.parseDouble(ShoppingList.getPreference("defaultNbPersons")),currentRecipe.getScaleFactor());
			}
			recipes.add(currentRecipe);
		}
	}

	public void characters(char[] buf,int offset,int length)
	throws SAXException{
		String s=new String(buf,offset,length);
		// text is null only before the first text element; later, characters between elements
		// append to the previous buffer until the next one resets it.
		if(text==null){
			text=new StringBuffer(s);
		}
		else{
			text.append(s);
		}
	}

	public Vector getRecipes(){
		return(recipes);
	}
}
