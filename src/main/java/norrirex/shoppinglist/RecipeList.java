/*
 * Keeps the recipes of one profile as a Swing list model, backed by a per-profile folder of recipe
 * files and a serialized index file inside it. The master vector recipes feeds filteredRecipes
 * through category filtering and, while searching is set, searchResults through word search;
 * getSize, getElementAt and the index-based lookups read whichever of those two is active. Loading
 * reads the index through a tag-based format dispatch and falls back to rescanning the folder when
 * the index is absent, unreadable or names a missing file. Edits save the recipe file, resort the
 * lists, rebuild categories and the name index, notify listeners and rewrite the index.
 * resolveFolder must run before any read or write, because every path is built from folder.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Represents the list of recipes.
 */
public class RecipeList implements ListModel, Callback {
    /**
     * Maps each trimmed, lowercased recipe name to a Vector of the recipes sharing it.
     * rebuildNameIndex assigns a new table each time, so a caller holding an earlier getNameIndex
     * result keeps the old table.
     */
    private Hashtable nameIndex = new Hashtable();
    private Vector listDataListeners = new Vector();
    /**
     * Each listener gets back() when a search starts and forward() when one ends.
     */
    private Vector modeListeners = new Vector();
    /**
     * Refreshed at the end of every rebuildCategories.
     */
    private Vector categoryListeners = new Vector();
    /**
     * Master list of every recipe in the folder; filteredRecipes and searchResults hold subsets of
     * it.
     */
    protected Vector recipes = new Vector();
    /**
     * Recipes passing the current category filter; this is the visible list whenever searching is
     * false.
     */
    protected Vector filteredRecipes = new Vector();
    /**
     * Matches of the last successful search; visible only while searching is true.
     */
    protected Vector searchResults = new Vector();
    /**
     * A recipe must carry every entry to pass the filter. The single blank entry means no filter,
     * and addNewRecipe gives a new recipe entry 0 as its categories.
     */
    protected String[] filterCategories = new String[] {""};
    public static String fileExtension = ".sncrec";
    /**
     * Regex form of fileExtension, with the dot escaped so it matches only a literal dot.
     */
    public static String fileExtensionRegex = "\\.sncrec";
    /**
     * Used both for the profile folder name and for recipe file names, which are prefix + numeric
     * id + extension, e.g. R100000.sncrec.
     */
    protected String filePrefix = "R";
    protected String folderName = "Recipes";
    protected String folderCreationFailedMessage = ShoppingList.getLocalizedString("recipeFolderCreationFailedWarning");
    protected String indexReadFailedMessage = ShoppingList.getLocalizedString("recipeIndexReadFailedWarning");
    protected String rebuildIndexMessage = ShoppingList.getLocalizedString("rebuildRecipeIndexMss");
    protected String indexSaveFailedMessage = ShoppingList.getLocalizedString("recipeIndexSaveFailedWarning");
    protected String fileMissingMessage = ShoppingList.getLocalizedString("recipeFileMissingWarning");
    public static String indexFileName = "index.dat";
    /**
     * Set by resolveFolder and null until then; every recipe file and the index live directly in
     * it.
     */
    protected File folder;
    Category3 profile;
    /**
     * Sorted distinct category names with a blank at index 0; null until the first
     * rebuildCategories.
     */
    Vector categories = null;
    /**
     * Selects which vector the ListModel methods, getRecipe, getRecipesAt and indexOfRecipe read.
     */
    boolean searching = false;
    
