/*
 * Holds a recipe known at first only by its server id, title and summary fields, and downloads its
 * full contents when loaded. Both constructors pass null and 0.0 to the superclass and keep the
 * tags and server id; the string form splits the tags on commas. download posts the registration
 * number and recipe id to the server and branches on the status string returned. On success it
 * parses the response body, copies the first recipe's fields into this object, clears cached data
 * and may refresh the display and rescale portions.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * A class used to remotely load online Recipes:
 *
 */

public class OnlineRecipe extends Recipe
{
    /**
     * Set to true on an expired-account or unregistered response, and to false on success; left
     * unchanged on other responses.
     */
    boolean accessDenied;
    String[] tags;
    boolean autoScaled = false;

    /**Creates a new OnlineRecipe from parsed values*/
    public OnlineRecipe(Category3 recipes, Locale locale, String title,
        String[] tags, String description, int templateIndex, String notes,
        int[] templates, double[] serving, short[] times, 
        String ingredients, String instructions, String recipeId, boolean useLogRescaling)
    {
        super(recipes, locale, title, null, description,
            templateIndex, notes, templates, serving, times,
            ingredients, instructions, 0.0);

        this.tags = tags;

        // The server id sent as recId when downloading.
        this.sourceId = recipeId;

        autoScaled = useLogRescaling;
    }


    /**Creates a new OnlineRecipe from string values; tags are comma separated.*/
    public OnlineRecipe(Category3 recipes, Locale locale, String title,
        String tags, String description, int templateIndex, String notes,
        String templates, String serving, String times,
        String ingredients, String instructions, String recipeId, boolean useLogRescaling)
    {
        super(recipes, locale, title, null, description,
            templateIndex, notes, templates, serving, times,
            ingredients, instructions, 0.0);

        // Splits on ',' with no trimming in this class, so "a, b" yields "a" and " b".
        this.tags = UiUtil.splitOn(tags, ',');

        this.sourceId = recipeId;

        autoScaled = useLogRescaling;
    }


    /**@return whether recipe was downloaded*/
    public boolean isLoaded()
    {
        return loaded;
        }

    /**Loading an online recipe downloads it from the recipe server.*/
    public void load(boolean showDialog) throws IOException
    {
        // Each call downloads again; loaded is not checked first.
        download(showDialog);
    }

    public void download(boolean showDialog) throws IOException
    {
        
        ServerConnection connection = new ServerConnection();

        //add registration number and recipe id to request
        String parameters
            =  "regNum="+
                    URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8")
                +"&recId="+
                    URLEncoder.encode(sourceId, "UTF-8");  

        // The response is a status word; on success the recipe text itself is read separately
        // through getResponse.
        String response
              = connection.post(DirectAccessUrl.getUrl(),
                    "action="+
                        URLEncoder.encode("downloadRecipe", "UTF-8")
                        +"&"+parameters);



        // Only the five status words below are handled; any other response does nothing, so loaded
        // is not set.
        if ("FAILED".equals(response) )//unsuccessful connection
            {
                connection.showResponse();
            }
        else if ("SQL_ERROR".equals(response))
            {
                JOptionPane.showMessageDialog(null,
                    ShoppingList.getLocalizedString("SQLErrorWarning"));
            }
        else if ("ACCOUNT_EXPIRED".equals(response))
            {
                accessDenied = true;
                connection.showResponse();
            }
        else if ("UNREGISTERED".equals(response))
        {
            accessDenied = true;
            connection.showResponse();
        }
        else if ("SUCCESSFUL".equals(response))
            {
                BufferedReader reader;

            try
            {

                reader = new BufferedReader(new StringReader(connection.getResponse()));

                accessDenied = false;
                
                // Only the first parsed recipe is used; if the parser returns none, get(0) throws
                // and the catch below rethrows it as an IOException.
                Recipe recipe = (Recipe) new RecipeParser(category, reader).getResult().get(0);

                    name = recipe.getName();
                    categories = recipe.getCategories();

                    setQuantityText(recipe.getQuantityText());
                    duration = recipe.getDuration();

                    // Items are copied for this recipe rather than shared with the temporary
                    // parsed one.
                    setItems(recipe.copyItemsFor(this));

                    notes = recipe.getNotes();
                    description = recipe.getDescription();

                    portionSize = recipe.getPortionSize();
                    setServings(recipe.getServings());
                    loaded = true;

                reader.close();

                //clear cache
                ingredientIds = null;
                // Cleared because they were built from the items in place before this download.
                itemWeights = null;
                flags = null;
                
                if (showDialog)
                {
                    refreshAll();
                    }

                if (ShoppingList.getPreference("automaticScaling").equals("true"))
                {
                    // The defaultNbPersons preference is parsed as a double; a non-numeric value
                    // throws NumberFormatException, which the catch rethrows as an IOException.
                    setPortionsAndScale(Double.parseDouble(ShoppingList.getPreference("defaultNbPersons")), getScaleFactor());
                }


            }//try to parse recipe
            catch (Exception ex)
            {
                if (ex instanceof IOException)
                {
                    // An IOException is rethrown as it is; any other exception becomes a new
                    // IOException carrying only its message.
                    throw (IOException) ex;
                    }
                throw new IOException(ex.getMessage());
                }

            }//successful download

        }//download

    public String[] getTags()
    {
        return tags;
    }
    
    public void setAutoScaled(boolean useLogRescaling)
    {
        this.autoScaled = useLogRescaling;
    }
    
    public boolean isAutoScaled()
    {
         return autoScaled;
    }

}//OnlineRecipe
