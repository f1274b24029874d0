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

        this.recipeId = recipeId;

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

        this.tags = UiUtil.splitOn(tags, ',');

        this.recipeId = recipeId;

        autoScaled = useLogRescaling;
    }


    /**@return whether recipe was downloaded*/
    public boolean isLoaded()
    {
        return loaded;
        }

    public void download(boolean showDialog) throws IOException
    {
        
        ServerConnection connection = new ServerConnection();

        //add registration number and recipe id to request
        String parameters
            =  "regNum="+
                    URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8")
                +"&recId="+
                    URLEncoder.encode(recipeId, "UTF-8");  

        String response
              = connection.post(DirectAccessUrl.getUrl(),
                    "action="+
                        URLEncoder.encode("downloadRecipe", "UTF-8")
                        +"&"+parameters);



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

                downloading = true;
                accessDenied = false;
                
                Recipe recipe = (Recipe) new RecipeParser(category, reader).parse().get(0);

                    title = recipe.getTitle();
                    source = recipe.getSource();

                    templateId = recipe.getTemplateId();
                    originalTemplateId = templateId;

                    setIngredientLines(recipe.getIngredientLines());

                    notes = recipe.getNotes();
                    instructions = recipe.getInstructions();

                    setIngredientNames(recipe.getIngredientNames());
                    setServings(recipe.getServings());
                    setSubtitles(recipe.getSubtitles());

                    detailRows = recipe.toRows(this);

                    preparationTime = recipe.getPreparationTime();
                    ingredients = recipe.getIngredients();

                    loaded = true;

                    recipeId = recipe.getRecipeId();

                reader.close();

                //clear cache
                cache = null;
                
                if (showDialog)
                {
                    rescaleIngredients();
                    }

                if (ShoppingList.getPreference("automaticScaling").equals("true"))
                {
                    scaleTo(Double.parseDouble(ShoppingList.getPreference("defaultNbPersons")), getScaleFactor());
                }


            }//try to parse recipe
            catch (Exception ex)
            {
                if (ex instanceof IOException)
                {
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
