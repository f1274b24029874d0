/*
 * Keeps a local cached copy of a server-hosted recipe index as a RecipeList. downloadIndex fetches
 * the whole index, and updateIndex merges in the recipes changed since the token kept from the
 * previous fetch. Both then reload the server's category list, sort, reapply the current filter
 * and save. save writes a versioned object stream of the timestamps, categories and recipes, and
 * readCurrent reads the same fields back in the same order, so the two must change together.
 * setFilterCategories builds the visible filteredRecipes list locally from tags or the auto-scaled
 * flag, or by asking the server for the user's own or favorite recipe source ids. Local create,
 * edit and category operations are no-ops or return -1, and failures are mostly shown in dialogs
 * rather than thrown; save and saveIndex throw IOException.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

public class OnlineRecipeIndex extends RecipeList {

    /**
     * Local clock time in milliseconds of the last successful download or update, or one read back
     * by readCurrent. It is -1 until then and again after reset.
     */
    private long lastUpdate = -1;
    /**
     * Server-supplied date token from the parser of the last download or update. updateIndex sends
     * it back as lastUpdate so the server can return only newer recipes; reset clears it to an
     * empty string.
     */
    private String lastUpdateToken = "";
    
    /**
     * Suffix appended to filePrefix in resolveFolder. Nothing in this class changes it from 0.
     */
    private int fileNumber=0;
    

    
    /**
     * Protected so callers go through create, which also calls initialize before handing the list
     * out.
     */
    protected OnlineRecipeIndex(Category3 recipeProfile) {
        super(recipeProfile);
    }
    
    
    
    /**
     * Creates an online recipe index and initializes it.
     */
    public static RecipeList create(Category3 profile) {
        RecipeList r = new OnlineRecipeIndex(profile);
        r.initialize();
        return r;
    }

    /**
     * Places the index folder under the working directory. With fileNumber 0 the result is
     * <user.dir>/<folderName>/<filePrefix>0, and save writes indexFileName inside it.
     */
    protected void resolveFolder() {
        folder = new File(
                System.getProperty("user.dir") + File.separator + folderName,
                filePrefix + String.valueOf(fileNumber));
    }
    
    
    /**
     * Replaces the whole recipe list with a fresh index from the server. It first posts getMessage
     * so any server notice is shown, then downloads and parses the index under a progress dialog.
     * Failures are shown as dialogs and never thrown. On a failure the previous recipe list stays
     * in place, because it is replaced only after parsing finishes.
     */
    public void downloadIndex() {

        try {
            ServerConnection http = new ServerConnection();
            // URLEncoder.encode throws NullPointerException if the registrationNumber preference
            // is null. The outer catch turns that into the generic download-failed dialog.
            String params = "regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8");
            String response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getMessage", "UTF-8") + "&" + params);
            // In the getMessage step, SUCCESSFUL shows the server's message and continues. FAILED
            // and SQL_ERROR abort. Any other response also lets the download go ahead.
            if ("SUCCESSFUL".equals(response)) {
                http.showResponse();
            } else if ("FAILED".equals(response)) {
                http.showResponse();
                return;
            } else if ("SQL_ERROR".equals(response)) {
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
                return;
            }

            // Download recipe index
            String params2 = params + "&locale=" + Locale.ENGLISH.toString();

            
            // A TextFetcher is used here rather than a plain ServerConnection, and it is given a
            // localized downloading message.
            ServerConnection fetcher = new TextFetcher(ShoppingList.getLocalizedString("downloadingRecipeIndexMss"));
            String indexResponse = fetcher.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("downloadRecipeIndex", "UTF-8") + "&" + params2);

            if ("SUCCESSFUL".equals(indexResponse)) {
                // The parser is built inside execute and receives the task itself as its input.
                // Parsing therefore runs within the task that ProgressRunner drives, and getParser
                // hands the result out afterwards.
                var task = new CountingStringTask(fetcher.getResponse()) {
                    RecipeIndexParser parser;

                    public RecipeIndexParser getParser() {
                        return parser;
                    }
                    public void execute() throws Exception {
                        parser = new RecipeIndexParser(profile, this);
                    }
                };
                ProgressRunner pr = new ProgressRunner(task, ShoppingList.getLocalizedString("importProgressTitle"));
                pr.start2();

                // On cancellation the task's stored error is rethrown after a best-effort close.
                // The outer catch reports it, and recipes is still untouched at this point.
                if (task.isCancelled()) {
                    Exception err = task.getError();
                    try {
                        task.close();
                    } catch (Exception ex) {
                        
                    }                        
                    throw err;
                }

                
                // A full download discards every earlier recipe. Each new one gets a
                // back-reference to this list before it is added.
                recipes=new Vector<Recipe>();
                Enumeration en = task.getParser().getRecipes().elements();
                while (en.hasMoreElements()) {
                    OnlineRecipe rec = (OnlineRecipe) en.nextElement();
                    rec.setRecipeList(this);
                    recipes.add(rec);
                }
                
                // Two markers are kept. The local clock time is for getLastUpdate, and the
                // server's token is for the next updateIndex call.
                lastUpdate = new Date().getTime();
                lastUpdateToken = task.getParser().getDate();

                loadCategories();
                
                // Sorting before setFilterCategories matters because the filtered view is built by
                // walking recipes, so it comes out in the same sorted order.
                Collections.sort(recipes);
                
                setFilterCategories(filterCategories);
                
                try {
                    // A save failure only shows a dialog. The in-memory list keeps the downloaded
                    // recipes even though the file on disk does not have them.
                    save();
                    JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("recipeIndexDownloadedMss"));
                } catch (IOException err) {
                    err.printStackTrace();
                    JOptionPane.showMessageDialog(null, indexSaveFailedMessage);
                }
                
            } else if ("FAILED".equals(indexResponse)) {
                fetcher.showResponse();
            } else if ("SQL_ERROR".equals(indexResponse)) {
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
            } else if ("ACCOUNT_EXPIRED".equals(indexResponse)) {
                fetcher.showResponse();
            } else if ("UNREGISTERED".equals(indexResponse)) {
                fetcher.showResponse();
            } else {
                // some other problem occurred.
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("DARecipeIndexDownloadFailedWarning"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("DARecipeIndexDownloadFailedWarning"));
        }
                   
    }
    

    /**
     * Walks from the end so that removing an element does not shift indices not yet visited. For
     * example, with matches at 3 and 5, index 5 goes first and 3 stays valid. Every recipe with a
     * matching source id is removed, not only the first.
     */
    private void removeByName(String name) {
        for (int i=recipes.size()-1; i >= 0; i--) {
            if (name.equals(((OnlineRecipe) recipes.get(i)).getSourceId()))
                recipes.remove(i);
        }
    }

    /**
     * Linear scan by source id that returns the first match, or null when none matches.
     * setFilterCategories uses it to map server-sent ids to local recipes.
     */
    private OnlineRecipe findRecipe(String name) {
        Enumeration en = recipes.elements();
        while (en.hasMoreElements()) {
            OnlineRecipe rec = (OnlineRecipe) en.nextElement();
            if (name.equals(rec.getSourceId()))
                return rec;
        }
        return null;
    }


    /**
     * Merges server changes since lastUpdateToken into the current list. It returns the number of
     * recipes received, which counts replacements as well as new ones, or -1 on any failure or a
     * rejected response. A return of 0 still means the token was advanced and the index saved.
     */
    public int updateIndex() {

        try {
            ServerConnection http = new ServerConnection();
            String response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getMessage", "UTF-8") + "&"
                    + "regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8"));
            if ("SUCCESSFUL".equals(response)) {
                http.showResponse();
            } else if ("FAILED".equals(response)) {
                http.showResponse();
                return -1;
            } else if ("SQL_ERROR".equals(response)) {
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
                return -1;
            }

            // Update recipe index
            ServerConnection fetcher = new TextFetcher(ShoppingList.getLocalizedString("updatingRecipeIndexMss"));

            String params = "regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8");
            // After reset the token is an empty string, and it is sent as is.
            String params2 = params + "&lastUpdate=" + URLEncoder.encode(lastUpdateToken, "UTF-8");
            String params3 = params2 + "&locale=" + Locale.ENGLISH.toString();
            String updateResponse = fetcher.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("updateRecipeIndex", "UTF-8") + "&" + params3);
            
            if ("SUCCESSFUL".equals(updateResponse)) {

                // Unlike downloadIndex, the update response is parsed directly from the string
                // with no progress task, so it cannot be cancelled.
                BufferedReader reader = new BufferedReader(new StringReader(fetcher.getResponse()));             

                RecipeIndexParser parser = new RecipeIndexParser(profile, reader);
                
                Vector nrecs = parser.getRecipes();
                
                // Reset auto scaling flag
                if (nrecs.size() > 0) {
                    Enumeration en = recipes.elements();
                    while (en.hasMoreElements()) {
                        OnlineRecipe rec = (OnlineRecipe) en.nextElement();
                        rec.setAutoScaled(false); 
                    }
                }

                // Add imported recipes to current recipe list
                Enumeration en = nrecs.elements();
                while (en.hasMoreElements()) {
                    OnlineRecipe rec = (OnlineRecipe) en.nextElement();
                    rec.setRecipeList(this);
                    // Acts as an upsert keyed on source id. Any older copy is dropped before the
                    // new one is appended, so an id repeated within one update ends with its last
                    // occurrence.
                    removeByName(rec.getSourceId());
                    recipes.add(rec);
                }
                
                lastUpdate = new Date().getTime();
                // The token only advances after the merge succeeded. If parsing throws, the old
                // token is kept and the next update asks again from the same point.
                lastUpdateToken = parser.getDate();

                loadCategories();
                
                Collections.sort(recipes);
                
                setFilterCategories(filterCategories);

                try {
                    save();
                    return nrecs.size();
                } catch (IOException err) {
                    err.printStackTrace();
                    JOptionPane.showMessageDialog(null, indexSaveFailedMessage);
                    return -1;
                }
                
            } else if ("FAILED".equals(updateResponse)) {
                fetcher.showResponse();
            } else if ("SQL_ERROR".equals(updateResponse)) {
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
            } else if ("ACCOUNT_EXPIRED".equals(updateResponse)) {
                fetcher.showResponse();
            } else if ("UNREGISTERED".equals(updateResponse)) {
                fetcher.showResponse();
            } else {
                // some other problem occurred.
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("DARecipeIndexUpdateFailedWarning"));
            }
        } catch (Exception e) {
            e.printStackTrace();

            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("DARecipeIndexUpdateFailedWarning"));
        }
        return -1;
    }

    /**
     * The online index allocates no recipe ids, so this always returns -1.
     */
    public int allocateRecipeId() {
        return -1;
    }

    /**
     * Only ensures categories is non-null. The real list comes from the server in loadCategories
     * or from disk in readCurrent.
     */
    protected void rebuildCategories() {
        if (categories == null) {
            categories = new Vector<Object>();
        }
    }

    /**
     * Rebuilds categories from the server: one group-list request, then one category-list request
     * per group on the same connection. Each successful response is a count line followed by that
     * many "id<TAB>name" lines. A per-group failure leaves a list holding only an empty entry.
     * Otherwise five filter entries are put in front, and listeners are notified on every path.
     */
    private void loadCategories() {

        categories = new Vector<Object>();
        
        try {
            // Contact server       
            ServerConnection http = new ServerConnection();

            String response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getGroupList", "UTF-8") + "&" + "locale=" + ShoppingList.getLocalizedString("locale"));

            if ("SUCCESSFUL".equals(response)) {

                // parse server response
                String responseString = http.getResponse();
                BufferedReader reader = new BufferedReader(new StringReader(responseString));             
                // A non-numeric count line, a missing line or a line without a tab throws here or
                // below. The exception lands in the outer catch and its fallback list.
                int groupCount = Integer.parseInt(reader.readLine());
                Category2 groups[] = new Category2[groupCount];
                for (int i=0; i < groupCount; i++) {
                    String line = reader.readLine();
                    // Splits at the first tab: the text before it is the id and everything after
                    // it is the name, including any later tabs.
                    Category2 cat = new Category2(line.substring(0, line.indexOf("\t")),
                            line.substring(line.indexOf("\t")+1));
                    groups[i] = cat;
                }
                reader.close();

                for (int i=0; i < groupCount; i++) {
                    response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getCatList", "UTF-8") + "&"
                            + "locale=" + ShoppingList.getLocalizedString("locale")
                            + "&" + "groupId=" + URLEncoder.encode(String.valueOf(groups[i].getId()), "UTF-8"));                  
                    
                    if ("SUCCESSFUL".equals(response)) {

                        // The shared http object now holds this group's response, which overwrites
                        // the group list that was already parsed into groups.
                        reader = new BufferedReader(new StringReader(http.getResponse()));             
                        int categoryCount=Integer.parseInt(reader.readLine());

                        // A separator goes between groups but not before the first. For example,
                        // groups with 3 and 2 categories give c1, c2, c3, separator, c4, c5.
                        if (i!=0) categories.add("----------------");
                        for (int j=0; j < categoryCount; j++) {
                            String line = reader.readLine();
                            Category2 cat = new Category2(line.substring(0, line.indexOf("\t")),
                                    line.substring(line.indexOf("\t")+1));
                            categories.add(cat);
                        }
                        reader.close();
                        
                    } else if ("FAILED".equals(response)) {
                        // A per-group failure throws away the categories gathered so far. It
                        // leaves a single empty entry without the filter entries and returns
                        // early.
                        http.showResponse();
                        
                        categories = new Vector<Object>();
                        categories.add(0, "");
                        
                        notifyCategoryListeners();
                        
                        return;
                    } else if ("SQL_ERROR".equals(response)) {
                        categories = new Vector<Object>();
                        categories.add(0, "");
                        
                        notifyCategoryListeners();

                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));                        
                        return;
                    } else {
                        // error parsing server response
                        categories = new Vector<Object>();
                        categories.add(0, "");

                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorLoadingCategoryListWarning"));
                        
                        notifyCategoryListeners();

                        return;
                    }
                }

            } else if ("FAILED".equals(response)) {
                // A failed group-list request still falls through to the filter entries below, so
                // the list ends up with just those five items.
                categories = new Vector<Object>();
                http.showResponse();
            } else if ("SQL_ERROR".equals(response)) {
                categories = new Vector<Object>();
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
            } else {
                // some other problem occurred.
                categories = new Vector<Object>();
                JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorLoadingCategoryListWarning"));
            }

            // Add FILTER categories
            categories.add(0, "");
            categories.add(1, ShoppingList.getLocalizedString("newRecipesCategoryName"));
            categories.add(2, ShoppingList.getLocalizedString("myRecipesCategoryName"));
            categories.add(3, ShoppingList.getLocalizedString("favoriteRecipesCategoryName"));
            categories.add(4, "----------------");
            
            notifyCategoryListeners();
        } catch (Exception e) {
            // The exception fallback has the empty entry and the three filter entries, but no
            // trailing separator and no server categories.
            e.printStackTrace();
            categories = new Vector<Object>();
            categories.add(0, "");
            categories.add(1, ShoppingList.getLocalizedString("newRecipesCategoryName"));
            categories.add(2, ShoppingList.getLocalizedString("myRecipesCategoryName"));
            categories.add(3, ShoppingList.getLocalizedString("favoriteRecipesCategoryName"));
            notifyCategoryListeners();

            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorLoadingCategoryListWarning"));
        }

    }

    
    /**
     * Reads the fields in the same order that save writes them after its version string. Each
     * recipe is rebuilt from thirteen stored values and linked back to this list. Category entries
     * are distinguished by their first string: "OBJECT" means a serialized object follows, and any
     * other value is a Category2 id followed by its name.
     */
    public void readCurrent(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // Read last update date and time
        lastUpdate = in.readLong();
        lastUpdateToken = in.readUTF();

        // Read Categories
        categories=new Vector<Object>();
        int catNumber = in.readInt();
        for (int i=0; i < catNumber; i++) {
            String typeIndicator = in.readUTF();
            if (typeIndicator.equals("OBJECT")) {
                categories.add(in.readObject());
            } else {
                categories.add(new Category2(typeIndicator, in.readUTF()));
            }
        }
        
        // Read recipes
        int recipeNumber = in.readInt();
        recipes = new Vector<Recipe>();
        for (int i=0; i < recipeNumber; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow save's
            // write order exactly. That order is locale, name, tags, categories, servings,
            // quantity text, ingredient ids, item costs, flags, duration, portion size, source id
            // and auto-scaled flag. Reordering either side corrupts every later field.
            OnlineRecipe recipe = 
                new OnlineRecipe(profile, UiUtil.parseLocale(in.readUTF()), in.readUTF(), 
                    (String[])in.readObject(), in.readUTF(), in.readInt(), in.readUTF(), 
                    (int[])in.readObject(), (double[])in.readObject(), 
                    (short[])in.readObject(), in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean());
            recipe.setRecipeList(this);
            recipes.add(recipe);
        }
        
        notifyCategoryListeners();
    }
    
    
    /**
     * Clears the cached index and filters, then saves at once. Because categories is null at that
     * point, the file is written with zero categories and zero recipes.
     */
    public void reset() {
        
        lastUpdate = -1;
        lastUpdateToken = "";
        
        categories = null;
        recipes = new Vector<Recipe>();
        filteredRecipes = new Vector<Recipe>();
        searchResults = new Vector<Recipe>();

        // Reset category filters
        filterCategories = new String[] {""};

        // Discontinue search
        endSearch();
  
        notifyCategoryListeners();
        
        try {
            save();
        } catch (IOException err) {
            err.printStackTrace();
            JOptionPane.showMessageDialog(null, indexSaveFailedMessage);
        }
        
    }

    
    /** The index of an online recipe list is written in its own format. */
    public void saveIndex(boolean retainCache) throws IOException {
        // retainCache is ignored. The online index always writes its whole state through save.
        save();
    }

    /**
     * Writes the version header, timestamps, categories and recipes to indexFileName in folder.
     * Recipes are written one per step by an IndexedTask, and the name index is rebuilt
     * afterwards. writeUTF throws on a null string or on one longer than 65535 encoded bytes. The
     * stream is not closed when an IOException is rethrown.
     */
    public void save() throws IOException {
        
        File file = new File(folder, RecipeList.indexFileName);
        UiUtil.createExecutableFile(file);

        FileOutputStream out = new FileOutputStream(file);
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeUTF("Version 3.4");
        
        // Save last update time
        oos.writeLong(lastUpdate);
        oos.writeUTF(lastUpdateToken);
        
        
        // Save categories
        if (categories != null) {
            oos.writeInt(categories.size());
            for (int i=0; i < categories.size(); i++) {
                Object cat = categories.get(i);
                // A Category2 is stored as its id and name strings. Anything else, such as
                // separator or filter strings, is stored as the "OBJECT" marker followed by the
                // serialized object.
                if (cat instanceof Category2) {
                    oos.writeUTF(((Category2)cat).getId());
                    oos.writeUTF(((Category2)cat).getName());
                } else {
                    oos.writeUTF("OBJECT");
                    oos.writeObject(cat);
                }
            }
        } else {
            oos.writeInt(0);
        }

        
        // Save recipes
        oos.writeInt(recipes.size());

        
        // Each matchAt call writes one complete recipe record at that index. The order of writes
        // here must match the argument order of the OnlineRecipe constructor in readCurrent.
        IndexedTask queue = new IndexedTask(recipes.size()) {
            private final ObjectOutputStream stream;
            
            {
                // The instance initializer copies the local stream into a field of the anonymous
                // class. This works because oos is never reassigned.
                stream = oos; 
            }
            
            public boolean matchAt(int index) throws IOException {
                OnlineRecipe rec = (OnlineRecipe) recipes.elementAt(index);
                stream.writeUTF(rec.getLocale().toString());
                stream.writeUTF(rec.getName());
                stream.writeObject(rec.getTags());
                stream.writeUTF(rec.getCategories());
                stream.writeInt(rec.getServings());
                stream.writeUTF(rec.getQuantityText());
                stream.writeObject(rec.getIngredientIds(true));
                stream.writeObject(rec.getItemCosts());
                stream.writeObject(rec.getFlags());
                stream.writeUTF(rec.getDuration());
                stream.writeUTF(rec.getPortionSize());
                stream.writeUTF(rec.getSourceId());
                stream.writeBoolean(rec.isAutoScaled());
                return true;
            }
            
           // Gives the progress display the name of the last recipe written. It returns null while
           // lastMatch is -1.
           public String getStatus() {
                if (lastMatch == -1) return null;
                return ((OnlineRecipe) recipes.elementAt(lastMatch)).getName();
            }
        };
        
        queue.run();
        // Only an IOException from the task is rethrown to the caller. Any other stored error
        // falls through, and the stream is flushed and closed as usual.
        if (queue.isCancelled()) {
            Exception e = queue.getError();
            if (e instanceof IOException) {
                throw (IOException)e;
            }
        }
        
        
        oos.flush();
        oos.close();
        
        // The name index is rebuilt only after a complete write. It is skipped when an IOException
        // was rethrown above.
        rebuildNameIndex();
        
    }

    
    /**
     * Removes each recipe from the search results while searching, from the filtered view and from
     * the full list. The change notice and the save happen only when useprogress is true. With
     * false, the removal stays in memory until some later save.
     */
    public boolean removeRecipesAndSave(Recipe[] recs, boolean useprogress) {
        int errorCount = 0;
        for (int i=0; i < recs.length; i++) {
            Recipe rec = recs[i];
            if (searching) searchResults.remove(rec);
            filteredRecipes.remove(rec);
            recipes.remove(rec);
        }

        if (useprogress) {
            fireContentsChanged();
            try {
                save();
            } catch (IOException err) {
                err.printStackTrace();
                JOptionPane.showMessageDialog(null, indexSaveFailedMessage);
            }
        }
        
        return errorCount == 0;
    }
    
    
    /**
     * The row index is taken from whichever list is on screen, the search results or the filtered
     * view, before anything is removed. fireIntervalRemoved then gets the position the row had. If
     * the recipe was not visible, no interval event is fired, but the index is still saved.
     */
    public boolean removeRecipe(Recipe rec) {
        int index;
        if (searching)
            index = searchResults.indexOf(rec);
        else
            index = filteredRecipes.indexOf(rec);

        if (searching) 
            searchResults.remove(rec);

        filteredRecipes.remove(rec);
        recipes.remove(rec);
               
        if (index != -1) fireIntervalRemoved(index);
        
        try {
            save();
        } catch (IOException err) {
            err.printStackTrace();
            JOptionPane.showMessageDialog(null, indexSaveFailedMessage);
        }

        return true;
    }

    

    
    /*****************************************
     * Online index does not support these...
     *****************************************/
    
    
    public int addNewRecipe() throws IOException {
        // Recipes cannot be created in the online index, so this always returns -1 and writes
        // nothing.
        return -1;
    }
    
    
    public void removeCategory(String catToRem) throws IOException {
    }
    

    
    public void renameCategory(String oldName, String newName) throws IOException {
    }
    
    
    
    public void updateRecipesAndSave(Vector scRecipes, boolean showProgress) throws IOException {
    }

    

    /**
     * Trims a copy of the requested filters, ends any search and rebuilds filteredRecipes. Only
     * the first entry decides the mode: empty means all recipes, then the new, my and favorite
     * entries, and anything else is a tag match. Listeners are notified before every return. A
     * null array counts as {""}, but a null element throws NullPointerException during trimming.
     */
    public void setFilterCategories(String[] filterCats) {

        if (filterCats == null) filterCats = new String[] {""};
        else {
            String[] fcats = new String[filterCats.length];
            for (int i=0; i < filterCats.length; i++) fcats[i] = filterCats[i].trim();
            filterCats = fcats;
        }

        filterCategories = filterCats;

        // Discontinue search if active
        if (searching) endSearch();
        
        if (filterCategories.length == 0 || filterCategories[0].equals("")) {
            
            // A shallow clone, so filteredRecipes holds the same recipe objects but is its own
            // list and can be changed independently.
            filteredRecipes = (Vector) recipes.clone();
            
        } else if (filterCategories[0].equals(ShoppingList.getLocalizedString("newRecipesCategoryName"))) {
            
            // Keeps the recipes whose auto-scaled flag updateIndex left set.
            filteredRecipes.removeAllElements();
            Enumeration en = recipes.elements();
            while (en.hasMoreElements()) {
                OnlineRecipe rec = (OnlineRecipe) en.nextElement();
                if (rec.isAutoScaled())
                    filteredRecipes.add(rec);
            }
            
        } else if (filterCategories[0].equals(ShoppingList.getLocalizedString("myRecipesCategoryName"))) {
            
            // The isRandomDBAccount preference is read again after the setup dialog rather than
            // reusing the first answer. If it is neither "true" nor "false", the list stays empty
            // and no request is sent.
            filteredRecipes.removeAllElements();
            
            // Offer to set up a personal account while only a random one exists
            if ("true".equals(ShoppingList.getPreference("isRandomDBAccount"))) {
                int n = JOptionPane.showConfirmDialog(null, ShoppingList.getLocalizedString("setupPersonalDBAccountQuestion"));            
                if (n == JOptionPane.YES_OPTION) {    
                    new AccountSetupDialog(false);
                }
            }
            
            // Add user's personal recipes if personal login info exists
            if ("false".equals(ShoppingList.getPreference("isRandomDBAccount"))) {
                
                ServerConnection http = new ServerConnection();

                try {
                    String params = "email=" + URLEncoder.encode(ShoppingList.getPreference("DBemail"), "UTF-8")
                        + "&pss=" + URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"), "UTF-8");

                    String response = null;
                    // The credentials are sent as stored preferences. Each line of a successful
                    // response is one recipe source id, and ids with no local recipe are skipped.
                    response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getMyRecipes", "UTF-8") + "&" + params);
                    if ("SUCCESSFUL".equals(response)) {
                        BufferedReader reader = new BufferedReader(new StringReader(http.getResponse()));
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            OnlineRecipe rec = findRecipe(line);
                            if (rec != null) filteredRecipes.add(rec);
                        }
                        reader.close();
                    } else if ("FAILED".equals(response)) {
                        // Rejected responses show a message and leave an empty list. A response
                        // not named in these branches falls through, and the list stays empty.
                        fireContentsChanged();
                        http.showResponse();
                        return;
                    } else if ("INCORRECT".equals(response)) {
                        fireContentsChanged();
                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
                        return;
                    } else if ("SQL_ERROR".equals(response)) {
                        fireContentsChanged();
                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
                        return;
                    }

                } catch (Exception e) { 
                    // A network or encoding exception clears anything partly collected, so the
                    // view never shows a half-read list.
                    filteredRecipes.removeAllElements();
                    fireContentsChanged();
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
                    return;
                }
            }
            
        } else if (filterCategories[0].equals(ShoppingList.getLocalizedString("favoriteRecipesCategoryName"))) {
            
            // Same flow as the "my recipes" branch, but the request is getMyFavorites.
            filteredRecipes.removeAllElements();

            // Offer to set up a personal account while only a random one exists
            if ("true".equals(ShoppingList.getPreference("isRandomDBAccount"))) {
                int n = JOptionPane.showConfirmDialog(null, ShoppingList.getLocalizedString("setupPersonalDBAccountQuestion"));            
                if (n == JOptionPane.YES_OPTION) {    
                    new AccountSetupDialog(false);
                }
            }
            
            // Add user's favorite recipes if personal login info exists
            if ("false".equals(ShoppingList.getPreference("isRandomDBAccount"))) {
                
                ServerConnection http = new ServerConnection();

                try {
                    String params = "email=" + URLEncoder.encode(ShoppingList.getPreference("DBemail"), "UTF-8")
                        + "&pss=" + URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"), "UTF-8");

                    String response = null;
                    response = http.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("getMyFavorites", "UTF-8") + "&" + params);
                    if ("SUCCESSFUL".equals(response)) {
                        BufferedReader reader = new BufferedReader(new StringReader(http.getResponse()));
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            OnlineRecipe rec = findRecipe(line);
                            if (rec != null) filteredRecipes.add(rec);
                        }
                        reader.close();
                    } else if ("FAILED".equals(response)) {
                        fireContentsChanged();
                        http.showResponse();
                        return;
                    } else if ("INCORRECT".equals(response)) {
                        fireContentsChanged();
                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
                        return;
                    } else if ("SQL_ERROR".equals(response)) {
                        fireContentsChanged();
                        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("SQLErrorWarning"));
                        return;
                    }

                } catch (Exception e) { 
                    filteredRecipes.removeAllElements();
                    fireContentsChanged();
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
                    return;
                }
            }

            
            
        } else {
            
            // Tag mode: a recipe is kept only if its trimmed tags contain every filter entry. For
            // example, filters {"Soup","Vegan"} and tags {" Soup ","Vegan","Quick"} become
            // {"Soup","Vegan","Quick",""}, and the recipe is kept.
            List<String> filterCatsList = Arrays.asList(filterCategories);
            filteredRecipes.removeAllElements();
            
            Enumeration en = recipes.elements();
            while (en.hasMoreElements()) {
                OnlineRecipe rec = (OnlineRecipe) en.nextElement();
                int isMatch = 1;
                
                Vector<String> recipeTags = new Vector<String>();
                String[] tags = rec.getTags();
                for (int i=0; i < tags.length; i++) recipeTags.add(tags[i].trim());
                // Add empty string so no category is required.
                recipeTags.add("");
                
                if (recipeTags.containsAll(filterCatsList))
                    filteredRecipes.add(rec);
            }
            
            
        }
             
        
        fireContentsChanged();
    }
    
    
    
    /**
     * Milliseconds since the epoch of the last successful download or update. It returns -1 before
     * the first one and after reset.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    
}