    /**
     * Leaves folder unresolved; openList or initialize must follow before use, as forProfile does.
     */
    protected RecipeList(Category3 profile) {
        this.profile = profile;
    }
    /**
     * For template id 7 this gives <user.dir>/Recipes/R7.
     */
    protected void resolveFolder() {
        folder = new File(System.getProperty("user.dir") + File.separator
                + folderName, filePrefix + profile.getTemplateId());
    }
    /**
     * Opens the list from the saved index. A missing folder is created first, which also writes an
     * index for the still-empty list; if creation fails, the process exits after a dialog.
     */
    protected void initialize() {
        resolveFolder();
        if (!folder.exists()) {
            try {
                createFolder();
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(new JFrame(), folderCreationFailedMessage);
                System.exit(0);
            }
        }
        // Read the index.
        try {
            // loadIndex itself rescans when the index file is absent, so this catch handles only
            // unreadable or malformed indexes.
            loadIndex();
        } catch (Exception ex) { // On any exception, try rereading the recipes.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(new JFrame(), indexReadFailedMessage);
            rescanFolder();
        }
    }
    /**
     * Unlike initialize, ignores any saved index and always rebuilds from the recipe files.
     */
    protected void openList() {
        resolveFolder();
        if (!folder.exists()) {
            try {
                createFolder();
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(new JFrame(), folderCreationFailedMessage);
                System.exit(0);
            }
        }
        rescanFolder();
    }
    /**
     * Because openList is used, a list made here always starts from a full folder scan.
     */
    public static RecipeList forProfile(Category3 profile) {
        RecipeList out = new RecipeList(profile);
        out.openList();
        return out;
    }
    public Category3 getProfile() {
        return profile;
    }
    public void setProfile(Category3 profile) {
        // When both profiles share the template id, the folder is the same, so loaded recipes are
        // kept and only pointed at the new profile object.
        if (this.profile.getTemplateId() == profile.getTemplateId()) {
            this.profile = profile;
            Enumeration e = recipes.elements();
            while (e.hasMoreElements()) {
                ((Recipe)e.nextElement()).setCategory(profile);
            }
            return;
        }
        
        // The lists are cleared before the folder changes, so a createFolder call below writes an
        // empty index rather than the old folder's recipes.
        recipes = new Vector();
        filteredRecipes = new Vector();
        searchResults = new Vector();
        filterCategories = new String[] {""};
        resolveFolder();
        if (!folder.exists()) {
            try {
                createFolder();
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(new JFrame(), folderCreationFailedMessage);
                System.exit(0);
            }
        }
        // Read the index.
        try {
            loadIndex();
        } catch (Exception ex) { // On any exception, try rereading the recipes.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(new JFrame(), indexReadFailedMessage);
            rescanFolder();
        }
        // loadIndex fires no event itself, so the view is told here after the reload.
        fireContentsChanged();
    }
    /**
     * The index is written at once so a following loadIndex finds a file; with recipes empty at
     * that point it records a zero count.
     */
    protected void createFolder() throws IOException {
        folder.mkdirs();
        UiUtil.makeExecutable(folder);
        saveIndex(true);
    }
    /**
     * Rebuilds recipes from every matching file in the folder, then rebuilds categories, sorts,
     * clears the filter, notifies and rewrites the index. A failed index save only shows a dialog;
     * the in-memory list stays usable.
     */
    public void rescanFolder() {
        File[] recipeFiles = folder.listFiles(new RecipeFileFilter(this));
        recipes = new Vector();
        
        
        // Add each recipe, monitoring progress.
        RecipeFileLoader runner = new RecipeFileLoader(this, recipeFiles);
        // RecipeFileLoader gets this list and the file array; the steps below read recipes as the
        // loader fills it.
        new ProgressRunner(runner, rebuildIndexMessage).start2();
        
        rebuildCategories();
        Collections.sort(recipes);
        // clone gives filteredRecipes its own vector, so later removals from one do not change the
        // other.
        filteredRecipes = (Vector)recipes.clone();
        // Filter reset to the blank entry, matching the unfiltered clone above.
        filterCategories = new String[] {""};
        fireContentsChanged();
        
        try {
            saveIndex(true);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, this.indexSaveFailedMessage);
        }
    }
    
    public void addCategoryListener(Refreshable3 r) {
        categoryListeners.add(r);
    }
    
    /**
     * Runs after each category rebuild, so listeners can reread getCategories.
     */
    protected void notifyCategoryListeners() {
        for (int i = 0; i < categoryListeners.size(); i++) {
            ((Refreshable3)categoryListeners.elementAt(i)).refresh();
        }
    }
    
    public void addSearchModeListener(HistoryListener j) {
        modeListeners.add(j);
    }
    
    /**
     * Called by startSearch after the list event, so listeners see the search results already in
     * place.
     */
    private void notifySearchStarted() {
        Enumeration e = modeListeners.elements();
        while (e.hasMoreElements()) {
            ((HistoryListener)e.nextElement()).back();
        }
    }
    
    private void notifySearchEnded() {
        Enumeration e = modeListeners.elements();
        while (e.hasMoreElements()) {
            ((HistoryListener)e.nextElement()).forward();
        }
    }
    
    /**
     * Returns the live vector, not a copy; index 0 is always the blank entry once built.
     */
    public Vector getCategories() {
        return categories;
    }
    
    /**
     * Takes one past the stored maxRecipeId preference, raises it to at least 100000, then steps
     * past every id whose file already exists. E.g. preference 100004 with R100005.sncrec present
     * yields 100006. Synchronized on this list so concurrent calls on it cannot both read the same
     * preference value.
     */
    public synchronized int allocateRecipeId() throws ListException {
        int nextId = Integer.parseInt(ShoppingList.getPreference("maxRecipeId")) + 1;
        if (nextId < 100000) {
            nextId = 100000;
        }

        while ((new File(folder, filePrefix + nextId + fileExtension)).exists()) {
            nextId++;
        }
        
        if (!ShoppingList.isRegistered()) {
        }
        // The id is recorded and saved before returning, so it is used up even if the caller never
        // creates the file.
        ShoppingList.setPreference("maxRecipeId", String.valueOf(nextId));
        // Write the preference.
        ShoppingList.savePreferences();
        return nextId;
    }
    
    /**
     * Collects each distinct trimmed, non-blank category from the '|'-separated strings of all
     * recipes. Matching is case-sensitive: "Soup| Vegan" and "vegan|Soup" give "", "Soup",
     * "Vegan", "vegan".
     */
    protected void rebuildCategories() {
        categories = new Vector();
        String[] parts = null;
        Enumeration e = recipes.elements();
        while (e.hasMoreElements()) {
            Recipe temp = (Recipe)e.nextElement();
            parts = UiUtil.splitOn(temp.getCategories(), '|');
            for (int i = 0; i < parts.length; i++) {
                String anon = parts[i].trim();
                if (!anon.equals("") && !categories.contains(anon)) {
                    categories.add(anon);
                }
            }
        }
        
        Collections.sort(categories);
        // Inserted after the sort so the blank entry stays first.
        categories.add(0, "");
        notifyCategoryListeners();
    }
    
    /**
     * The local vector named recipes shadows the field, which is why the loop reads this.recipes.
     */
    protected void rebuildNameIndex() {
        nameIndex = new Hashtable();
        String name;
        Vector recipes;
        Enumeration e = this.recipes.elements();
        while (e.hasMoreElements()) {
            Recipe recipe = (Recipe)e.nextElement();
            if (nameIndex.containsKey(name = recipe.getName().trim().toLowerCase())) {
                ((Vector)nameIndex.get(name)).add(recipe);
            } else {
                recipes = new Vector();
                recipes.add(recipe);
                nameIndex.put(name, recipes);
            }
            // Runs for every recipe on each rebuild, which follows every load and every index
            // save.
            recipe.markIngredientsStale();
        }
    }
    
    public Hashtable getNameIndex() {
        return nameIndex;
    }
    
    protected void sortLists() {
        // searchResults is only shown while searching, so it is sorted only then.
        if (searching) {
            Collections.sort(searchResults);
        }
        Collections.sort(recipes);
        Collections.sort(filteredRecipes);
    }
    
    /**
     * Reads the format tag first and picks the record layout it names; any tag not listed is read
     * as the current layout. Afterwards the filter is cleared and categories and name index are
     * rebuilt from whatever recipes now holds.
     */
    protected void loadFromStream(InputStream i) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(i);
        String version = in.readUTF();
        // The oldest layouts store only name and file; 3.0 to 3.2 add categories and ingredient
        // ids; 3.3 adds the locale; readCurrent reads all fields writeRecipes writes.
        if (version.equals("Version 2.3") || version.equals("Version 2.2")) {
            readLegacyV2(in);
        } else if (version.equals("Version 3.0") || version.equals("Version 3.1") || version.equals("Version 3.2")) {
            readLegacyV3(in);
        } else if (version.equals("Version 3.3")) {
            readLegacyV33(in);
        } else {
            readCurrent(in);
        }
        filterCategories = new String[] {""};
        filteredRecipes = (Vector)recipes.clone();
        rebuildCategories();
        rebuildNameIndex();
    }
    /**
     * A missing index is treated as a request to rebuild, not an error. Read failures close the
     * stream and are rethrown so initialize and setProfile can fall back to a rescan.
     */
    public void loadIndex() throws IOException, ClassNotFoundException {
        if (!(new File(folder, indexFileName)).exists()) {
            // Perform a rebuild operation.
            rescanFolder();
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(folder, indexFileName));
            loadFromStream(in);
            in.close();
        } catch (IOException ex) {
            // in stays null when the FileInputStream constructor itself throws, so there is
            // nothing to close then.
            if (in != null) {
                in.close();
            }
            throw ex;
        } catch (ClassNotFoundException ex) {
            if (in != null) {
                in.close();
            }
            throw ex;
        }
    }
    /**
     * Each record is a name followed by a file name relative to folder; other fields get blanks,
     * zeros or nulls and the locale is English.
     */
    public void readLegacyV2(ObjectInputStream in) throws IOException {
        int count = in.readInt();
        recipes = new Vector();
        Recipe r;
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the two readUTF calls consume name and
            // then file name in stream order.
            r = new Recipe(profile, Locale.ENGLISH, in.readUTF(), new File(folder, in.readUTF()), "", 0, "", (int[])null, (double[])null, (short[])null, "", "", 0);
            r.setRecipeList(this);
            recipes.add(r);
            // On the first missing file the partial list is replaced by a full rescan, which also
            // saves a fresh index in the current layout; the remaining records are left unread.
            if (!r.getFile().exists()) {
                // Recipe was not found; need to do complete rescan.
                JOptionPane.showMessageDialog(new JFrame(), fileMissingMessage);
                rescanFolder();
                return;
            }
        }
    }
    /**
     * Records hold name, file name, categories and an int array of ingredient ids, read in that
     * order.
     */
    public void readLegacyV3(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int count = in.readInt();
        recipes = new Vector();
        Recipe r;
        for (int i = 0; i < count; i++) {
            r = new Recipe(profile, Locale.ENGLISH, in.readUTF(), new File(folder, in.readUTF()), in.readUTF(), 0, "", (int[])in.readObject(), (double[])null, (short[])null, "", "", 0);
            r.setRecipeList(this);
            recipes.add(r);
            if (!r.getFile().exists()) {
                // Recipe was not found; need to do complete rescan.
                JOptionPane.showMessageDialog(new JFrame(), fileMissingMessage);
                rescanFolder();
                return;
            }
        }
    }
    /**
     * Same as readLegacyV3 with a locale string first, parsed by UiUtil.parseLocale.
     */
    public void readLegacyV33(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int count = in.readInt();
        recipes = new Vector();
        Recipe r;
        for (int i = 0; i < count; i++) {
            r = new Recipe(profile, UiUtil.parseLocale(in.readUTF()), in.readUTF(), new File(folder, in.readUTF()), in.readUTF(), 0, "", (int[])in.readObject(), (double[])null, (short[])null, "", "", 0);
            r.setRecipeList(this);
            recipes.add(r);
            if (!r.getFile().exists()) {
                // Recipe was not found; need to do complete rescan.
                JOptionPane.showMessageDialog(new JFrame(), fileMissingMessage);
                rescanFolder();
                return;
            }
        }
    }
    /**
     * Must mirror writeRecipes field for field: locale, name, file name, categories, servings,
     * quantity text, ingredient ids, item costs, flags, duration, portion size and total cost.
     */
    public void readCurrent(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int count = in.readInt();
        recipes = new Vector();
        Recipe r;
        for (int i = 0; i < count; i++) {
            r = new Recipe(profile, UiUtil.parseLocale(in.readUTF()), in.readUTF(), new File(folder, in.readUTF()), in.readUTF(), in.readInt(), in.readUTF(), (int[])in.readObject(), (double[])in.readObject(), (short[])in.readObject(), in.readUTF(), in.readUTF(), in.readDouble());
            r.setRecipeList(this);
            recipes.add(r);
            if (!r.getFile().exists()) {
                // Recipe was not found; need to do complete rescan.
                JOptionPane.showMessageDialog(new JFrame(), fileMissingMessage);
                rescanFolder();
                return;
            }
        }
    }
    /**
     * Writes the index in the current layout, then rebuilds the name index, so each successful
     * save leaves nameIndex matching recipes. If writing throws, the rebuild is skipped.
     */
    public void saveIndex(boolean retainCache) throws IOException {
        File indexFile = new File(folder, indexFileName);
        UiUtil.createExecutableFile(indexFile);
        FileOutputStream out = new FileOutputStream(indexFile);
        writeRecipes(out, retainCache);
        out.close();
        rebuildNameIndex();
    }
    /**
     * Only the file name is stored, not the path; readers join it back onto the current folder.
     * retainCache is passed on to getIngredientIds.
     */
    protected void writeRecipes(OutputStream of, boolean retainCache) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(of);
        // Write the version of the list file.
        out.writeUTF("Version 3.4");
        // The count comes first so readers know how many records follow.
        out.writeInt(recipes.size());
        Recipe r;
        for (int i = 0; i < recipes.size(); i++) {
            r = (Recipe)recipes.elementAt(i);
            out.writeUTF(r.getLocale().toString());
            out.writeUTF(r.getName());
            out.writeUTF(r.getFile().getName());
            out.writeUTF(r.getCategories());
            out.writeInt(r.getServings());
            out.writeUTF(r.getQuantityText());
            out.writeObject(r.getIngredientIds(retainCache));
            out.writeObject(r.getItemCosts());
            out.writeObject(r.getFlags());
            out.writeUTF(r.getDuration());
            out.writeUTF(r.getPortionSize());
            out.writeDouble(r.getTotalCost());
        }
        // Flushed but not closed; the caller owns the underlying stream and closes it.
        out.flush();
    }
    /**
     * Reports the whole visible list as changed; the end index is size - 1, so -1 when the list is
     * empty.
     */
    protected void fireContentsChanged() {
        ListDataEvent e;
        if (searching) {
            e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, searchResults.size() - 1);
        } else {
            e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, filteredRecipes.size() - 1);
        }
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener)listDataListeners.elementAt(i)).contentsChanged(e);
        }
    }
    /**
     * Reports a single row added at newIndex in the visible list.
     */
    protected void fireIntervalAdded(int newIndex) {
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, newIndex, newIndex);
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener)listDataListeners.elementAt(i)).intervalAdded(e);
        }
    }
    protected void fireIntervalRemoved(int removedIndex) {
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, removedIndex, removedIndex);
        for (int i = 0; i < listDataListeners.size(); i++) {
            ((ListDataListener)listDataListeners.elementAt(i)).intervalRemoved(e);
        }
    }
    public void addListDataListener(ListDataListener ldl) {
        listDataListeners.add(ldl);
    }
    public void removeListDataListener(ListDataListener ldl) {
        listDataListeners.remove(ldl);
    }
    /**
     * Reads the search results while searching, else the filtered list, matching getSize.
     */
    public Object getElementAt(int index) {
        if (searching) {
            return searchResults.elementAt(index);
        }
        return filteredRecipes.elementAt(index);
    }
    public int getSize() {
        if (searching) {
            return searchResults.size();
        }
        return filteredRecipes.size();
    }

    /**
     * Whatever recipe reports in, the whole list is resorted, recategorized, redrawn and its index
     * rewritten.
     */
    public void handle(Recipe r) {
        try {
            saveAndRefresh();
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, this.indexSaveFailedMessage);
        }
    }
    /**
     * Returns File.delete's result; with the index gone, the next loadIndex rebuilds by
     * rescanning.
     */
    protected boolean deleteIndex() {
        return (new File(folder, indexFileName)).delete();
    }
    public boolean removeRecipes(Recipe[] toRemove) {
        return removeRecipesAndSave(toRemove, true);
    }
    /**
     * Each recipe is dropped from the lists only if its file was deleted; the result is false if
     * any deletion failed, but the others still go ahead. If the later save fails, the index is
     * deleted so the next load rescans instead of reading stale entries.
     */
    public boolean removeRecipesAndSave(Recipe[] toRemove, boolean refresh) {
        boolean ok = true;
        Recipe r;
        for (int i = 0; i < toRemove.length; i++) {
            r = toRemove[i];
            if (r.getFile().delete()) {
                if (searching) {
                    searchResults.remove(r);
                }
                filteredRecipes.remove(r);
                recipes.remove(r);
            } else {
                ok = false;
            }
        }
        if (refresh) {
            try {
                saveAndRefresh();
            } catch (IOException ex) {
                deleteIndex();
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, this.indexSaveFailedMessage);
            }
        }
        return ok;
    }
    /**
     * Sorting comes before the event so listeners see the final order; the index is written last.
     */
    public void saveAndRefresh() throws IOException {
        sortLists();
        rebuildCategories();
        fireContentsChanged();
        saveIndex(true);
    }
    /**
     * The row index is taken before removal so the removed-row event carries the old position; a
     * recipe not in the visible list gives -1 and no event. Returns false with all lists untouched
     * if the file cannot be deleted.
     */
    public boolean removeRecipe(Recipe r) {
        int index;
        if (searching) {
            index = searchResults.indexOf(r);
        } else {
            index = filteredRecipes.indexOf(r);
        }
        
        if (r.getFile().delete()) {
            if (searching) {
                searchResults.remove(r);
            }
            filteredRecipes.remove(r);
            recipes.remove(r);
            rebuildCategories();
            if (index != -1) {
                fireIntervalRemoved(index);
            }
            try {
                saveIndex(true);
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, this.indexSaveFailedMessage);
            }
            return true;
        }
        return false;
    }
    public int addNewRecipe() throws IOException, ListException {
        // Search ends first so the returned index refers to filteredRecipes.
        endSearch();
        File nonexistentFile = new File(folder, filePrefix + allocateRecipeId() + fileExtension);
        // Guard for a file with that id appearing after allocation.
        if (nonexistentFile.exists()) {
            throw new IOException("File id already exists");
        }
        // The new recipe gets the first filter category, so it stays visible under a
        // single-category filter.
        Recipe add = new Recipe(profile, ShoppingList.getDefaultLocale(),
                ShoppingList.getLocalizedString("untitledFilename"),
                nonexistentFile, filterCategories[0], 0, "", new int[0],
                new double[0], new short[0], "", "", 0);
        add.setRecipeList(this);
        add.setLoaded(true);
        recipes.add(add);
        filteredRecipes.add(add);
        try {
            // Save the currently empty recipe.
            add.save();
            // The recipe is added before sorting, so the returned index is its sorted position,
            // not the end of the list.
            sortLists();
            int index = filteredRecipes.indexOf(add);
            fireIntervalAdded(index);
            saveIndex(true);
            return index;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Couldn't create the file.
            recipes.remove(add);
            filteredRecipes.remove(add);
            throw ex;
        }
    }
    public void updateRecipes(Vector toUpdate) throws IOException, ListException {
        updateRecipesAndSave(toUpdate, true);
    }
    /**
     * Saving more than one recipe with save set runs NewRecipeSaver under a progress runner;
     * otherwise it runs directly on this thread. A cancelled saver's ListException or IOException
     * removes the saver's saved recipe from both lists, refreshes if save is set, and is rethrown.
     */
    public void updateRecipesAndSave(Vector toUpdate, boolean save) throws IOException, ListException {
        endSearch();
        NewRecipeSaver saver = new NewRecipeSaver(this, toUpdate);
        if (save && toUpdate.size() > 1) {
            new ProgressRunner(saver, null).start2();
        } else {
            saver.run();
        }
        try {
            if (saver.isCancelled()) {
                Exception ex = saver.getError();
                if (ex instanceof ListException) {
                    throw (ListException)ex;
                } else if (ex instanceof IOException) {
                    throw (IOException)ex;
                }
            }
        } catch (ListException ex) {
            recipes.remove(saver.getSavedRecipe());
            filteredRecipes.remove(saver.getSavedRecipe());
            if (save) {
                saveAndRefresh();
            }
            throw ex;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Remove the recipe whether or not it was really new.
            recipes.remove(saver.getSavedRecipe());
            filteredRecipes.remove(saver.getSavedRecipe());
            if (save) {
                saveAndRefresh();
            }
            throw ex;
        }
        if (save) {
            saveAndRefresh();
            Recipe r;
            // After the refresh, each recipe that reports ready is reset.
            for (int i = 0; i < toUpdate.size(); i++) {
                r = (Recipe)toUpdate.elementAt(i);
                if (r.isReady()) {
                    r.reset();
                }
            }
        }
    }
    /**
     * Copies the stream into a new recipe file in 1000-byte chunks, builds a recipe from that
     * file, derives its ids, costs, flags and total cost, and adds it to the lists. The input
     * stream is closed after a failed id allocation, a failed copy and a successful copy.
     */
    public void importRecipe(InputStream i, boolean updateList) throws IOException, ListException {
        endSearch();
        File toSave = null;
        try {
            toSave = new File(folder, filePrefix + allocateRecipeId() + fileExtension);
        } catch (ListException ex) {
            // Close the input stream
            try {
                i.close();
            } catch (IOException ioe) {
            }
            throw ex;
        }
        UiUtil.createExecutableFile(toSave);
        FileOutputStream out = new FileOutputStream(toSave);
        try {
            byte[] buffer = new byte[1000];
            int bytesRead;
            while ((bytesRead = i.read(buffer, 0, 1000)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            out.close();
            i.close();
        } catch (IOException ex) {
            try {
                // A partly written file is removed so the allocated id leaves no damaged recipe
                // behind.
                if (toSave.exists()) {
                    toSave.delete();
                }
                i.close();
            } catch (IOException ioe) {
            }
            throw ex;
        }
        // Starts with a blank name and null arrays; the calls below load the file and derive the
        // remaining fields before the recipe joins the lists.
        Recipe r = new Recipe(profile, ShoppingList.getDefaultLocale(), "", toSave, "", 0, "", (int[])null, (double[])null, (short[])null, "", "", 0);
        r.setRecipeList(this);
        r.load(true);
        r.getIngredientIds(true);
        r.getItemCosts();
        r.getFlags();
        r.updateTotalCost();
        r.reset();
        recipes.add(r);
        filteredRecipes.add(r);
        // Passing false lets a caller import several recipes and refresh once at the end.
        if (updateList) {
            saveAndRefresh();
        }
    }
    /**
     * Strips prefix and extension from the file name of the visible row: R100006.sncrec gives
     * 100006.
     */
    public int getRecipeId(int index) {
        String filename = getRecipe(index).getFile().getName();
        return Integer.parseInt(filename.substring(filePrefix.length(), filename.length() - fileExtension.length()));
    }
    public Recipe getRecipe(int index) {
        if (searching) {
            return (Recipe)searchResults.elementAt(index);
        }
        return (Recipe)filteredRecipes.elementAt(index);
    }
    /**
     * Returns the live master vector, so callers see and affect later changes.
     */
    protected Vector getAllRecipes() {
        return recipes;
    }
    public boolean hasRecipes() {
        if (recipes.size() > 0) {
            return true;
        }
        return false;
    }
    /**
     * Indices are read against the visible list, search results or filtered, as getElementAt does.
     */
    public Recipe[] getRecipesAt(int[] indices) {
        Recipe[] out = new Recipe[indices.length];
        // Two cases.
        if (searching) {
            for (int i = 0; i < indices.length; i++) {
                out[i] = (Recipe)searchResults.elementAt(indices[i]);
            }
            return out;
        }
        for (int i = 0; i < indices.length; i++) {
            out[i] = (Recipe)filteredRecipes.elementAt(indices[i]);
        }
        return out;
    }
    public int indexOfRecipe(Recipe r) {
        if (searching) {
            return searchResults.indexOf(r);
        }
        return filteredRecipes.indexOf(r);
    }
    /**
     * Joins trimmed names with '|' and no leading separator: ["Soup", "Vegan"] gives "Soup|Vegan".
     * While the result is still empty nothing is inserted, so leading blank entries vanish: ["",
     * "Soup"] gives "Soup".
     */
    private String joinCategories(Vector cats) {
        String out = "";
        Enumeration e = cats.elements();
        while (e.hasMoreElements()) {
            if (out.equals("")) {
                out += ((String)e.nextElement()).trim();
            } else {
                out += '|' + ((String)e.nextElement()).trim();
            }
        }
        return out;
    }
    /**
     * For each recipe whose trimmed categories include oldname exactly, loads it if not ready,
     * drops the name, saves it, and resets it if it was loaded only for this. An IOException on
     * one recipe skips only that recipe. Then the index is saved, categories rebuilt and listeners
     * told.
     */
    public void removeCategory(String oldname) throws IOException {
        Vector cats;
        String[] parts;
        Enumeration e = recipes.elements();
        while (e.hasMoreElements()) {
            Recipe r = (Recipe)e.nextElement();
            boolean change = true;
            cats = new Vector();
            parts = UiUtil.splitOn(r.getCategories(), '|');
            for (int i = 0; i < parts.length; i++) {
                cats.add(parts[i].trim());
            }
            if (!cats.contains(oldname)) {
                // The recipe is not in the category.
            } else {
                try {
                    boolean old = true;
                    if (!r.isReady()) {
                        old = false;
                        r.load(false);
                    }
                    // Vector.remove drops only the first match, so a name listed twice in one
                    // recipe leaves one copy.
                    cats.remove(oldname);
                    r.setCategories(joinCategories(cats));
                    try {
                        r.save();
                        if (!old) {
                            r.reset();
                        }
                    } catch (IOException io) {
                        throw io;
                    }
                } catch (IOException ex) {
                }
            }
        }
        saveIndex(true);
        rebuildCategories();
        fireContentsChanged();
    }
    
    /**
     * Same walk as removeCategory, but the new trimmed name is appended at the end, so order
     * changes: renaming Soup to Broth in "Soup|Stew" gives "Stew|Broth".
     */
    public void renameCategory(String oldname, String newname) throws IOException {
        Vector cats;
        String[] parts;
        Enumeration e = recipes.elements();
        while (e.hasMoreElements()) {
            Recipe r = (Recipe)e.nextElement();
            boolean change = true;
            cats = new Vector();
            parts = UiUtil.splitOn(r.getCategories(), '|');
            for (int i = 0; i < parts.length; i++) {
                cats.add(parts[i].trim());
            }
            if (!cats.contains(oldname)) {
                // The recipe is not in the category.
            } else {
                try {
                    boolean old = true;
                    if (!r.isReady()) {
                        old = false;
                        r.load(false);
                    }
                    cats.indexOf(oldname);
                    cats.remove(oldname);
                    cats.add(newname.trim());
                    r.setCategories(joinCategories(cats));
                    try {
                        r.save();
                        if (!old) {
                            r.reset();
                        }
                    } catch (IOException io) {
                        throw io;
                    }
                } catch (IOException ex) {
                }
            }
        }
        saveIndex(true);
        rebuildCategories();
        fireContentsChanged();
    }

    /**
     * Prepends categoryString with a '|' separator: adding "Quick" to "Soup" gives "Quick|Soup";
     * to an empty string it gives "Quick|", whose blank part rebuildCategories ignores. A save
     * failure stops the loop and propagates before the index is rewritten.
     */
    public void addCategoryToRecipes(Recipe[] toUpdate, String categoryString) throws IOException {
        Recipe r;
        for (int i = 0; i < toUpdate.length; i++) {
            r = toUpdate[i];
            boolean saved = true;
            boolean indexed = true;
            if (!r.isReady()) {
                indexed = false;
                r.load(false);
            }

            // Perform the operation.
            r.setCategories(categoryString + '|' + r.getCategories());

            try {
                r.save();
                if (!indexed) {
                    r.reset();
                }
            } catch (IOException io) {
                throw io;
            }
        }
        saveIndex(true);
        rebuildCategories();
        fireContentsChanged();
    }
    public String[] getFilterCategories() {
        return filterCategories;
    }
    /**
     * A null, empty, or single-blank filter all count as no filter.
     */
    public boolean hasNoFilter() {
        if (filterCategories == null || filterCategories.length == 0 || (filterCategories.length == 1 && filterCategories[0].equals(""))) {
            return true;
        }
        return false;
    }
    /**
     * Null arrays become a single blank, null entries become blank, others are trimmed. A recipe
     * passes when its trimmed categories plus a blank contain every filter entry, so blank entries
     * never exclude anything: filter {"Soup"} keeps "Soup|Vegan" but not "Vegan".
     */
    public void setFilterCategories(String[] categories) {
        if (categories == null) {
            categories = new String[] {""};
        }
        filterCategories = new String[categories.length];
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == null) {
                filterCategories[i] = "";
            } else {
                filterCategories[i] = categories[i].trim();
            }
        }
        if (searching) {
            endSearch();
        }
        // Length 0 only happens when the caller passes an empty array; then every recipe is shown.
        if (filterCategories.length != 0) {
            List list = Arrays.asList(filterCategories);
            filteredRecipes.removeAllElements();
            Vector cats;
            String[] parts;
            Enumeration e = recipes.elements();
            while (e.hasMoreElements()) {
                Recipe r = (Recipe)e.nextElement();
                boolean contains = true;
                cats = new Vector();
                parts = UiUtil.splitOn(r.getCategories(), '|');
                for (int i = 0; i < parts.length; i++) {
                    cats.add(parts[i].trim());
                }
                // With this blank added, the default filter {""} matches every recipe.
                cats.add(""); // Allow items with blank categories to be included.
                if (!cats.containsAll(list)) {
                    // The recipe is not in the category.
                } else {
                    filteredRecipes.add(r);
                }
            }
        } else {
            filteredRecipes = (Vector)recipes.clone();
        }
        fireContentsChanged();
    }
    /**
     * Keeps the filtered recipes that match every search word by name, categories, or an
     * ingredient id found by TreeSearcher for that word. With no match it returns false and leaves
     * the view and search state unchanged; otherwise it replaces the results and enters search
     * mode.
     */
    public boolean search(String searchString) {
        Vector accepted = new Vector();
        
        if (System.getProperty("java.specification.version").equals("1.3")) {
            // The replacement ability provided by 1.4 is not available.
            // Replace each asterisk with space so that wildcards are
            // not considered.
            searchString = UiUtil.joinSplit(searchString, '*', " ");
        }
        
        String[] words = UiUtil.splitWords(searchString);

        // Process the search tokens for matching.
        String[] patterns = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            if (!System.getProperty("java.specification.version").equals("1.3")) {
                // Turn each asterisk into a wildcard and match the token as whole words;
                // the appended "x" is stripped again after the replacement.
                patterns[i] = words[i] + "x";
                // Example: "Tom*" becomes "tom*x", then "tom\E.*?\Qx", and after the trailing x is
                // cut the pattern is .*?\b\Qtom\E.*?\Q\E\b.*, which matches "tomato soup".
                patterns[i] = patterns[i].toLowerCase().replaceAll("\\*", "\\\\E.*?\\\\Q");
                // \Q and \E make other characters in the word literal; \b requires word
                // boundaries, and the outer .*? and .* let the word sit anywhere in the text.
                patterns[i] = ".*?\\b\\Q" + patterns[i].substring(0, patterns[i].length() - 1) + "\\E\\b.*";
            } else {
                patterns[i] = words[i].toLowerCase();
            }
        }

        // Get the search results set for each word.
        Vector[] searchResults = new Vector[words.length];
        for (int i = 0; i < words.length; i++) {
            searchResults[i] = new TreeSearcher(profile).search(words[i], false);
        }

        // Now, pick out which recipes match all the specified words.
        boolean matches;
        Recipe r;
        int[] itemIds;
        Enumeration differentEnum;
        ListItem li;
        Enumeration e1 = filteredRecipes.elements();
        while (e1.hasMoreElements()) {
            r = (Recipe)e1.nextElement();
            matches = true;

            // The loop stops at the first word that fails to match.
            for (int k = 0; k < patterns.length && matches; k++) {
                // Name and categories are checked first; only when both fail are the recipe's
                // ingredient ids compared against that word's item hits.
                if (!UiUtil.matchesPattern(r.getName().toLowerCase(), patterns[k])
                && !UiUtil.matchesPattern(r.getCategories().toLowerCase(), patterns[k])) {
                    matches = false;
                    itemIds = r.getIngredientIds(true);
                    if (itemIds != null) {
                        for (int i = 0; i < itemIds.length; i++) {
                            // Ids equal to -1 or -4 are never compared against the search hits.
                            if (itemIds[i] != -1 && itemIds[i] != -4) {
                                differentEnum = searchResults[k].elements();
                                while (differentEnum.hasMoreElements()) {
                                    li = (ListItem)differentEnum.nextElement();
                                    if (itemIds[i] == li.getId()) {
                                        matches = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (matches) {
                accepted.add(r);
            }
        }
        // No match leaves searching and the previous results as they were.
        if (accepted.size() == 0) {
            return false;
        }
        // Results are set before startSearch so the change event reports the new size.
        this.searchResults = accepted;
        startSearch();
        return true;
    }
    /**
     * Flag first, so the event and getSize both cover searchResults; mode listeners are told last.
     */
    protected void startSearch() {
        searching = true;
        fireContentsChanged();
        notifySearchStarted();
    }
    /**
     * Fires and notifies even when no search was active; addNewRecipe, updateRecipesAndSave and
     * importRecipe call it on every call.
     */
    public void endSearch() {
        searching = false;
        fireContentsChanged();
        notifySearchEnded();
    }
    public boolean isSearching() {
        return searching;
    }
}
